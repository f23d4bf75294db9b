/*
 * Turns a Velocity template asset into the HTML body that the base webview fragment loads.
 * onCreate builds the engine for the subclass's template. generateVelocityTemplate then scans the
 * template text for $obu__ tokens and resolves each one as a string resource. It adds the
 * subclass's object map and the stylesheet path to the context and merges. The result stays in
 * htmlData until the next call. If generateVelocityTemplate has not run when the view is created,
 * htmlData is null and the base class falls back to getUrl.
 */
package com.jalvono.delphi.obu.ui.webview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvono.delphi.obu.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.util.Ln;

public abstract class AbstractVelocityWebviewFragment<T extends Fragment> extends AbstractWebviewFragment {

  private static final String TAG = AbstractVelocityWebviewFragment.class.getSimpleName();

  private AndroidVelocityEngine androidVelocityEngine;
  private String htmlData;
  private Set<String> localizedStringTokens;

  /**
   * Asset file name of the template. It is resolved against the theme-specific HTML directory,
   * both when scanning here and by the engine's resource loader.
   */
  protected abstract String getTemplateFilename();

  /**
   * Stylesheet file name. An empty or null value leaves csspath out of the context.
   */
  protected abstract String getStylesheetFilename();

  protected abstract Map<String, Object> getVelocityObjectMap();// subclasses can add other objects to the velocity context

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The engine is built here, so getTemplateFilename must already return its value in onCreate,
    // and the activity must be attached.
    initializeVelocityEngine();
  }

  public void generateVelocityTemplate() {
    // Token discovery must come first, because buildVelocityContext iterates the set it fills;
    // without it that loop would meet a null set.
    findLocalizationTokensInTemplate();
    buildVelocityContext();
    htmlData = androidVelocityEngine.generate();
  }

  /**
   * Look in this class's HTML template file for strings to be localized
   */
  private void findLocalizationTokensInTemplate() {
    // A fresh set on each run keeps tokens from earlier runs out. A token repeated in the template
    // collapses to one entry.
    localizedStringTokens = new HashSet<>();
    String templateBody = this.getTemplateAsString();

    // For text '$obu__common_ok.' the group captures 'obu__common_ok'. \b ends the match at the
    // first non-word character, so '$obu__a-b' yields 'obu__a'. The braced form ${obu__x} does not
    // match.
    String regex = "\\$(obu__\\w+)\\b";
    Pattern pattern = Pattern.compile(regex);

    Matcher matcher = pattern.matcher(templateBody);
    while (matcher.find()) {
      localizedStringTokens.add(matcher.group(1));
    }

  }


  private String getTemplateAsString() {
    String templateFilename = getTemplateFilename();
    byte[] buffer;
    String templateData = "";
    InputStream input;

    try {
      // Uses the same theme-resolved directory as the resource loader, so the scanned text is the
      // template that will be merged.
      input = getActivity().getAssets().open(getTemplateResourcePath(templateFilename) + templateFilename);
      int size = input.available();
      buffer = new byte[size];
      input.read(buffer);
      input.close();
      // Decoded with the platform default charset.
      templateData = new String(buffer);
    } catch (IOException e) {
      // On failure the empty string is returned, so no tokens are found and generation goes on
      // without localized strings.
      Ln.d(e);
    }

    return templateData;
  }

  private void initializeVelocityEngine() {
    androidVelocityEngine = new AndroidVelocityEngine(getTemplateFilename(), getActivity());
  }

  private void buildVelocityContext() {
    addLocalizedStringsToVelocityContext();
    addDataObjectsToVelocityContext();
    addStylesheetToVelocityContext();
  }

  private void addLocalizedStringsToVelocityContext() {
    for (String token : localizedStringTokens) {
      try {
        String string = ResourceUtil.getStringResourceByName(getActivity().getApplicationContext(), token);
        // A token that resolves to an empty string is logged and left undefined in the context, so
        // Velocity prints the reference as written.
        if (!TextUtils.isEmpty(string)) {
          androidVelocityEngine.addToContext(token, string);
        } else {
          Ln.e("addLocalizedStringsToVelocityContext error.  No String found for specified token");
          Ln.d("token = %s", token);
        }
      } catch (IllegalArgumentException iae) {
        // An IllegalArgumentException from the lookup is logged and that token is skipped, so the
        // remaining tokens are still processed.
        Ln.d("%s", iae.getMessage());
      }
    }
  }

  private void addDataObjectsToVelocityContext() {
    Map<String, Object> objectMap = getVelocityObjectMap();
    if (objectMap != null) {
      Set<Map.Entry<String, Object>> entrySet = objectMap.entrySet();
      for (Map.Entry<String, Object> entry : entrySet) {
        // This runs after the localized strings, so an entry with the same key as a token
        // overwrites the localized value.
        androidVelocityEngine.addToContext(entry.getKey(), entry.getValue());
      }
    }
  }

  private void addStylesheetToVelocityContext() {
    String stylesheet = getStylesheetFilename();
    if (!TextUtils.isEmpty(stylesheet)) {
      // The helper returns a path starting with ../, so the template can link the stylesheet
      // relative to its own directory.
      androidVelocityEngine.addToContext("csspath", getStylesheetResourcePath(stylesheet));
    }
  }

  @Override
  public String getLogTag() {
    return TAG;
  }

  @Override
  public String getContentBody() {
    return htmlData;
  }

  @Override
  public Context getContext() {
    // Application context rather than the activity; getActivity must be non-null when this is
    // called.
    return getActivity().getApplicationContext();
  }

}
