/*
 * Hosts a WebView set up from fragment arguments. onCreate reads the start URL and zoom flag.
 * onCreateView builds the view, turns on JavaScript and wide-viewport layout, ties page progress
 * to a progress bar, and loads the start URL. Clicked links are loaded in the same WebView.
 * clearHis, loadUrl, refresh and goBack all act on webView1, so they need onCreateView to have run
 * first.
 */
package com.pelbetec.yintao.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbetec.yintao.R;
import com.pelbetec.yintao.base.BaseFragment;
import com.pelbetec.yintao.constants.Params;

public class WebViewFragment extends BaseFragment {
	private WebView webView1;
	private TextView leftTimeText;
	private ProgressBar progressBar;
	private String defaultUrl;
	private boolean showZoom = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			defaultUrl = args.getString(Params.WEBVIEW_URL);
			// A missing key leaves zoom off; null arguments leave both the URL and zoom at their
			// defaults.
			showZoom = args.getBoolean(Params.WEBVIEW_ZOOM, false);
		}
	}

	private void closeSelf() {
		// Pops the top transaction off the fragment manager's back stack.
		getFragmentManager().popBackStack();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		webView1 = (WebView) rootView.findViewById(R.id.webView1);
		progressBar = (ProgressBar) rootView.findViewById(android.R.id.progress);

		WebSettings settings = webView1.getSettings();
		// Zoom controls are added only when the arguments ask for them.
		if (showZoom) {
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
		}
		settings.setJavaScriptEnabled(true);

		// Wide viewport plus overview mode lay the page out at its full width and zoom out to fit
		// the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides. Below 100, a hidden bar is first only made visible and its
				// value is set on later calls. For example, starting hidden, 10 shows it without a
				// value and 40 sets 40.
				if (newProgress == 100) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				} else {
					if (progressBar != null) {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						} else {
							progressBar.setProgress(newProgress);
						}
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		webView1.setWebChromeClient(webChromeClient);
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadUrl(url);
				// Returns true because the URL was already loaded by hand above.
				return true;
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
			}
		};
		webView1.setWebViewClient(webViewClient);
		if (defaultUrl != null) {
			loadUrl(defaultUrl);
		}
		return rootView;
	}

	public void clearHis() {
		webView1.clearHistory();
	}

	public void loadUrl(String url) {
		webView1.loadUrl(url);
	}

	public void refresh() {
		webView1.reload();
	}

	/**
	 * Returns false when there is no page history, so the caller can handle Back another way.
	 */
	public boolean goBack() {
		boolean res = false;
		if (webView1.canGoBack()) {
			webView1.goBack();
			res = true;
		} else {
			res = false;
		}
		return res;
	}
}
