/*
 * Read-only username, password and confirmation. getConfirmPassword reads the field
 * confirm_password, so a field-based mapper fills it from that snake_case key.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonSettingsFirstTimeCredentialUpdaterParam {
		private String confirm_password;
		private String password;
		private String username;
		
		
		
		public String getPassword() {
			return password;
		}

		public String getConfirmPassword() {
			return confirm_password;
		}

		public String getUsername() {
			return username;
		}


}
