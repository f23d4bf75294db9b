package com.jalvono.delphi.obu.domain.request;

import java.util.HashMap;
import java.util.Map;

/**
 * What a request asks for: the worker type, which picks the processor, and the parameters, which
 * become the Intent extras. Values keep the type they were put with, since a pending request with
 * equal parameters is found by comparing each value with the extra of that type.
 */
public class RequestProperties {

    private int type;
    private final Map<String, Object> parametersMap = new HashMap<String, Object>();

    public RequestProperties() {
    }

    public RequestProperties(final int workerType) {
        this.type = workerType;
    }

    public int getType() {
        return type;
    }

    public void setType(final int workerType) {
        this.type = workerType;
    }

    /**
     * A null value is kept in the map but not put into the Intent.
     */
    public void putParameter(final String key, final Object value) {
        parametersMap.put(key, value);
    }

    public Map<String, Object> getParametersMap() {
        return parametersMap;
    }
}
