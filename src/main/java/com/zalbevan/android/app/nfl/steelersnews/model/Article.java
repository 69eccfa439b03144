/*
 * Holds one news article as Gson maps it from JSON keys such as updatedOn and feedName, with plain
 * getters and setters over string fields. Its natural order puts the most recently updated
 * articles first and breaks ties by title in reverse alphabetical order, so a sorted list reads
 * newest first.
 */
package com.zalbevan.android.app.nfl.steelersnews.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Article implements Comparable<Article> {

    @SerializedName("createdOn")
    private String mCreatedOn;

    @SerializedName("updatedOn")
    private String mUpdatedOn;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("feedName")
    private String mFeedName;

    @SerializedName("uri")
    private String mUri;

    @SerializedName("title")
    private String mTitle;

    public String getFeedName() {
        return mFeedName;
    }

    public void setFeedName(final String feedName) {
        mFeedName = feedName;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(final String uri) {
        mUri = uri;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(final String description) {
        mDescription = description;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(final String author) {
        mAuthor = author;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setCreatedOn(final String createdOn) {
        mCreatedOn = createdOn;
    }

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    public void setUpdatedOn(final String updatedOn) {
        mUpdatedOn = updatedOn;
    }

    @Override
    public int compareTo(final Article article) {
        int retval = 0;
        if (article != null) {

            // Built per call, so no SimpleDateFormat instance, which is not thread-safe, is
            // shared; it parses in the default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date thisDate = simpleDateFormat.parse(mUpdatedOn);
                Date otherDate = simpleDateFormat.parse(article.mUpdatedOn);
                // Negating reverses the date order: when this article was updated later,
                // Date.compareTo gives a positive value and the result is negative, so this one
                // sorts first.
                retval = -thisDate.compareTo(otherDate);
            } catch (ParseException e) {
                // On a parse failure retval is still 0, so the title comparison below decides the
                // order.
                e.printStackTrace();
            }

            if (retval == 0) {
                String thisTitle = mTitle;
                String otherTitle = article.mTitle;
                // Also reversed: with titles B and A, B.compareTo(A) is 1, negated to -1, so B
                // sorts before A.
                retval = -thisTitle.compareTo(otherTitle);
            }

        } else {
            // order null entries after others
            retval = 1;
        }

        return retval;
    }
}
