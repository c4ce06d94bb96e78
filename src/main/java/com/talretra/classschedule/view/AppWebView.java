package com.talretra.classschedule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that reports load errors to a WebErrorListener. A WebViewClient set by the app is
 * wrapped, so the errors are still reported and the app's client still gets its calls.
 */
public class AppWebView extends WebView {

    /**
     * errorLevel 2: the page itself failed (main-frame load error or HTTP error status, or an SSL
     * error); 1: only a part of the page (a sub-resource) failed.
     */
    public interface WebErrorListener {
        void onError(int errorLevel);
    }

    private WebErrorListener errorListener;

    public AppWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient());
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }

    public void setErrorListener(WebErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new ErrorReportingClient(client));
    }

    private void reportError(int errorLevel) {
        if (errorListener != null) {
            errorListener.onError(errorLevel);
        }
    }

    /**
     * Reports errors, then passes every call it overrides on to the app's client.
     */
    private class ErrorReportingClient extends WebViewClient {
        private final WebViewClient client;

        ErrorReportingClient(WebViewClient client) {
            this.client = client != null ? client : new WebViewClient();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            reportError(request.isForMainFrame() ? 2 : 1);
            client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            reportError(request.isForMainFrame() ? 2 : 1);
            client.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            reportError(2);
            client.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return client.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            client.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(view, url, isReload);
        }
    }
}
