/*
 * Guice assisted factory creating a forgot-password request for one username.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

public interface ForgotPasswordRestMethodFactory {

    public ForgotPasswordRestMethod create(@Assisted("username") String username);

}
