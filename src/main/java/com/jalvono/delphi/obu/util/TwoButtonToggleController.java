/*
 * Makes two ToggleButtons act as a pair with exactly one checked, starting with FIRST. Clicks go
 * through setChecked, which stores the choice and updates both buttons. The listener hears only
 * clicks that change the selection, and calling setChecked directly never notifies it.
 */
package com.jalvono.delphi.obu.util;

import android.view.View;
import android.widget.ToggleButton;

import roboguice.util.Ln;

public class TwoButtonToggleController {

    public enum WHICH {
        FIRST,
        SECOND;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(WHICH which);
    }

    private final ToggleButton first, second;

    private OnCheckedChangeListener listener;

    private WHICH checked;

    public TwoButtonToggleController(ToggleButton first, ToggleButton second) {
        this.first = first;
        this.second = second;

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // figure out previous state
                final boolean wasChecked = WHICH.FIRST == checked;

                // Clicking an already checked ToggleButton unchecks it by default. Running
                // setChecked even when nothing changed turns it back on.
                setChecked(WHICH.FIRST);

                if (!wasChecked)
                    if (listener != null)
                        listener.onCheckedChanged(WHICH.FIRST);
            }
        });

        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // figure out previous state
                final boolean wasChecked = WHICH.SECOND == checked;

                setChecked(WHICH.SECOND);

                if (!wasChecked)
                    if (listener != null)
                        listener.onCheckedChanged(WHICH.SECOND);
            }
        });

        // Runs before any listener can be set, so the initial selection is silent.
        setChecked(WHICH.FIRST);
    }

    public void setChecked(WHICH checked) {

        Ln.d("setChecked(%s)", checked);

        this.checked = checked;

        first.setChecked(WHICH.FIRST == checked);
        second.setChecked(WHICH.SECOND == checked);
    }

    /**
     * Both buttons always take the same visibility.
     */
    public void setVisibility(int visibility) {
        first.setVisibility(visibility);
        second.setVisibility(visibility);
    }


    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
