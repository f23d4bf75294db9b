/*
 * Holds a versioned, locale-specific list of trouble code definitions, each with code, title,
 * meaning and customer action text; Gson fills locale from the JSON key language.
 */
package com.jalvono.delphi.obu.domain.model.status;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

@SuppressWarnings({"PublicField"})
public class DTCDefinitions implements Resource {

	public int dtcVersion;
	
	@SerializedName("language")
	public String locale;
	
	public List<DTCDefinition> dtcs;

	public static class DTCDefinition {
		public String code;
		public String title;
		public String meaning;
		public String customerAction;
	}
	
}
