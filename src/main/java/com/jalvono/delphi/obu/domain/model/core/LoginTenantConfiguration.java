package com.jalvono.delphi.obu.domain.model.core;

import com.google.inject.Inject;
import com.google.inject.name.Named;

/**
 * This represents the data used to configure the app specific to each OEM/Tenant
 *
 */
public class LoginTenantConfiguration {
    private String tenant;

    /**
     * Guice supplies the string bound under the name tenant.default.
     */
    @Inject
    public LoginTenantConfiguration(@Named("tenant.default") String tenant) {
        this.tenant = tenant;
    }

    /**
     * @return the tenant
     */
    public String getTenant() {
        return tenant;
    }
}
