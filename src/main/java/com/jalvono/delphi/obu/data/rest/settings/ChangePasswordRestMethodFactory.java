package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.UserCredential;

public interface ChangePasswordRestMethodFactory {
	public ChangePasswordRestMethod create(@Assisted("userId")
											String userId, 
											@Assisted("userCredential")
											UserCredential userCredential,
											@Assisted("firstTimeCredentialUpdateComplete")
											boolean firstTimeCredentialUpdateComplete);
}
