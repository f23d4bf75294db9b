/*
 * Guice assisted-inject factory creating UserInfoGetRestMethod for one userId.
 */
package com.jalvono.delphi.obu.data.rest.login;

import com.google.inject.assistedinject.Assisted;

public interface UserInfoGetRestMethodFactory {
	UserInfoGetRestMethod create(@Assisted("userId") String userId);
}
