/*
 * Shows EcoDrive information as HTML in a scrollable web view, after adding a style block with the
 * app font, the theme's primary text colour and a fixed, non-scalable viewport. onCreateView must
 * run before update, because update loads into the web view found there.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveInfo;
import com.jalvono.delphi.obu.ui.widget.ScrollableWebView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class EcoDriveInfoFragment extends EcoDriveFragment {

	private ScrollableWebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.eco_drive_info_fragment, container, false);
		webView = (ScrollableWebView) view.findViewById(R.id.eco_drive_info_webview);
		configWebView(webView);
		return view;
	}

	public void update(EcoDriveInfo ecoDriveInfo) {
		String styledHtmlText = styleHtmlText(ecoDriveInfo.htmlText);
		// A null base URL is passed, so the page has no base address of its own; the font is
		// loaded by its full asset URL.
		webView.loadDataWithBaseURL(null, styledHtmlText, "text/html", "utf-8", null);
	};

	/**
	 * Initial scale 1, overview mode and a wide viewport together make the page open zoomed out to
	 * fit its width. The background uses the theme's section colour.
	 */
	private void configWebView(ScrollableWebView webView) {
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.setBackgroundColor(EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_section_background));
	}

	/* Injects the custom font, text colour and a fixed viewport before the closing html tag */
	private String styleHtmlText(String rawHtmlText) {
		final String HTTP_TEMPLATE = "<style type=\"text/css\">@font-face {font-family:'customFont';src: url('file:///android_asset/%s')}body{font-family:'customFont';color:#%06X; font-size:100%%}</style>" +

		"<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />";

		// The mask drops the alpha byte so that %06X prints exactly six hex digits, e.g.
		// 0xFF336699 becomes 336699. In the template, %% stays a literal percent sign.
		String styleString = String.format(HTTP_TEMPLATE, CalligraphyConfig.get().getFontPath(),
			 (EcoDriveUiHelper.getColorFromAttrId(parentActivity, R.attr.eco_drive_text_primary) & 0x00FFFFFF));

		// Every closing html tag gets the style inserted before it; text without one is returned
		// unchanged and unstyled, and a null htmlText throws here.
		String styledHtmlText = rawHtmlText.replace("</html>", styleString + "</html>");
		return styledHtmlText;
	}
}
