/*
 * Holds one username string, readable only through its getter; null when unset.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonSettingsUsernameChangeParam {
		private String username;
		
		public String getUsername() {
			return username;
		}

}
