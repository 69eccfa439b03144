package com.zalbevan.android.app.nfl.steelersnews.webservice.request;

import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ISmashResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * News service
 *
 */
public interface SportsMashNewsService {

	@GET("/get_news_articles.json")
	public ISmashResponse getNewsArticles(@Query("leagueId") int leagueId, @Query("teamId") int teamId);

	/**
	 * Same endpoint as above, plus a since param passed as a string of epoch milliseconds.
	 */
	@GET("/get_news_articles.json")
	public ISmashResponse getNewsArticles(@Query("leagueId") int leagueId, @Query("teamId") int teamId, @Query("since") String epochTimeInMillies);

}
