// Stand-in for GraphView 3.x (com.jjoe64.graphview): one value of a series.
package com.jjoe64.graphview;

public interface GraphViewDataInterface {

    double getX();

    double getY();

    /**
     * @return the object given with the value, or null
     */
    Object getTag();
}
