/*
 * Guice assisted factory creating a forgot-username request for one e-mail address.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

public interface ForgotUsernameRestMethodFactory {

    public ForgotUsernameRestMethod create(@Assisted("emailAddress") String emailAddress);

}
