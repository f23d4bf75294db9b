/*
 * Contract for a stored login session: user id, user GUID and token, a validity check and a reset.
 */
package com.jalvono.delphi.obu.data.preference.session;

public interface SessionPersistance {

	void setUserId(long userId);

	void setUserGuid(String userGuid);

	long getUserId();

	String getUserGuid();

	void setToken(String token);

	String getToken();

	boolean isValid();
	
	void clear();
}
