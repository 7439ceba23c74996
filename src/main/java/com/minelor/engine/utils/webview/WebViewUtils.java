/*
 * Shows one overlay WebView in the game layout, placed and sized in game units that are scaled by
 * the AnalyticsUtils width and height factors. loadHtml replaces any existing view and loads an
 * HTML string into it. setHidden, setPosition and removeWebView act on the current view and do
 * nothing when there is none. The client logs load errors and cancels any load that hits an SSL
 * error. It also sends each resource URL not starting with "http" or "mail" to the Lua side.
 */
package com.minelor.engine.utils.webview;

import android.graphics.Color;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.platformsdk.AnalyticsUtils;

public class WebViewUtils
{
 
	/**
	 * The only view this class manages; null when none is shown.
	 */
	private static WebView webView = null;
	
	private static void createWebView(int x,int y,int rawWidth,int rawHeight) {
	    // Removing and destroying the old view first keeps at most one of them in the layout.
	    if(webView != null){
	    	GameActivity.instance.getGameLayout().removeView(webView);
	    	webView.destroy();
	    	webView = null;
	    }
	    
	    webView = new WebView(GameActivity.instance);
	    
	    // Example: with a width scale of 1.5, a raw width of 401 becomes 601.5 and the int cast
	    // truncates it to 601.
	    int width = (int)(rawWidth * AnalyticsUtils.getWidthScale());
	    int height = (int)(rawHeight * AnalyticsUtils.getHeightScale());
	    
	    int nx = (int)(x * AnalyticsUtils.getWidthScale());
	    int ny = (int)(y * AnalyticsUtils.getHeightScale());
	    
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
        params.leftMargin = nx;
        params.topMargin = ny;
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String errTxt = String.format("WebView onReceivedError, errorCode: %d, description: %s, failingUrl: %s",errorCode,description,failingUrl);
		 		DebugUtil.LogErr("TFF-WebViewUtils", errTxt);
		 		
			}
        	
			@Override
			public void onLoadResource(WebView view, final String url) {
				// non-web URLs are handed to the Lua side on the GL thread
				if ((!url.startsWith("http") && (!url.startsWith("mail")))){
					// The Lua handler runs on the GL thread, not on the WebView callback thread.
					CommonUtils.queueOnGlThread(new Runnable() {
						@Override
						public void run() {
							CommonUtils.callLuaHandleWebViewURL(url);
						}
					});
				} else {
					super.onLoadResource(view, url);
				}
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				super.onReceivedSslError(view, handler, error);
				// Cancelling after super stops the load on any certificate error.
				handler.cancel();
			}
        });
        GameActivity.instance.getGameLayout().addView(webView, params);
	}
	
	public static void loadHtml(String html,int x,int y,int width,int height){
	    createWebView(x,y,width,height);
	    // The HTML is given as UTF-8 text/html data with a null base URL and a null history URL.
	    webView.loadDataWithBaseURL(null,html, "text/html", "UTF-8", null);
	}
	
	public static void setHidden(boolean bHidden){
		if(webView != null){
		    if(bHidden){
		    	webView.setVisibility(View.INVISIBLE);
		    } else {
		    	webView.setVisibility(View.VISIBLE);
		    }
		}
	}

	public static void removeWebView(){
	    if(webView != null){
	    	GameActivity.instance.getGameLayout().removeView(webView);
	    	webView.destroy();
	    	webView = null;
	    }
	}
	
	
	public static void setPosition(int x,int y){
		if(webView != null){
			// Reuses the params set in createWebView, so only the margins change while width and
			// height stay the same.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)webView.getLayoutParams();
			int nx = (int)(x * AnalyticsUtils.getWidthScale());
		    int ny = (int)(y * AnalyticsUtils.getHeightScale());
		    params.leftMargin = nx;
		    params.topMargin = ny;
		    webView.setLayoutParams(params);
		}
	}

}
