package com.lorlevex.builder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lorlevex.LorleVex;
import com.lorlevex.view.DisplayHelper;
import com.lorlevex.view.LorleVexWebClient;

/**
 * 
 * This class is responsible for web content creation
 */
public abstract class BaseWebLayout {

	protected Context context;
	protected RelativeLayout rootLayout;
	protected RelativeLayout contentLayout;	
	protected RelativeLayout webWrapper;
    protected RelativeLayout.LayoutParams topParams;
    protected RelativeLayout.LayoutParams wrapperParams;
    protected FrameLayout webFrame;
    protected RelativeLayout.LayoutParams frameParams;
    protected View divider;
    protected LorleVexWebClient webClient;
    
    /**
     * When true, the web view is built even while LorleVex is loading with a receiver pending.
     */
    protected boolean alwaysLoad;
    protected String adId;
    
	/**
	 * Stores the values needed to build the layout
	 * 
	 * @param context application's context
	 * @param adId ad id
	 */
	public BaseWebLayout(Context context, String adId, boolean alwaysLoad){
	    this.context = context;
	    this.adId = adId;
	    this.alwaysLoad = alwaysLoad;
	}
	
	/**
	 * Apply layout changes to fit adFormat
	 **/
	public abstract void applyStyle();
	
	/**
	 * Update layout, corresponding to a state of LorleVex SDK
	 **/
	public abstract void applyInitialState();

	/**
	 * Creates a new layout
	 * 
	 * @return new RelativeLayout
	 */
	public final RelativeLayout createView() {
		// Order matters. applyStyle and applyInitialState use views and webClient created by
		// buildContent, and the initial state goes last so it can override style.
		buildContent();
		applyStyle();
		applyInitialState();
		return rootLayout;
	}

	/**
	 * Creates a new layout
	 * 
	 */
	public void buildContent() {
		
		// Subclasses overriding this must call super first. They find the close button by id 3 and
		// use divider and topParams.
		rootLayout = new RelativeLayout(context);
		rootLayout.setId(1);
		LayoutParams wrapperLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(wrapperLayoutParams);
		rootLayout.setGravity(Gravity.CENTER);
		
		RelativeLayout relativeWrapper = new RelativeLayout(context);
		// topParams is kept so subclasses can set an exact width and height after this runs.
		topParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeWrapper.setGravity(Gravity.CENTER);
		relativeWrapper.setLayoutParams(topParams);
		
		contentLayout = new RelativeLayout(context);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		divider = new View(context);
		// Id 22 anchors webWrapper below it. The divider is 1 px and transparent until a subclass
		// colors it.
		divider.setId(22);
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerParams.addRule(RelativeLayout.BELOW, 2);
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundColor(Color.TRANSPARENT);
		relativeWrapper.addView(divider);
			
		webWrapper = new RelativeLayout(context);
		// Fills the space from just below the divider down to the bottom, centered horizontally.
		wrapperParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		wrapperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		wrapperParams.addRule(RelativeLayout.BELOW, 22);
        wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);   
		webWrapper.setLayoutParams(wrapperParams);
		relativeWrapper.addView(webWrapper);
		
		webFrame = new FrameLayout(context);
		webFrame.setId(34);
        frameParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		webFrame.setLayoutParams(frameParams);
		webWrapper.addView(webFrame);
			
		LorleVex lorleVex = LorleVex.getInstance(context);
		// This is the same as !isLoading() || alwaysLoad || !isPreloadStarted(). The web view is
		// skipped only while loading with a receiver pending and alwaysLoad false. In that case
		// webClient stays null, so subclasses check it.
		if(!lorleVex.isLoading() || alwaysLoad || (lorleVex.isLoading() && !lorleVex.isPreloadStarted())){
			WebView lorlevexWebView = new WebView(context);
			ProgressBar pbHeaderWebProgress = new ProgressBar(context);
			configureWebView(lorlevexWebView, pbHeaderWebProgress);
			webClient = new LorleVexWebClient(context, pbHeaderWebProgress, adId);
			lorlevexWebView.setWebViewClient(webClient);
			lorlevexWebView.setBackgroundColor(Color.TRANSPARENT);
			lorlevexWebView.loadUrl(lorleVex.buildAdUrl(false));
			webFrame.addView(lorlevexWebView);
			// Added after the web view so the progress bar draws on top of it, centered in the
			// frame.
			webFrame.addView(pbHeaderWebProgress);
		}
		
		contentLayout.addView(relativeWrapper);
		
		// Id 3 is how subclasses find this button. It starts GONE, and subclasses only set its
		// image.
		ImageButton closeBtn = new ImageButton(context);
		closeBtn.setId(3);
		RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
				DisplayHelper.getInstance().getSpacing(context), DisplayHelper.getInstance().getSpacing(context));
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtnParams.setMargins(5, 5, 5, 5);
		closeBtn.setLayoutParams(closeBtnParams);
		closeBtn.setVisibility(View.GONE);
		contentLayout.addView(closeBtn);
		
		rootLayout.addView(contentLayout);
	}
	
	/**
	 * Configures the web view and its progress bar
	 * 
	 * @param lorlevexWebView web view to configure
	 * @param progressBar progress bar shown while the web view loads
	 */
	public static void configureWebView(WebView lorlevexWebView, ProgressBar progressBar) {
		// Ids 5 and 20 identify the web view and its progress bar.
		lorlevexWebView.setId(5);
		lorlevexWebView.setVerticalScrollBarEnabled(false);
		progressBar.setId(20);
		FrameLayout.LayoutParams pbWebParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pbWebParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(pbWebParams);

		WebSettings lorlevexWebSettings = lorlevexWebView.getSettings();
		lorlevexWebSettings.setJavaScriptEnabled(true);
		// Every load bypasses the cache and goes to the network.
		lorlevexWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		lorlevexWebSettings.setPluginsEnabled(true);
		lorlevexWebSettings.setSupportZoom(false);
		// The initial scale is in percent. 1 starts the page at the smallest zoom the view allows.
		lorlevexWebView.setInitialScale(1);
		lorlevexWebSettings.setJavaScriptEnabled(true);
	}
}
