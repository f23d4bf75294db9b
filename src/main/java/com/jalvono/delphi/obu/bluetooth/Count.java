package com.jalvono.delphi.obu.bluetooth;

import java.io.Serializable;

/**
 * The counter to manage a sequential set of unsigned 16-bit integer associated to
 * the OBU commands.
 * This counter loops down to 0 when it reaches more than 2^16-1 (unsigned 16-bit int max)
 */
public class Count implements Serializable {

    int value;

    public Count(int value) {
        validateCount(value);
        this.value = value;
    }

    /**
     * Copies the value without running validateCount.
     */
    public Count(Count count) {
        this.value = count.value;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the numeric value.
        Count count = (Count) o;
        return this.value == count.value;
    }

    /**
     * Mutates this instance and returns it, so every holder sees the change. 65535 wraps to 0,
     * e.g. 65534, 65535, 0.
     */
    public Count increment() {
        if (value == 65535) {
            value = 0; // loop from the beginning
        } else {
            value++;
        }
        return this;
    }

    public int getValue() {
        return value;
    }

    private void validateCount(int value) {
        if (value < 0 || value > 65535) {
            throw new IllegalArgumentException("Count value should be between 0 and 65535");
        }
    }
}
