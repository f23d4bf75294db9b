package com.jalvono.delphi.obu.ui.webview;

/**
 * Resolves themed relative and absolute asset paths for webview templates and stylesheets.
 */
public interface HtmlResourceHelper {
  String retrieveRelativeHtmlResourcePath(String string);

  String retrieveDefaultHtmlResourcePath();

  String retrieveRelativeCssResourcePath(String string);

}
