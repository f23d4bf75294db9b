package com.jalvono.delphi.obu.util.roboguice.provider;

import com.google.inject.Provider;

import java.util.Date;

/**
 * The clock: each get() returns the current time.
 */
public class DateProvider implements Provider<Date> {

    @Override
    public Date get() {
        return new Date();
    }
}
