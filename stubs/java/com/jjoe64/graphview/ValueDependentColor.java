// Stand-in for GraphView 3.x (com.jjoe64.graphview): picks the colour of a single value.
package com.jjoe64.graphview;

public interface ValueDependentColor {

    int get(GraphViewDataInterface data);
}
