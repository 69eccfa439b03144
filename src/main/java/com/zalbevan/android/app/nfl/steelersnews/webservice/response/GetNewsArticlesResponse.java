/*
 * Gson-bound result of the news articles call, holding the article list and the next poll
 * timestamp exactly as received. sort reorders that list in place by the natural ordering of
 * Article.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.response;

import com.google.gson.annotations.SerializedName;
import com.zalbevan.android.app.nfl.steelersnews.model.Article;

import java.util.Collections;
import java.util.List;

/**
 * News articles response object
 *
 */
public class GetNewsArticlesResponse implements ISmashResponse {

	// Members
	@SerializedName("articles")
	private List<Article> mArticles;
    /**
     * Kept as the raw string from the response; no parsing is done here.
     */
    @SerializedName("nextPollTimestamp")
    private String mNextPollTimestamp;

    /**
     * @return Next poll time
     */
    public String getNextPollTimestamp() {
        return mNextPollTimestamp;
    }

    /**
     * @param pNextPollTimestamp Next poll time
     */
    public void setNextPollTimestamp(String pNextPollTimestamp) {
        mNextPollTimestamp = pNextPollTimestamp;
    }

    /**
     * Returns the stored list itself, so sort and any caller changes act on the same object.
     */
    public List<Article> getArticles() {
		return mArticles;
	}

	public void setArticles(List<Article> articles) {
		mArticles = articles;
	}

    /**
     * Requires that the articles list is set; because the sort is in place, callers already
     * holding getArticles see the new order.
     */
    public void sort() {
        Collections.sort(mArticles);
    }
}
