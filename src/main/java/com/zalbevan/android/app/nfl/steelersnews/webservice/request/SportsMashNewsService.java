/*
 * Retrofit interface for the news articles endpoint, whose path comes from a constant in
 * ZenNewsGrabberService. The two overloads differ only in the since query param, and both return
 * whatever the registered deserializer produces.
 */
package com.zalbevan.android.app.nfl.steelersnews.webservice.request;

import com.zalbevan.android.app.nfl.steelersnews.service.ZenNewsGrabberService;
import com.zalbevan.android.app.nfl.steelersnews.webservice.response.ISmashResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * News service
 *
 */
public interface SportsMashNewsService {

	@GET(ZenNewsGrabberService.SPORTS_MASH_SERVICE_GET_NEWS_ARTICLES)
	public ISmashResponse getNewsArticles(@Query("leagueId") int leagueId, @Query("teamId") int teamId);

	/**
	 * The since value is sent as the string the caller passes; no conversion from a number is done
	 * here.
	 */
	@GET(ZenNewsGrabberService.SPORTS_MASH_SERVICE_GET_NEWS_ARTICLES)
	public ISmashResponse getNewsArticles(@Query("leagueId") int leagueId, @Query("teamId") int teamId, @Query("since") String epochTimeInMillies);

}
