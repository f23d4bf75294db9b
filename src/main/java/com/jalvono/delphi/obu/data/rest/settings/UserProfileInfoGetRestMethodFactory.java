/*
 * Assisted-inject factory that creates UserProfileInfoGetRestMethod for a given userId.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

public interface UserProfileInfoGetRestMethodFactory {

	UserProfileInfoGetRestMethod create(@Assisted("userId") String userId);

}
