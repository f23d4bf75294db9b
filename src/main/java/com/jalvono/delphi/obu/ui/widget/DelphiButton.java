/*
 * Button subclass whose constructors add nothing to Button's. Its private font helper does nothing
 * in the layout editor preview and otherwise loads a Typeface from an app asset path when the path
 * is non-empty.
 */
package com.jalvono.delphi.obu.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class DelphiButton extends Button {
	public DelphiButton(Context context) {
		super(context);
	}

	public DelphiButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DelphiButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void setCustomFont(String customFont) {

		if (isInEditMode()) {
			return;
		}

		if (!TextUtils.isEmpty(customFont)) {
			Typeface customTypeface = Typeface.createFromAsset(getContext().getAssets(), customFont);
		}

	}

}
