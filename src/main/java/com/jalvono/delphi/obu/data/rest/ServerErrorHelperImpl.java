/*
 * Turns response headers into a localized ServerError by passing them, with the injected Android
 * context, to ServerErrorUtil, so callers need no context of their own.
 */
package com.jalvono.delphi.obu.data.rest;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;
import java.util.Map;

public class ServerErrorHelperImpl implements ServerErrorHelper {

    private Context context;

    @Inject
    public ServerErrorHelperImpl(Context context) {
        this.context = context;
    }

    @Override
    public ServerError extractServerError(Map<String, List<String>> headers) {
        return ServerErrorUtil.extractLocalizedServerError(context, headers);
    }

}
