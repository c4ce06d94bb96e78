/*
 * Holds a WebView along with the Context it reports, both set at construction.
 */
package com.talretra.classschedule.view;

import android.content.Context;
import android.webkit.WebView;

public class WebViewHolder {

	private Context context;
	private WebView webView;
	public WebViewHolder(WebView webView) {
		context = webView.getContext();
		this.webView = webView;
	}

}
