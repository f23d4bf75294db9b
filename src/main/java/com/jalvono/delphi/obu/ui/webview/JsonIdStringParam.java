package com.jalvono.delphi.obu.ui.webview;

/**
 * Used to get id string passed from javascript
 */
public class JsonIdStringParam {
	/**
	 * No setter exists, so this stays null unless written to directly.
	 */
	private String id;
	
	public String getId() {
		return this.id;
	}
}
