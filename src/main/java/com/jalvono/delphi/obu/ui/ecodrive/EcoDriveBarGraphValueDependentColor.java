/*
 * Gives each graph bar the color stored as an Integer in its data point's tag; other tags throw.
 */
package com.jalvono.delphi.obu.ui.ecodrive;

import com.jjoe64.graphview.GraphViewDataInterface;
import com.jjoe64.graphview.ValueDependentColor;

public class EcoDriveBarGraphValueDependentColor implements ValueDependentColor {

    @Override
    public int get(GraphViewDataInterface data) {
        return ((Integer) data.getTag()).intValue();
    }
}
