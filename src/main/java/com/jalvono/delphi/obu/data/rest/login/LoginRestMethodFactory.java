/*
 * Guice assisted factory creating one login request from a Credential.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.core.Credential;

public interface LoginRestMethodFactory {

    public LoginRestMethod create(@Assisted("credential") Credential credential);

}
