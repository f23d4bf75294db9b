/*
 * Password with its confirmation. getConfirmPassword reads field confirm_password, so field-based
 * mappers expect that key.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonSettingsPasswordChangeParam {
	
	private String password ;
	private String confirm_password ;	
	
	
	public String getPassword() {
		return password;
	}
	
	public String getConfirmPassword() {
		return confirm_password;
	}
	
	
}
