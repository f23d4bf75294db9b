/*
 * SegmentedControlButton preset to a tab look: the constructor supplies
 * R.attr.eco_drive_tab_control_style as the default style attribute.
 */
package com.jalvono.delphi.obu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvono.delphi.obu.R;

/**
 * Re-usable button with style attributes.
 */
public class TabControlButton extends SegmentedControlButton
{
	public TabControlButton(Context context, AttributeSet attrs)
	{
		super(context, attrs, R.attr.eco_drive_tab_control_style);
	}
}
