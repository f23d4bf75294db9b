/*
 * Assisted-inject factory for UserProfileInfoSetRestMethod; arguments are matched by @Assisted
 * name, so their order here need not follow the constructor's.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;

public interface UserProfileInfoSetRestMethodFactory {

	@Inject
	UserProfileInfoSetRestMethod create(@Assisted("userId") String userId, @Assisted("userProfileInfo") UserProfileInfo userProfileInfo);

}
