/*
 * Holds one external configuration pair that Gson fills from the JSON fields Key and Value.
 */
package com.jalvono.delphi.obu.data.preference;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;

public class ExternalConfiguration {
	
	
	@SerializedName("Key")
	public ExternalConfigurationKey key;
	
	@SerializedName("Value")
	public String value;
}
