/*
 * Holds the fragment that a JavaScript bridge object works on.
 */
package com.jalvono.delphi.obu.ui.webview;

import android.support.v4.app.Fragment;

public abstract class BaseJSInterface<T extends Fragment> {

  protected T fragment;

  public BaseJSInterface(T fragment) {
    this.fragment = fragment;
  }
}
