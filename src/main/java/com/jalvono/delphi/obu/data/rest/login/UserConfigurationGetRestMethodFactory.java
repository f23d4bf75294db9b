/*
 * Guice assisted-inject factory; its userId name must match the constructor's @Assisted("userId")
 * parameter.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

public interface UserConfigurationGetRestMethodFactory {
    UserConfigurationGetRestMethod create(@Assisted("userId") String userId);
}
