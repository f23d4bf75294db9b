package com.jalvono.delphi.obu.domain.model.core;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Credential item containing the entered username and password.
 */
public class Credential {
    /**
     * Username of the login attempt
     */
    public String userName;
    
    /**
     * Password of the login attempt
     */
    public String password;
    
    public String clientRegion;

    /**
     * Default constructor, taking a username, a password and a client region
     * 
     * @param userName   Username of the login attempt
     * @param password   Password of the login attempt
     */
    public Credential(String userName, String password, String clientRegion) {
        this.userName = userName;
        this.password = password;
        // An empty region is stored as null, so callers need only a null check.
        this.clientRegion = TextUtils.isEmpty(clientRegion) ? null : clientRegion;
    }
    
    public Credential(Bundle bundle) {
        // Username and password use prefixed extra keys; clientRegion uses a bare key.
        this(bundle.getString("com.jalvono.delphi.obu.extra.username"), bundle.getString("com.jalvono.delphi.obu.extra.password"), bundle.getString("clientRegion"));
    }
    
    /**
     * Use toString() to secure the password
     */
    @Override
    public String toString() {
    	// The password is always masked here, so logging a Credential never prints it.
    	return getLogSafeSting();
    }

	private String getLogSafeSting() {
		return "Credential{" +
				"userName='" + userName +
				" | " +
				"password= " + "******* " +
				" | " +
				"clientRegion=" + clientRegion +
				'}';
	}

}
