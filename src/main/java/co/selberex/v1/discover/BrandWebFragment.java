/*
 * onCreate reads the page address from the arguments, and onCreateView builds a WebView with
 * JavaScript on and loads that address. A WebChromeClient drives the progress bar and the title
 * text, which the callbacks capture as final locals.
 */
package co.selberex.v1.discover;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.selberex.v1.R;

/**
 * A product's shop page inside the app. The progress bar follows the loading and the page title
 * shows above it.
 */
public class BrandWebFragment extends Fragment {

	private String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the argument is absent, mUrl stays null.
		mUrl = getArguments().getString("co.selberex.v1.discover.item_url");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_web_brand, parent, false);
		final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.fragment_web_brand_progressBar);
		// Matches the 0 to 100 range that onProgressChanged reports.
		progressBar.setMax(100);
		final TextView titleTextView = (TextView) v.findViewById(R.id.fragment_web_brand_titleTextView);

		WebView webView = (WebView) v.findViewById(R.id.fragment_web_brand_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links of the shop page open in this view, not in the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView webView, int progress) {
				// At 100 the bar becomes INVISIBLE, which keeps its space. Any lower value shows
				// it again, for example when a followed link starts a new load.
				if (progress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}
			}

			public void onReceivedTitle(WebView webView, String title) {
				titleTextView.setText(title);
			}
		});
		// Runs each time the view is created, so coming back to this screen from the back stack
		// loads the page again.
		webView.loadUrl(mUrl);
		return v;
	}
}
