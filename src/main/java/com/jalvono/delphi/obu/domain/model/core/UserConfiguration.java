package com.jalvono.delphi.obu.domain.model.core;

/**
 * One configuration entry of UserInfo. Gson fills the fields from the JSON keys of the same
 * names.
 */
public class UserConfiguration {

    private int configId;
    private String configName;
    private String configValue;

    public int getConfigId() {
        return configId;
    }

    public String getConfigName() {
        return configName;
    }

    public String getConfigValue() {
        return configValue;
    }
}
