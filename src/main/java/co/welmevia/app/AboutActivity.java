/*
 * Builds the About screen: a title, three link labels, a version label and a back icon, each link
 * opening the in-app web page screen. setViewName runs first, so every click handler can read
 * getViewName() as the origin of its analytics navigation event.
 */
package co.welmevia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseActivity;

import co.welmevia.analytics.Analytics;
import co.welmevia.analytics.ViewName;

/**
 * About screen. Each link logs a navigation to the WebView and then opens WebViewActivity with the
 * page address in "webUrl" and the title in "headertext".
 */
public class AboutActivity extends BaseActivity {
	TextView titleView, privacyView, termsView, openSourceView, versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewName(ViewName.About);
		setContentView(R.layout.activity_about);
		// Each label is looked up once and its text set from resources; the later click handlers
		// find the same ids again rather than using these fields.
		titleView = (TextView) findViewById(R.id.textViewTitleActionbar);
		titleView.setText(getResources().getString(R.string.about));
		privacyView = (TextView) findViewById(R.id.tv_privacy);
		privacyView.setText(getString(R.string.privacy_title));
		termsView = (TextView) findViewById(R.id.tv_terms_ab);
		termsView.setText(getString(R.string.terms));
		openSourceView = (TextView) findViewById(R.id.tv_opensource_ab);
		openSourceView.setText(getString(R.string.open_source_libs));
		versionView = (TextView) findViewById(R.id.tv_app_version);
		versionView.setText("v2.3");

		//back button
		findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon takes the same path as the system back key.
				onBackPressed();
			}
		});

		findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.navigate(getViewName(), ViewName.WebView);
				Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
				// The extra keys "webUrl" and "headertext" are what WebViewActivity receives.
				// Renaming them here alone breaks the link.
				intent.putExtra("webUrl", getString(R.string.privacy_url));
				// The page header uses R.string.privacy, while the label shows
				// R.string.privacy_title, so the two texts can differ.
				intent.putExtra("headertext", getString(R.string.privacy));
				startActivity(intent);
			}
		});

		findViewById(R.id.tv_terms_ab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.navigate(getViewName(), ViewName.WebView);
				Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra("webUrl", getString(R.string.terms_url));
                // Terms also take the page header from a separate string, not from the label text.
                intent.putExtra("headertext", getString(R.string.string_terms_and_conditions_header));
                startActivity(intent);
			}
		});

		findViewById(R.id.tv_opensource_ab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.navigate(getViewName(), ViewName.WebView);
				Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra("webUrl", getString(R.string.opensource_url));
                // Open source libraries reuse one string for both the label and the page header.
                intent.putExtra("headertext", getString(R.string.open_source_libs));
                startActivity(intent);
			}
		});
	}
}
