/*
 * Declares access to external configuration values keyed by ExternalConfigurationKey: storing
 * lists of pairs and brand settings, and reading a value as a string, as a Uri, or in a variant
 * for backend locale data.
 */
package com.jalvono.delphi.obu.data.preference.configuration;

import android.net.Uri;

import com.jalvono.delphi.obu.data.preference.ExternalConfiguration;

import java.util.List;

public interface ExternalConfigurationManager {

	String retrieveConfigurationValue(ExternalConfigurationKey externalConfigurationKey);

	public void storeConfigurations(List<ExternalConfiguration> externalConfigurations);

	Uri getExternalUri(ExternalConfigurationKey externalConfigurationKey);

	public void storeBrandSettings(List<ExternalConfiguration> brandSettings);

	/**
	 * Use this method only if the locale data is for backend table
	 */
	String retrieveConfigurationValueForBackend(ExternalConfigurationKey externalConfigurationKey);
}
