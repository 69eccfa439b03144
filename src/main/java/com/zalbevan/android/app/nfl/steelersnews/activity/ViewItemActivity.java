/*
 * Shows one news article, taken from the content provider by row id or carried over from the
 * previous instance after a configuration change. The article first appears as a summary: its
 * story is stripped of outer HTML tags and drawn in a WebView with images hidden and links inert.
 * The full-story link and menu item swap between that summary and a second WebView that loads the
 * article's link. For one league and a set of domains, the link opens in an external browser
 * instead. Three flags, mSummaryMode, mStartWebview and mWebViewLoading, are shared between
 * switchView and the WebView client callbacks. Sharing shortens the link on a background task
 * before sending it.
 */
package com.zalbevan.android.app.nfl.steelersnews.activity;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.onelouder.adlib.AdView;
import com.zalbevan.android.app.nfl.steelersnews.App;
import com.zalbevan.android.app.nfl.steelersnews.Config;
import com.zalbevan.android.app.nfl.steelersnews.R;
import com.zalbevan.android.app.nfl.steelersnews.helper.DateHelper;
import com.zalbevan.android.app.nfl.steelersnews.helper.IntentHelper;
import com.zalbevan.android.app.nfl.steelersnews.helper.IsGdUrlShortener;
import com.zalbevan.android.app.nfl.steelersnews.helper.NewsItemHelper;
import com.zalbevan.android.app.nfl.steelersnews.manager.AdManager;
import com.zalbevan.android.app.nfl.steelersnews.manager.AnalyticsManager;
import com.zalbevan.android.app.nfl.steelersnews.model.Article;
import com.zalbevan.android.app.nfl.steelersnews.provider.ZenNewsDb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Handles clicks for two views: the back bar set up in onCreate and the full-article link set up
 * in updateDisplayFields.
 */
public class ViewItemActivity extends SherlockActivity implements View.OnClickListener
{

    private final static String TAG = ViewItemActivity.class.getSimpleName();

    // Intent-related constants
    public final static String KEY_NEWS_ITEM_ID = "com.zalbevan.android.app.steelersnews.KEY_NEWS_ITEM_ID";

    /**
     * May be null; every use checks it first.
     */
    private AdView mAdView;
    private Article mArticle;

    private ProgressBar mProgressBar;
    private WebView mArticleWebView;
    private MenuItem mArticleMenuItem;
    private MenuItem mBackMenuItem;
    private MenuItem mForwardMenuItem;
    /**
     * Holds only the most recent share task, so onDestroy can cancel it and dismiss its dialog;
     * each share tap replaces it.
     */
    private ShareLinkTask mShareLinkTask;
    
    /**
     * True while the summary is showing. switchView flips it as its last step, and
     * NewsWebViewClient reads it to decide whether to touch the progress bar.
     */
    private boolean mSummaryMode = true;
    /**
     * True until the first full-page load has been set up and started; onReceivedError sets it
     * back so the next switch configures and loads the page again.
     */
    private boolean mStartWebview = true;
    /**
     * True between onPageStarted and onPageFinished, so switchView can show the progress bar again
     * when returning to a page that is still loading.
     */
    private boolean mWebViewLoading = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_item);
        
        getSupportActionBar().setCustomView(R.layout.action_bar_logo_view_view_item);        
        
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        
        // Try to get article from activity instance state
        mArticle = (Article)getLastNonConfigurationInstance();
        // If there was no saved state, try to load it from intent extras
        if (mArticle == null)
        {
            final Bundle extras = getIntent().getExtras();
            // If the key is missing, getLong yields 0, and that id is looked up like any other.
            long newsItemId = extras.getLong(KEY_NEWS_ITEM_ID);
            mArticle = loadNewsArticleFromDb(newsItemId);
        }
            
        // Make sure we were able to get a sports article... if not, bail
        if (mArticle == null)
        {
            Toast.makeText(this, "Cannot load item.", Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            // This must run only with a non-null article, because it dereferences mArticle
            // throughout.
            updateDisplayFields();
        }       
        
        // The ad is set up even on the path that called finish(); the null checks elsewhere cover
        // a null result.
        mAdView = AdManager.getInstance().setupAd(this);
        
        findViewById(R.id.ll_back_item).setOnClickListener(this);
    }
    
    @Override
    public void onStart() 
    {
        super.onStart();
        // Paired with stopActivity in onStop; switchView also calls stopActivity when the full
        // page is shown.
        AdView.startActivity(this);
        AnalyticsManager.getInstance(this).trackPageView(this, "/ViewItem");
    }

    @Override
    public void onResume() 
    {
        super.onResume();       
        if (Config.DEBUG) Log.d (TAG, "[onResume] invoked");
        
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    protected void onPause() 
    {
        if (mAdView != null)
            mAdView.pause();
        if (mArticleWebView != null) 
        {
            try 
            {
                // Calls WebView.onPause by reflection. Any lookup or invocation failure is
                // ignored, so pausing stays best-effort.
                Class.forName("android.webkit.WebView")
                       .getMethod("onPause", (Class[]) null)
                         .invoke(mArticleWebView, (Object[]) null);           
            } 
            catch(ClassNotFoundException cnfe) {} 
            catch(NoSuchMethodException nsme) {} 
            catch(InvocationTargetException ite) {} 
            catch (IllegalAccessException iae) {}
        }
        super.onPause();
    }
    
    @Override
    protected void onStop() 
    {
        AdView.stopActivity(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() 
    {
        if (mAdView != null)
            mAdView.destroy();
        // a link still being shortened is dropped with its dialog, so neither outlives the screen
        if (mShareLinkTask != null)
        {
            // cancel(false) does not interrupt the shortening call, but a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so shareArticle never runs for this screen.
            mShareLinkTask.cancel(false);
            mShareLinkTask.mProgressDlg.dismiss();
        }
        if (mArticleWebView != null)
        {
            // The teardown waits for the zoom-controls timeout plus one second. With a 3000 ms
            // timeout, for example, it runs 4000 ms after onDestroy.
            long delayMS = 1000 + ViewConfiguration.getZoomControlsTimeout();
            mArticleWebView.postDelayed(
                new Runnable()
                {
                    public void run() 
                    {
                        try 
                        {
                            // Blanks the content before destroying the view. Any exception during
                            // the delayed teardown is swallowed.
                            mArticleWebView.loadData("", "text/html", "utf-8");
                            mArticleWebView.setVisibility(ViewGroup.GONE);
                            mArticleWebView.destroy();
                            // Clearing the field lets the null checks in updateBrowserIcons and
                            // onPause see that the view is gone.
                            mArticleWebView = null;
                        } 
                        catch(Exception e) 
                        {}
                    } 
                }, delayMS);
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() 
    {
        // Handed back through getLastNonConfigurationInstance in the next onCreate.
        return mArticle;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        if (menu != null)
        {
            menu.clear();
            MenuInflater menuInflater = getSupportMenuInflater();
            // The menu is inflated only when the article has a non-empty link. Otherwise the menu
            // stays empty and the three MenuItem fields keep whatever they held before, which is
            // null on a first call.
            if ((menuInflater != null) && (mArticle != null) && (!TextUtils.isEmpty(mArticle.getUri())))
            {
                // Inflate the menu options from XML
                menuInflater.inflate(R.menu.view_item_menu, menu);
                mArticleMenuItem = menu.findItem(R.id.browser_menu_item);
                mBackMenuItem = menu.findItem(R.id.left_arrow_menu_item);
                mForwardMenuItem = menu.findItem(R.id.right_arrow_menu_item);
            }
        }
        return true;
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Every switch branch overwrites this, so the starting value only matters when item is
        // null.
        boolean isMenuItemHandled = true;
        
        // Check if this event was handled by this activity
        if (item != null)
        {    
            switch (item.getItemId()) 
            {
                case R.id.left_arrow_menu_item:
                    isMenuItemHandled = true;
                    // mArticleWebView is assigned only in switchView.
                    mArticleWebView.goBack();
                    break;

                case R.id.right_arrow_menu_item:
                    isMenuItemHandled = true;
                    mArticleWebView.goForward();
                    break;
                    
                case R.id.share_menu_item:
                    isMenuItemHandled = true;
                    // A fresh task on every tap, since an AsyncTask can run only once; the article
                    // link is the single argument.
                    mShareLinkTask = new ShareLinkTask();
                    mShareLinkTask.execute(mArticle.getUri());
                    break;
                    
                case R.id.browser_menu_item:
                    isMenuItemHandled = true;
                    mlbSwitchView();
                    break;
                    
                default:
                    isMenuItemHandled = false;
                    break;
            }            
            
            // Track button click, if applicable
            CharSequence menutitle = item.getTitle();
            if (menutitle != null)
            {
                AnalyticsManager.getInstance(this).trackButtonClick(this,
                        AnalyticsManager.ANALYTICS_EVENT_CATEGORY_VIEW_ITEM, menutitle.toString());
            }
        }
        
        // The superclass sees only the ids not matched above.
        return isMenuItemHandled || super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onClick(View v) 
    {        
        int id = v.getId();
        switch (id)
        {
            case R.id.ll_back_item:
                AnalyticsManager.getInstance(this).trackButtonClick(this,
                        AnalyticsManager.ANALYTICS_EVENT_CATEGORY_VIEW_ITEM, "(App logo/title)");
                finish();
                break;
                
            // This listener is registered only when the article has a link; see the end of
            // updateDisplayFields.
            case R.id.fullArticleLink:
                AnalyticsManager.getInstance(this).trackButtonClick(this,
                        AnalyticsManager.ANALYTICS_EVENT_CATEGORY_VIEW_ITEM, getString(R.string.mnu_full_story));
                mlbSwitchView();
                break;
        }
    }
    
    /**
     * Returns true only if the league string resource, lowercased, equals the listed value and the
     * lowercased link contains one of the three listed domains as a substring. An empty link or
     * any other league gives false.
     */
    private boolean isMlbDotComLink()
    {
        boolean result = false;
        if (getString(R.string.league).toLowerCase(Locale.US).equals("mlb"))
        {
            String link = mArticle.getUri();
            if (!TextUtils.isEmpty(link))
            {
                link = link.toLowerCase(Locale.US);
                if (link.contains("mlb.com") || link.contains("milb.com") || link.contains("mlblogs.com"))
                {
                    result = true;
                }
            }
        }
        return result;
    }
    
    private void openLinkInExternalBrowser()
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(mArticle.getUri()));
        startActivity(i);
    }
    
    private void shareArticle(final String link) 
    {
        // The body comes from the share_item_body format string with the link (shortened or
        // original) filled in; the article title goes in as the subject.
        IntentHelper.send(
                this, 
                getString(R.string.share_intent_title),
                mArticle.getTitle(), 
                String.format(getString(R.string.share_item_body), link));
    }            
    
    private Article loadNewsArticleFromDb(final long _id)
    {
        Article article = null;
        // Appends the row id to the table URI, so id 42 becomes CONTENT_URI/42.
        Uri uri = ContentUris.withAppendedId(ZenNewsDb.RssItemTable.CONTENT_URI, _id);

        // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
        // here.
        Cursor c = managedQuery(uri, null, null, null, null);
        // Only the first row is read. A null cursor or an empty result leaves article null, and
        // onCreate then shows the toast and finishes.
        if ((c != null) && (c.moveToFirst()))
        {
            article = new Article();
            article.setTitle(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.TITLE)));
            article.setUri(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.LINK)));
            article.setUpdatedOn(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.PUB_DATE)));
            article.setFeedName(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.CREATOR)));
            article.setAuthor(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.AUTHOR)));
            article.setDescription(c.getString(c.getColumnIndex(ZenNewsDb.RssItemTable.DESCRIPTION)));
        }
        
        return article;
    }
    
    private void updateDisplayFields()
    {
        // Update text fields
        showText(R.id.txtTitle, mArticle.getTitle());        
        showText(R.id.txtSource, NewsItemHelper.getSource(this, mArticle));
        showText(R.id.txtPubDate, DateHelper.formatDisplayDate(mArticle.getUpdatedOn())); //PUB_DATE is loaded into getUpdatedOn()     	
        String author = mArticle.getAuthor();
        // The author line appears only when it is non-empty and differs from the feed name. An
        // author equal to the feed name hides the view.
        if (!TextUtils.isEmpty(author) && !author.equals(mArticle.getFeedName()))
        	showText(R.id.txtAuthor, "Author: " + author);
        else
        	findViewById(R.id.txtAuthor).setVisibility(View.GONE);
        
        // Update content area (WebView)
        String strStory = NewsItemHelper.getStory(mArticle);        
        // Trimming before the emptiness check means a story of only whitespace falls back to the
        // not-available string.
        if (!TextUtils.isEmpty(strStory))
            strStory = strStory.trim();
        if (TextUtils.isEmpty(strStory)) 
            strStory = getString(R.string.story_not_available);
        strStory = stripHtmlTags(strStory);
        
        // Default summary mode creates a WebView with no images
    	final WebView summaryWebView = (WebView) findViewById(R.id.summaryWebView);
    	// Network images are blocked here, and the img rule in the CSS below also hides any image
    	// that loads anyway.
    	summaryWebView.getSettings().setBlockNetworkImage(true);
    	// This client swallows every navigation, and the CSS disables pointer events on links, so
    	// the summary never leaves its own content.
    	summaryWebView.setWebViewClient(new SummaryWebViewClient());
		summaryWebView.setFocusable(false);
		
		// The stripped story is wrapped in this page's own html, head and body, which is why
		// stripHtmlTags removes the story's outer tags first. The history URL is null.
		summaryWebView.loadDataWithBaseURL("baseURL.zalbevan.com", "<html><head><style type=\"text/css\"> " + 
			"  html, body { "  + 
            " margin: 0; "  + 
            "padding: 0; "  + 
            "border: 0; "  + 
        "} "  + 
        "  body { "  + 
        "color: #000000; "  + 
        "font-size: 0.85em; "  + 
        "font-weight: normal; "  + 
        "background-color: white; "  + 
        "} "  + 
        "  img { "  + 
        "display: none; "  + 
        "} "  + 
        "  a, a:link, a:visited, a:active, a:hover { "  + 
        "pointer-events: none; "
        +"cursor: default; "  + 
        "color: #000000; "  + 
        "text-decoration: none; "  + 
        "} "  + 
        "  h1, h2, h3, h4, h5, h6 { "  + 
        "margin: 0; "  + 
        "padding: 0; "  + 
        "font-size: 0.85em; "  + 
        "font-weight: normal; "  + 
        "font-style: normal; "  + 
        "} "  + 
        "  strong, b, em, i, strong *, b *, em *, i * { "  + 
        "font-weight: normal; "  + 
        "font-style: normal; "  + 
        "} "  + 
                "</style></head><body>"
                + strStory
                + "</body></html>", "text/html", "UTF-8", null);
        
        // Show full-story link only if the article has a uri
        View fullArticleLink = findViewById(R.id.fullArticleLink);
        
        if (TextUtils.isEmpty(mArticle.getUri())) 
	    { 
	    	fullArticleLink.setVisibility(View.GONE); 
	    }
	    else
	    {
	    	fullArticleLink.setVisibility(View.VISIBLE);
	    	// The listener is set only on this branch, so a hidden link never reaches onClick.
	    	fullArticleLink.setOnClickListener(this);
	    }
    }
    
    private void showText(int textViewResId, String text)
    {
        // Empty or null text leaves the view's current text as it is; non-empty text goes through
        // Html.fromHtml, so tags and entities are rendered.
        if (!TextUtils.isEmpty(text))
        {
            TextView tv = (TextView) findViewById(textViewResId);
            tv.setText(Html.fromHtml(text));
        }
    }
    
    private void mlbSwitchView() 
    {
        // Links that match isMlbDotComLink leave the app; all others toggle the two in-app views.
        if (isMlbDotComLink())
    		openLinkInExternalBrowser();
        else
        	switchView();        
    }
    
    private void switchView()
    {
        final View ctnArea = findViewById(R.id.contentArea);
        mArticleWebView = (WebView) findViewById(R.id.articleWebView);
        // Summary Mode -> Webview
        if (mSummaryMode)
        {
        	// These fields are dereferenced directly, so onCreateOptionsMenu must already have
        	// inflated the menu.
        	mBackMenuItem.setVisible(true);
        	mForwardMenuItem.setVisible(true);
        	mArticleMenuItem.setVisible(false);

        	
        	ctnArea.setVisibility(ViewGroup.GONE);
		    mArticleWebView.setVisibility(ViewGroup.VISIBLE);
		    mArticleWebView.clearFocus();
                                        
            // Leaving summary mode stops the ad and detaches its view. The return branch below
            // does not add it back.
            AdView.stopActivity(this);
            
            // a second switch finds the ad view already removed
            if( mAdView != null && mAdView.getParent() != null )
    	        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            
            // Load webview to reflect url
            if (mStartWebview) {
	                                            
            	// With the preference false by default, all cookies are cleared before each fresh
            	// load unless the user opts to keep them.
            	boolean storeCookies = App.getPrefAsBool(getApplicationContext(), App.PREFERENCE_STORE_COOKIES, false);
                if(!storeCookies)
                {
                    CookieSyncManager.createInstance(this);
                    CookieManager cm = CookieManager.getInstance();
                    cm.removeAllCookie();
                }
                
                // fetch user settings
                Context context = getApplicationContext();
                // The stored preference is a string and is parsed to the initial scale; the
                // default is App.DEFAULT_ZOOM_SCALE converted to text.
                int defaultZoomScale = Integer.parseInt(App.getPrefAsString(context, App.PREFERENCE_DEFAULT_ZOOM, Integer.toString(App.DEFAULT_ZOOM_SCALE)));
                
                String strTextZoom = App.getPrefAsString(context, App.PREFERENCE_WEBVIEW_TEXT_ZOOM, App.DEFAULT_WEBVIEW_TEXT_ZOOM);
                WebSettings.TextSize defaultTextZoom;
                try
                {
                    // valueOf needs the exact enum name, such as "LARGER". Any other value,
                    // including null (which throws a NullPointerException), falls back to NORMAL.
                    defaultTextZoom = WebSettings.TextSize.valueOf(strTextZoom); 
                }
                catch (Exception e)
                {
                    defaultTextZoom = WebSettings.TextSize.NORMAL;
                }

                mProgressBar.setVisibility(View.VISIBLE);
				mArticleWebView.clearView();
				mArticleWebView.setWebViewClient(new NewsWebViewClient());
				mArticleWebView.setWebChromeClient(new NewsWebChromeClient());
		        mArticleWebView.setInitialScale(defaultZoomScale);

		        // SDK_HC stays true below KITKAT and becomes false from KITKAT on. Only then is
		        // TEXT_AUTOSIZING applied, since that layout algorithm arrived in API 19.
		        boolean SDK_HC = true;
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		        {
		            WebView.setWebContentsDebuggingEnabled(false);
		            SDK_HC = false;
		        } 
		        											
				WebSettings webSettings = mArticleWebView.getSettings();
				webSettings.setBuiltInZoomControls(true);
				webSettings.setSupportZoom(true);
				webSettings.setLoadsImagesAutomatically(true);

				// enable Javascript
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
				
				// enable HTML5 feature
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
				
				// set autofill
				webSettings.setSaveFormData(true);
				webSettings.setSavePassword(false);
				
				webSettings.setUseWideViewPort(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setTextSize(defaultTextZoom);
				
				if( !SDK_HC )
					webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
				
				// If the WebView class exposes setIsCacheDrawBitmap, it is called with false and
				// the layout is forced to NORMAL, replacing any TEXT_AUTOSIZING set above. Lookup
				// or invocation failures are ignored.
				try {
			        Class<?> webviewClass = mArticleWebView.getClass();
			        Method method = webviewClass.getMethod("setIsCacheDrawBitmap", boolean.class);
			        if( method != null ) { 
			           		method.invoke(mArticleWebView, false);
			           		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			           		}
			    } catch (NoSuchMethodException e) {
			     
			    } catch (IllegalAccessException e) {

			    } catch (InvocationTargetException e) {

			    }
				
				mArticleWebView.loadUrl(Uri.parse(mArticle.getUri()).toString());
				// Cleared so later switches reuse the loaded page instead of reloading it.
				mStartWebview = false;
            } 
            else if (mWebViewLoading)
            {
            	// The page is still loading from an earlier visit, so the bar hidden on leaving is
            	// shown again.
            	mProgressBar.setVisibility(View.VISIBLE);
            }
                        
        }
        else // Webview -> Summary Mode
        {            
        	// The page keeps loading while hidden; mWebViewLoading keeps that state for the next
        	// switch.
        	mProgressBar.setVisibility(View.GONE);
            mArticleWebView.setVisibility(ViewGroup.GONE);
	        ctnArea.setVisibility(ViewGroup.VISIBLE);
        }       
        
        // Flipped after either branch, so the flag always names the view just shown.
        mSummaryMode = !mSummaryMode; 
    }
    
    /**
     * Claims every URL without loading it, which keeps summary links inert.
     */
    private class SummaryWebViewClient extends WebViewClient 
	{
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return true;
		}
	}
        
	/**
	 * Loads every other URL inside this same WebView. Returning true in both cases means a URL
	 * containing either listed host fragment simply goes nowhere.
	 */
	private class NewsWebViewClient extends WebViewClient 
	{		
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        // Don't load urls from the ad hosts below
	        String linkUrl = url.toLowerCase();
	        if (!linkUrl.contains("zedo.com") && !linkUrl.contains("rubicons"))
	        {
	            view.loadUrl(url);
	        }
	        return true;
	    }
	    
        @Override
        public void onLoadResource(final WebView view, final String url)
        {
            super.onLoadResource(view, url);
    	    // Runs for each resource, so the arrow icons follow the page history as it loads. It
    	    // relies on the menu items having been inflated.
    	    updateBrowserIcons();
        }

        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
	    {
    		// The bar is touched only while the full page is showing, but the loading flag is kept
    		// either way.
    		if( !mSummaryMode )
	    		mProgressBar.setVisibility(View.VISIBLE);
    		mWebViewLoading = true;
			super.onPageStarted(view, url, favicon);
	    }	    
	    
	    @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) 
	    {
	    	// The next switch to the full view then sets up and loads the page from scratch.
	    	mStartWebview = true;
	        super.onReceivedError(view, errorCode, description, failingUrl);
	    }	    
	
		@Override
		public void onPageFinished(WebView view, String url)
		{
			if( !mSummaryMode )
	    		mProgressBar.setVisibility(View.GONE);
		    mWebViewLoading = false;
			super.onPageFinished(view, url);
		}
	}

	private class NewsWebChromeClient extends WebChromeClient 
	{
	    // Monitor progress change
	    @Override
		public void onProgressChanged(WebView view, int newProgress) 
	    {
	    	// WebView reports progress from 0 to 100, and it is passed to the bar as is.
	    	mProgressBar.setProgress(newProgress);
	    }
	}
    
	/**
	 * The dialog is built in the constructor, so the task must be created on the UI thread. It
	 * shows the dialog while the link is shortened, then sends the result through shareArticle.
	 */
	private class ShareLinkTask extends AsyncTask<String, Void, String>
	{
		private static final String TAG = "ShareLinkTask";
	    private ProgressDialog mProgressDlg;

	    public ShareLinkTask()
	    {
	        mProgressDlg = new ProgressDialog(ViewItemActivity.this);
	    }

	    @Override
	    protected void onPreExecute()
	    {
	        if (Config.DEBUG) Log.d(TAG, "@onPreExecute");
	        mProgressDlg.setMessage("Shortening URL...");
	        mProgressDlg.show();
	    }

	    @Override
	    protected String doInBackground(String... urls)
	    {
	        if (Config.DEBUG) Log.d(TAG, "@doInBackground");

	        // Initialize local variables
	        String result = urls[0];

	        // Let's try to shorten the link
	        String shortLink = (new IsGdUrlShortener()).shorten(result);

	        // Let's see if shortening was successful
	        if (TextUtils.isEmpty(shortLink))
	        {
	            if (Config.DEBUG) Log.d(TAG, "@doInBackground - link shorten failed.");
	        }
	        else
	        {
	            if (Config.DEBUG) Log.d(TAG, "@doInBackground - link shorten succeeded.");
	            // If the shortener returns null or empty, the original link is shared; for
	            // example, a failed call shares the full article URL.
	            result = shortLink;
	        }
	        return result;
	    }

	    @Override
	    protected void onPostExecute(String result)
	    {
	        // Runs on the UI thread, so dismissing the dialog and starting the share intent are
	        // allowed here.
	        if (Config.DEBUG) Log.d(TAG, "@onPostExecute");
	        
	        // Cleanup progress dialog
	        mProgressDlg.dismiss();

	        // Share article with friends
	        shareArticle(result);
	    }

	}
    
    /**
     * Removes HTML tags such as html, head, and body
     * @param html An HTML string to parse
     * @return The given HTML string with HTML tags removed
     */
    private String stripHtmlTags(final String html)
    {
        // These are regex replacements and match only lowercase tags.
        // "<html><head><title>x</title></head><body>Hi</body></html>" becomes "Hi", but "." does
        // not match newlines, so a head element that spans lines is left in place.
        return html.replaceAll("<html>", "").replaceAll("</html>", "")
                   .replaceAll("<head>.*</head>", "")
                   .replaceAll("<body>", "").replaceAll("</body>", "");
    }
    
    private void updateBrowserIcons()
    {
        // Both are false while the full-page WebView is null, which is before the first switch or
        // after teardown.
        boolean canBack = mArticleWebView != null && mArticleWebView.canGoBack();
        boolean canForward = mArticleWebView != null && mArticleWebView.canGoForward();
        
        final int leftArrowIcon = (canBack) ? R.drawable.ic_action_arrow_left : R.drawable.ic_action_arrow_left_disabled;
        final int rightArrowIcon = (canForward) ? R.drawable.ic_action_arrow_right : R.drawable.ic_action_arrow_right_disabled;

        // Each arrow's icon and enabled state are set together, so a disabled arrow also shows its
        // greyed icon.
        mBackMenuItem.setIcon(leftArrowIcon);
        mBackMenuItem.setEnabled(canBack);
        
        mForwardMenuItem.setIcon(rightArrowIcon);
        mForwardMenuItem.setEnabled(canForward);
    }
}
