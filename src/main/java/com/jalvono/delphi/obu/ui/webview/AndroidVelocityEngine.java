package com.jalvono.delphi.obu.ui.webview;

import android.content.Context;

import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Velocity functionality for Android
 */
public class AndroidVelocityEngine {

  private VelocityContext context;
  private Template template;

  /**
   * Constructs a new AndroidVelocityEngine for the given template
   */
  public AndroidVelocityEngine(String templateFileName, Context applicationContext) {
    Velocity.setProperty("runtime.log.logsystem.class", VelocityLogger.class.getName());
    Velocity.setProperty("resource.loader", "android");
    Velocity.setProperty("android.resource.loader.class", AndroidResourceLoader.class.getName());
    Velocity.setProperty("android.content.res.Resources", applicationContext.getResources());
    Velocity.setProperty("packageName", "com.jalvono.delphi.obu");
    Velocity.setProperty("activity.context", applicationContext.getApplicationContext());

    Velocity.init();

    this.context = new VelocityContext();

    this.template = Velocity.getTemplate(templateFileName);
  }

  /**
   * Adds a variable to the context
   */
  public void addToContext(String name, Object object) {
    context.put(name, object);
  }

  /**
   * Generate the Template using only what has been injected in the context
   */
  public String generate() {
    StringWriter w = new StringWriter();
    template.merge(context, w);
    return new String(w.getBuffer());
  }
}
