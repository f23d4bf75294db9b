/*
 * Single id string with a getter and no setter; null unless set reflectively.
 */
package com.jalvono.delphi.obu.ui.webview;

public class JsonVehicleDetailParam {
	private String id;
	public String getId(){
		return id;
	}
}
