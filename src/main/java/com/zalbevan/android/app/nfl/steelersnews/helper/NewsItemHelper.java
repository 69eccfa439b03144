/*
 * Turns an Article into display text: the feed name as source, falling back to a localized
 * unknown-source string, and the description with its trailing feedflare markup cut off.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.model.Article;

public final class NewsItemHelper {

    private NewsItemHelper() {
    }

    public static final String getSource(final Context context, final Article article) {
        return getSource(context, article.getFeedName());
    }

    /**
     * Null and empty names both take the fallback, since TextUtils.isEmpty treats them alike.
     */
    public static final String getSource(final Context context, final String source) {
        String retval = "";
        if (!TextUtils.isEmpty(source)) {
            retval = source;
        } else {
            retval = context.getString(R.string.rss_source_unknown);
        }
        return retval;
    }

    public static String getStory(final Article article) {
        String story = article.getDescription();
        if (!TextUtils.isEmpty(story)) {
            // cut off the feedflare block appended to the description
            int linkIndex = story.indexOf("<div class=\"feedflare");
            // Only a match after the first character truncates; a description that lacks the
            // marker, or starts with it, is returned whole.
            if (linkIndex > 0) {
                story = story.substring(0, linkIndex);
            }
        }
        return story;
    }
}
