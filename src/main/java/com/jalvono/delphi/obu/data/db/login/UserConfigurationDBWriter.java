/*
 * Hands a UserConfigurations object to three configuration managers. updateUserConfiguration
 * stores it in a field, and then each private update method reads one part of it and passes that
 * part to its manager. Permissions go to the Delphi manager, tenant and brand settings go to the
 * external manager, and the brand goes to the user manager.
 */
package com.jalvono.delphi.obu.data.db.login;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.core.UserConfigurations;

public class UserConfigurationDBWriter {

    /**
     * Set on each updateUserConfiguration call and read by every private update method, so it is
     * null until the first call.
     */
    private UserConfigurations userConfigurations;
    private DelphiConfigurationManager delphiConfigurationManager;
    private UserConfigurationManager userConfigurationManager;
    private ExternalConfigurationManager externalConfigurationManager;


    /**
     * Guice supplies the three managers, and the writer keeps no state apart from the last
     * configurations it was given.
     */
    @Inject
    public UserConfigurationDBWriter(DelphiConfigurationManager delphiConfigurationManager,
                                     ExternalConfigurationManager externalConfigurationManager,
                                     UserConfigurationManager userConfigurationManager) {

        this.delphiConfigurationManager = delphiConfigurationManager;
        this.externalConfigurationManager = externalConfigurationManager;
        this.userConfigurationManager = userConfigurationManager;
    }

    /**
     * Update the user configuration
     * @param userId the user id (unused)
     * @param userConfigurations the configurations to store
     */
    public void updateUserConfiguration(String userId, UserConfigurations userConfigurations) {

        // Assigned before any update runs, because the private methods read this field instead of
        // taking a parameter.
        this.userConfigurations = userConfigurations;
        // Tenant settings are stored before brand settings, and both go through the external
        // manager.
        updateExternalConfiguration();
        updateUserPermissions();
        updateBrandSettings();
        updateBrandInfo();
    }

    /**
     * Update user permissions
     */
    private void updateUserPermissions() {

        delphiConfigurationManager.setUpPermissions(userConfigurations.permissions);
    }

    /**
     * Update external configuration from the tenant settings
     */
    private void updateExternalConfiguration() {

        externalConfigurationManager.storeConfigurations(userConfigurations.tenantSettings);
    }

    /**
     * Configure/set the brand settings
     */
    private void updateBrandSettings() {

        externalConfigurationManager.storeBrandSettings(userConfigurations.brandSettings);
    }

    /**
     * Configure/set the brand info
     */
    private void updateBrandInfo() {

        userConfigurationManager.setBrandInfo(userConfigurations.brand);
    }

}
