package com.jalvono.delphi.obu.ui.webview;

/**
 * Vehicle identification sent by the page; a field stays null when the JSON lacks it.
 */
public class JsonVehicleIdentificationSettingParam {
	private String make;
	private String model;
	private String vin;
	private String year;

	public String getMake(){
		return make;
	}

	public String getModel(){
		return model;
	}

	public String getVin(){
		return vin;
	}

	public String getYear(){
		return year;
	}
}
