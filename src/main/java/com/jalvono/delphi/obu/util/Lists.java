/*
 * Offers a generic factory that returns a new, empty, mutable ArrayList.
 */
package com.jalvono.delphi.obu.util;

import java.util.ArrayList;

public class Lists {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

}
