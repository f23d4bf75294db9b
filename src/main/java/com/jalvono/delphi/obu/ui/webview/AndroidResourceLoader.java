/*
 * Velocity resource loader that reads templates from the app's assets under the current theme's
 * directory. Velocity calls commonInit when the engine initializes. commonInit takes the
 * resources, package name and context from the runtime properties and injects the helper through
 * RoboGuice. Each lookup then prepends the theme-resolved relative directory to the requested name
 * and opens it from assets. Modification checks always report templates as unchanged.
 */
package com.jalvono.delphi.obu.ui.webview;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.FileResourceLoader;

import roboguice.RoboGuice;

/**
 * Android ResourceLoader implementation
 */
public class AndroidResourceLoader extends FileResourceLoader {

  private Context context;
  private Resources resources;
  private String packageName;
  /**
   * Null until commonInit has run; every lookup depends on it.
   */
  @Inject
  private HtmlResourceHelper htmlResourceHelper;

  /**
   * Reads the Android objects from the runtime properties and injects this loader's members.
   */
  @Override
  public void commonInit(RuntimeServices rs, ExtendedProperties configuration) {
    super.commonInit(rs, configuration);
    resources = (Resources) rs.getProperty("android.content.res.Resources");
    packageName = (String) rs.getProperty("packageName");
    // The application context that AndroidVelocityEngine stores under this property; it opens
    // every asset here.
    context = (Context) rs.getProperty("activity.context");

    // Injection needs the context read above, so these steps must stay in this order.
    RoboGuice.getInjector(context).injectMembersWithoutViews(this);
  }

  @Override
  public long getLastModified(Resource resource) {
    // Always returning 0 means the resource is always the latest
    return 0;
  }

  @Override
  public InputStream getResourceStream(String filename) {
    // If the asset cannot be opened, the error is logged and null is returned to Velocity.
    String templateFilePath = htmlResourceHelper.retrieveRelativeHtmlResourcePath(filename) + filename;
    InputStream rawResource = null;
    try {
      rawResource = context.getAssets().open(templateFilePath);
    } catch (IOException e) {
      Log.e("AndroidResourceLoader", "Could not load templateFile: " + templateFilePath + ", error: " + e.getMessage());
    }
    return rawResource;
  }

  @Override
  public boolean isSourceModified(Resource resource) {
    // Always returning false means the resource is never modified
    return false;
  }

  /**
   * Looks up the resource with the given name
   */
  @Override
  public boolean resourceExists(String resourceName) {
    String templateFilePath = htmlResourceHelper.retrieveRelativeHtmlResourcePath(resourceName) + resourceName;
    try {
      // Opens and closes the stream only to test whether the asset exists.
      context.getAssets().open(templateFilePath).close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

}
