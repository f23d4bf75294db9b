/*
 * Public username and password; toString shows the username but prints asterisks for the password.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonCredentialParam {
	public String username;
	public String password;

	public JsonCredentialParam() {
	}

	@Override public String toString() { return "username: " + this.username + "\npassword: ********"; }
}
