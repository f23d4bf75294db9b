/*
 * Resolves where themed HTML templates and stylesheets live in the app's assets. A file is looked
 * up under the user's theme directory, or under the delphi theme for the login and forgot pages.
 * If that asset cannot be opened, the configured fallback theme is used without checking that it
 * has the file. HTML lookups return a directory prefix, CSS lookups return a full path starting
 * with ../, and the absolute form prepends the datastore URI.
 */
package com.jalvono.delphi.obu.ui.webview;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.ThemeType;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import roboguice.util.Ln;

public class DefaultHtmlResourceHelper implements HtmlResourceHelper {
  private final Context context;
  private final URI datastoreUri;
  private final String fallbackTheme;
  private UserConfigurationManager userConfigurationManager;

  @Inject
  public DefaultHtmlResourceHelper(Context context, @UiHtmlWebsitePathUri URI datastoreUri, @Named("theme.html.fallback") String fallbackTheme,
      UserConfigurationManager userConfigurationManager) {
    this.context = context;
    this.datastoreUri = datastoreUri;
    this.fallbackTheme = fallbackTheme;
    this.userConfigurationManager = userConfigurationManager;
  }

  @Override
  public String retrieveRelativeHtmlResourcePath(String resourceFileName) {
    // the login and forgot screens always use the delphi theme
    if (resourceFileName.equalsIgnoreCase("forgot_password.vtl") ||
        resourceFileName.equalsIgnoreCase("forgot_username.vtl") ||
        resourceFileName.equalsIgnoreCase("login_page.vtl")) {
      return retrieveRelativeHtmlResourcePath(ThemeType.delphi, resourceFileName);
    }
    else {
      // Every other file follows the user's configured theme.
      return retrieveRelativeHtmlResourcePath(userConfigurationManager.getUserTheme(), resourceFileName);
    }
  }

  /**
   * For theme T and 'a.vtl' this returns 'T/' when 'T/a.vtl' opens, else the fallback theme
   * followed by '/'.
   */
  public String retrieveRelativeHtmlResourcePath(ThemeType themeType, String resourceFilename) {
    String htmlResourcePath = themeType.toString() + "/";

    if (!themedAssetExists(htmlResourcePath + resourceFilename)) {
      htmlResourcePath = fallbackTheme + "/";
    }

    return htmlResourcePath;
  }

  public String retrieveAbsoluteHtmlResourcePath(String resourceFileName) {
    // The datastore URI string is joined directly to the relative directory, so it must end with a
    // separator.
    String absoluteHtmlResourcePath = datastoreUri.toString() + retrieveRelativeHtmlResourcePath(resourceFileName);

    return absoluteHtmlResourcePath;
  }

  @Override
  public String retrieveDefaultHtmlResourcePath() {
    // Passes an empty name, so the result is the datastore URI followed by a theme directory.
    return retrieveAbsoluteHtmlResourcePath("");
  }

  @Override
  public String retrieveRelativeCssResourcePath(String stylesheetFilename) {
    // the login stylesheet always uses the delphi theme
    if (stylesheetFilename.equalsIgnoreCase("login_page.css")) {
      return retrieveRelativeCssResourcePath(ThemeType.delphi, stylesheetFilename);
    }
    else {
      return retrieveRelativeCssResourcePath(userConfigurationManager.getUserTheme(), stylesheetFilename);
    }
  }

  public String retrieveRelativeCssResourcePath(ThemeType themeType, String stylesheetFilename) {
    // For theme T and 'a.css' this checks 'T/css/a.css' and returns '../T/css/a.css', or '../'
    // plus the fallback theme and '/css/a.css' if it cannot be opened.
    String stylesheetResourcePath = themeType.toString() + "/css/" + stylesheetFilename;

    if (!themedAssetExists(stylesheetResourcePath)) {
      stylesheetResourcePath = fallbackTheme + "/css/" + stylesheetFilename;
    }

    // css files load paths relative to the file
    return "../" + stylesheetResourcePath;
  }

  /**
   * Any IOException, not only a missing file, counts as absent and triggers the fallback.
   */
  private boolean themedAssetExists(String assetPath) {
    boolean themedAssetFound = false;
    InputStream is = null;
    try {
      is = context.getAssets().open(assetPath);
      is.close();
      themedAssetFound = true;
    } catch (FileNotFoundException e) {
      Ln.d("Could not find themed resource for %s. Falling back to default theme.", assetPath);
    } catch (IOException e) {
      Ln.d("Error opening themed resource for %s. Falling back to default theme.", assetPath);
    }

    return themedAssetFound;
  }
}
