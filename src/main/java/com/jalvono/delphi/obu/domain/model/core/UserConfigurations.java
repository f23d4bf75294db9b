/*
 * Holds a brand, brand and tenant settings, and named permission flags, all read from capitalised
 * JSON keys. Both settings lists reuse ExternalConfiguration, and Brand is used without an import,
 * so it sits in this same package.
 */
package com.jalvono.delphi.obu.domain.model.core;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.preference.ExternalConfiguration;
import com.jalvono.delphi.obu.data.rest.Resource;

import java.util.List;

public class UserConfigurations implements Resource {

	@SerializedName("Brand")
	public Brand brand;
	
	@SerializedName("BrandSettings")
	public List<ExternalConfiguration> brandSettings;

	@SerializedName("TenantSettings")
    public List<ExternalConfiguration> tenantSettings;

	@SerializedName("Permissions")
	public List<Permission> permissions;

	/**
	 * A non-static inner class, so each Permission keeps a reference to an enclosing
	 * UserConfigurations.
	 */
	public class Permission implements Resource {

		@SerializedName("Name")
		public String name;
		
		@SerializedName("Enabled")
		public boolean enabled;
	}
	
}
