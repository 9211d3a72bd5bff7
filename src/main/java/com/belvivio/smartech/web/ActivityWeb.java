/*
 * Shows a screen whose WebView loads the fixed SITE_URL address as soon as the activity is
 * created.
 */
package com.belvivio.smartech.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.belvivio.smartech.R;

/**
 * Shows the maker's web site.
 */
public class ActivityWeb extends Activity {

	public static final String SITE_URL = "https://acme-tooling.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		WebView webView = findViewById(R.id.webView);
		webView.loadUrl(SITE_URL);
	}
}
