/*
 * Shows one web page, given by the url extra, in a WebView under a title bar, with a progress bar.
 * The activity closes at once when the extra is missing or empty. When the page follows a web URL,
 * it is loaded in place. Other links are handed to SchemeService, but only when the current page
 * shares its host with the starting URL. The page title and load progress drive the title bar and
 * progress bar, and the WebView is paused, resumed and destroyed along with the activity.
 */
package com.ixnetix.lib.common.web;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.R;
import com.ixnetix.lib.common.scheme.SchemeService;
import com.ixnetix.widget.common.TitleBar;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private TitleBar titleBar;
    private String url;

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves only from the first page; the title
        // bar's back icon uses this same path, while a long press on it finishes at once.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // Without a URL there is nothing to show, so the activity ends before any view is bound,
        // and the return stops the rest of the setup.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        webView = (WebView) findViewById(R.id.web_view);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);


        titleBar.getTitleTextView().setSingleLine();
        titleBar.getTitleTextView().setLines(1);
        titleBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleBar.getLeftImageView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                finish();
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Pages are laid out at device width instead of a wide desktop viewport. JavaScript and
        // DOM storage are on for script-driven pages. Cached copies are used when present, even if
        // stale, before going to the network.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // Mixed content mode exists only from Lollipop on; compatibility mode lets some plain HTTP
        // subresources load inside a secure page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Consuming every long click turns off the WebView's default long-press handling, such as
        // text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The method returns true in every case, so the WebView never navigates by itself.
                // Web URLs are loaded explicitly. For a link whose host is h, when the start URL's
                // host is also h and the current page's host is not, the link is dropped.
                if (URLJumper.isWebUrl(url)) {
                    view.loadUrl(url);
                } else if (TextUtils.equals(Uri.parse(WebActivity.this.url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    // other URLs are dispatched as app schemes, only from a page of the site this
                    // screen was opened with
                    SchemeService.getInstance(WebActivity.this).handleScheme(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar == null) {
                    return;
                }
                // The bar hides only at 100. Values below 90 are shown as they are, while 90 to 99
                // are shown as full: 45 shows 45, and 92 shows 100.
                progressBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
                newProgress = newProgress < 90 ? newProgress : 100;
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles longer than 14 characters become their first 14 plus two dots, so a
                // 20-character title shows as 16 characters.
                if (title != null && title.length() > 14) {
                    title = title.substring(0, 14) + "..";
                }
                titleBar.setTitleText(title);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // webView is null when onCreate ended early for a missing URL.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // There is no null check here: when onCreate finishes early, Android goes straight to
        // onDestroy, so pause and resume are only reached with a bound webView.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }
}
