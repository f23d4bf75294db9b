package com.jalvono.delphi.obu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button drawn as one segment of a tab bar: only its background and text show, without the
 * radio circle. Its look comes from the style it is given.
 */
public class SegmentedControlButton extends RadioButton {

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setButtonDrawable(android.R.color.transparent);
    }
}
