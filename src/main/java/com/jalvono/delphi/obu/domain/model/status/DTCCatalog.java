/*
 * Mutable record of a diagnostic trouble code catalog's version number, locale and eTag, all set
 * by the constructor.
 */
package com.jalvono.delphi.obu.domain.model.status;

@SuppressWarnings({"PublicField"})
public class DTCCatalog {

	public int catalogVersion;
	public String locale;
	public String eTag;

	public DTCCatalog(int catalogVersion, String locale, String eTag) {
		this.catalogVersion = catalogVersion;
		this.locale = locale;
		this.eTag = eTag;
	}
	
}
