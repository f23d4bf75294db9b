/*
 * Base fragment that hosts a WebView set up for local HTML pages and a JavaScript bridge.
 * onCreateView inflates the layout, configures the view and starts loading. It loads
 * getContentBody as inline HTML against the theme base URL or, when that body is empty, getUrl.
 * Native code talks to the page through pushDataToWebView, which posts a javascript:nativeRequest
 * call, and page alerts and confirms become app dialogs. onDestroyView nulls the webview field, so
 * each posted runnable checks it again before use.
 */
package com.jalvono.delphi.obu.ui.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuActivity;
import com.jalvono.delphi.obu.ui.navdrawer.DrawerStateMonitor;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.JsonUtil;

import java.net.URI;

import roboguice.util.Ln;

public abstract class AbstractWebviewFragment<T extends Fragment> extends DelphiRoboFragment {

  /**
   * Resolves themed asset paths for the base URL, templates and stylesheets.
   */
  @Inject
  private HtmlResourceHelper htmlResourceHelper;
  /**
   * Base URI used as the base and history URL of the error page shown after a load error.
   */
  @Inject
  @UiHtmlWebsitePathUri
  private URI datastoreUri;

  /**
   * Null before onCreateView and after onDestroyView.
   */
  protected WebView webview;

  private String logTag;
  /**
   * Read only in configureWebView, and onCreate resets it to true. setWebViewTransparentBackground
   * therefore takes effect only between onCreate and onCreateView.
   */
  private boolean transparentBackground;

  public abstract String getLogTag();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    transparentBackground = true;

    // An empty or null tag from the subclass becomes NO_TAG.
    logTag = getLogTag();
    if (TextUtils.isEmpty(logTag)) {
      logTag = "NO_TAG";
    }

    // Registers this fragment as the request manager's callback target, with the activity as its
    // context.
    getRequestManager().setCallbackObject(this);
    getRequestManager().setContext(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.base_webview_fragment, container, false);
    webview = (WebView) view.findViewById(R.id.webview);
    // Consuming every long click turns off the WebView's default long-press handling.
    webview.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });

    // Configuration comes before loading so the first page already has the clients and the delphi
    // interface.
    configureWebView();
    startWebViewContentLoading();
    setDrawerStateChangedListener();

    return view;
  }

  private void setDrawerStateChangedListener() {
    // Only a DelphiMenuActivity gets the listener. Opening and closing the drawer both send
    // removeButtonTint with null data.
    if (getActivity() instanceof DelphiMenuActivity) {
      ((DelphiMenuActivity) getActivity()).setDrawerStateChangedListener(new DrawerStateMonitor.DrawerStateChangedListener() {
        @Override
        public void onDrawerOpened() {
          AbstractWebviewFragment.this.pushDataToWebView("removeButtonTint", null);
        }

        @Override
        public void onDrawerClosed() {
          AbstractWebviewFragment.this.pushDataToWebView("removeButtonTint", null);
        }
      });
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (webview != null) {
      // The view is detached from its parent, blanked and stripped of its clients before destroy.
      // The field is then nulled so that pending runnables skip it.
      ViewParent parent = webview.getParent();
      if (parent != null) {
        ((ViewGroup) parent).removeView(webview);
      }
      webview.stopLoading();
      webview.clearCache(false);
      webview.loadUrl("about:blank");
      webview.removeAllViews();
      webview.setWebViewClient(null);
      webview.setWebChromeClient(null);
      webview.freeMemory();
      webview.destroy();
      webview = null;
    }
  }

  /**
   * Returning empty makes startWebViewContentLoading use getUrl instead; if both are empty nothing
   * loads.
   */
  protected String getContentBody() {
    return "";
  }

  /**
   * Used only when getContentBody is empty.
   */
  protected String getUrl() {
    return "";
  }

  /**
   * configureWebView registers the returned object under the JavaScript name delphi.
   */
  protected BaseJSInterface<T> getJSInterface() {
    return null;
  }

  /**
   * Called from the WebViewClient's onPageFinished after each finished load, including the
   * generated error pages.
   */
  protected void webViewOnPageFinished() {
    // Meant to allow children to do stuff after webview is loaded
  }

  protected void configureWebView() {
    // SDK versions 11-19 have a webview hardware-acceleration bug.
    // This sets the layer-type to software to avoid this bug.
    if (hasWebViewHardwareAccelerationBug()) {
      webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    if (transparentBackground) {
      webview.setBackgroundColor(Color.TRANSPARENT);
    } else {
      webview.setBackgroundColor(Color.BLACK);
    }
    webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webview.setHorizontalScrollBarEnabled(false);

    WebSettings ws = webview.getSettings();
    // JavaScript must be on for the nativeRequest pushes and the delphi interface to work.
    ws.setJavaScriptEnabled(true);
    ws.setAllowFileAccess(true);
    ws.setJavaScriptCanOpenWindowsAutomatically(true);
    ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
    ws.setSavePassword(false);
    ws.setSupportMultipleWindows(false);
    // Caching is off, so each load and reload fetches the page and its assets again.
    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

    webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Ln.d("onPageFinished: %s", url);

        webViewOnPageFinished();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // mailto:, tel: and geo: links are consumed without loading anything in the view.
        if (isUrlWebProtocol(url)) {
          return true;
        } else {
          // Other links load in this view while the network is connected. Offline, a page rendered
          // from the not-available template with the localized message replaces them.
          if (checkConnectivity(getActivity())) {
            view.loadUrl(url);
          } else {
            String htmlFilename = "web_page_not_available_template.vtl";
            AndroidVelocityEngine mAndroidVelocity = new AndroidVelocityEngine(htmlFilename, getActivity());
            mAndroidVelocity.addToContext("csspath", getStylesheetResourcePath("web_page_not_available_template.css"));// needed to apply the stylesheet
            mAndroidVelocity.addToContext("errorMessage", getString(R.string.obu__dialog_common_pageNotLoadedNoNetworkConnectivity));
            String htmlData = mAndroidVelocity.generate();

            // The offline page uses the theme base URL, while onReceivedError below uses
            // datastoreUri.
            view.loadDataWithBaseURL(getBaseUrl().toString(), htmlData, "text/html", "UTF-8", getBaseUrl().toString());
            return true;
          }
          return false;
        }
      }

      /**
       * This gets called when there is trouble loading the webview.
       */
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Stops the failed load and renders the error page. For description d and URL u the
        // message is 'd : u'.
        view.stopLoading();
        String htmlFilename = "web_page_not_available_template.vtl";
        AndroidVelocityEngine mAndroidVelocity = new AndroidVelocityEngine(htmlFilename, getActivity());
        mAndroidVelocity.addToContext("csspath", getStylesheetResourcePath("web_page_not_available_template.css"));// needed to apply the stylesheet
        mAndroidVelocity.addToContext("errorMessage", description + " : " + failingUrl);
        String htmlData = mAndroidVelocity.generate();

        view.loadDataWithBaseURL(datastoreUri.toString(), htmlData, "text/html", "UTF-8", datastoreUri.toString());
      }

      /**
       * Make sure phone has a network connection
       */
      private boolean checkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only an active network in the CONNECTED state counts. No network, or one still
        // connecting, counts as offline.
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
      }

      /**
       * To check whether the url protocol is web protocol
       */
      private boolean isUrlWebProtocol(String url) {
        return url != null && (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("geo:"));
      }
    });

    webview.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Context c = view.getContext();
        // The JsResult is settled only by the dialog's listeners, so the page script waits until
        // the user responds.
        showDialog(createAlertDialog(c, message, result), "alertDialog");
        return true;
      }

      @Override
      public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Context c = view.getContext();
        showDialog(createConfirmDialog(c, message, result), "confirmDialog");
        return true;
      }

      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Prompts are cancelled at once, so the page's prompt() gets no input.
        result.cancel();
        return true;
      }

      @Override
      public boolean onJsTimeout() {
        throw new UnsupportedOperationException("Please implement your own dialog since the WebView will crash if we let it do it");
      }

      @Override
      public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Unload warnings are always confirmed, so leaving the page goes ahead without asking.
        result.confirm();
        return true;
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // A subclass returns true from onWebViewProgressChanged to replace the default progress
        // handling.
        if (!onWebViewProgressChanged(view, newProgress)) {
          super.onProgressChanged(view, newProgress);
        }
      }

      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Ln.d("%s:%s - %s",
            consoleMessage.sourceId(),
            consoleMessage.lineNumber(),
            consoleMessage.message());
        // Returning true marks the message as handled after it is logged with its source and line.
        return true;
      }
    });

    // Scripts on pages loaded after this call see the object as the global delphi.
    webview.addJavascriptInterface(getJSInterface(), "delphi");
  }

  private boolean hasWebViewHardwareAccelerationBug() {
    boolean hasWebViewHardwareAccelerationBug = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      hasWebViewHardwareAccelerationBug = true;
    }
    return hasWebViewHardwareAccelerationBug;
  }

  protected URI getBaseUrl() {
    // Absolute theme directory, used as the base URL for inline HTML so relative links resolve
    // inside the theme's assets.
    URI baseUrl = URI.create(htmlResourceHelper.retrieveDefaultHtmlResourcePath());
    return baseUrl;
  }

  /**
   * Relative theme directory ending in '/', to which callers append the file name.
   */
  protected String getTemplateResourcePath(String templateFilename) {
    String resourcePath = htmlResourceHelper.retrieveRelativeHtmlResourcePath(templateFilename);
    return resourcePath;
  }

  /**
   * Returns a ../-prefixed themed CSS path suitable for a csspath context value.
   */
  protected String getStylesheetResourcePath(String stylesheetFilename) {
    String resourcePath = htmlResourceHelper.retrieveRelativeCssResourcePath(stylesheetFilename);
    return resourcePath;
  }

  /**
   * Return true to suppress the WebChromeClient's default progress handling.
   */
  protected boolean onWebViewProgressChanged(WebView view, int newProgress) {
    return false;
  }

  public void pushDataToWebView(String data) {
    // renderPage is the default page method.
    pushDataToWebView("renderPage", data);
  }

  public void pushDataToWebView(String method, String data) {
    if (webview != null) {
      // JsonUtil wraps the method and data into the argument text, which is then evaluated as
      // javascript:nativeRequest(...).
      final String requestData = JsonUtil.wrapNativeRequest(method, data);
      // Posting runs the call on the UI thread. webview is checked again inside because the view
      // may be destroyed before the runnable runs.
      webview.post(new Runnable() {
        @Override
        public void run() {
          if (webview != null) {
            Ln.d("pushDataToWebView: %s", webview.getUrl());
            Ln.d("requestData: %s", requestData);
            webview.loadUrl("javascript:nativeRequest(" + requestData + ");");
          }
        }
      });
    } else {
      Ln.i("pushDataToWebView: webview is null");
    }
  }

  /**
   * Has an effect only if called before onCreateView and after onCreate.
   */
  public void setWebViewTransparentBackground(boolean transparent) {
    transparentBackground = transparent;
  }

  /**
   * Both steps are posted in this order on the UI thread. The restart reads getContentBody and
   * getUrl again at call time, so regenerated content is picked up.
   */
  public void reloadWebViewContent() {
    stopWebViewContentLoading();
    startWebViewContentLoading();// start the loading again
  }

  public void stopWebViewContentLoading() {
    if (webview != null) {
      webview.post(new Runnable() {
        @Override
        public void run() {
          if (webview != null) {
            webview.stopLoading();
          }
        }
      });
    }
  }

  private void startWebViewContentLoading() {
    if (webview != null) {
      // The body is read now, outside the posted runnable, so later changes to it do not affect
      // this load.
      final String body = getContentBody();
      if (TextUtils.isEmpty(body)) {
        final String url = getUrl();

        if (!TextUtils.isEmpty(url)) {
          webview.post(new Runnable() {
            @Override
            public void run() {
              if (webview != null) {
                webview.loadUrl(url);
              }
            }
          });
        }
      } else {
        // we need to use an intermediary variable. webview can't be the object here because it can be nulled between here and thread invocation.
        final String url = getBaseUrl().toString();
        if (webview != null) {
          webview.post(new Runnable() {
            @Override
            public void run() {
              if (webview != null) {
                // An XML declaration is prefixed to the body, and the base URL also serves as the
                // history URL.
                webview.loadDataWithBaseURL(url, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + body, "text/html", "UTF-8", url);
              }
            }
          });
        }
      }
    }
  }

  private DialogFragment createAlertDialog(Context c, String message, final JsResult result) {
    String ok = c.getString(R.string.obu__common_ok);
    return createDialog(message, ok, null, result);
  }

  private DialogFragment createConfirmDialog(Context c, String message, final JsResult result) {
    String ok = c.getString(R.string.obu__common_ok);
    String cancel = c.getString(R.string.obu__common_cancel);
    return createDialog(message, ok, cancel, result);
  }

  /**
   * Returns null when the fragment is detached. OK confirms the result, while the negative button
   * or dismissing the dialog cancels it; alerts pass a null cancel label.
   */
  private DialogFragment createDialog(String message, String ok, String cancel, final JsResult result) {
    return getActivity()
        != null ? AlertDialogFragment.builder(getActivity())
        .title(R.string.app_name)
        .message(message)
        .positive(ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            result.confirm();
          }
        })
        .negative(cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            result.cancel();
          }
        })
        .cancellable(true, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            result.cancel();
          }
        })
        .build()
        : null;
  }
}
