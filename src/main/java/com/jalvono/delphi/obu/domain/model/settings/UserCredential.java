package com.jalvono.delphi.obu.domain.model.settings;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * A new password, with its confirmation and, for the first-time update, a new username. Gson
 * writes it as the change-password body and reads the reply into it. A null userName is left
 * out of the body.
 */
public class UserCredential implements Resource {

    private String userName;
    private String password;
    private String confirmPassword;

    public UserCredential(String password, String confirmPassword) {
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    public UserCredential(String userName, String password, String confirmPassword) {
        this(password, confirmPassword);
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
