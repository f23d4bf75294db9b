package com.jalvono.delphi.obu.domain.interactor.login;

/**
 * Holds the base URL for cloud calls, which a server redirect can replace and persist.
 */
public interface CloudUrlManager {

	/**
	 * If a redirect to another URL occurs and this will save the new URL.
	 * 
	 * @param url
	 */
	void storeCloudBaseUrl(String url);

	/**
	 * Retrieves the saved cloudUrl or the default one.
	 * 
	 * @return The current cloudUrl
	 */
	String retrieveCloudBaseUrl();

	/**
	 * Removes any saved cloudUrl and sets it back to default
	 */
	void clearCloudBaseUrl();
}
