/*
 * Id string plus vddIsPremium flag, set reflectively; an unset flag reads false.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonObuDetailParam {
	private String id;
	private boolean vddIsPremium;
	
	public String getId() {
		return this.id;
	}
	
	public boolean getVddIsPremium(){
		return this.vddIsPremium;
	}
}
