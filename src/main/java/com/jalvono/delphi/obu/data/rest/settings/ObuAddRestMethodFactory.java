package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.core.Obu;

public interface ObuAddRestMethodFactory {
	public ObuAddRestMethod create(@Assisted("obu")
	Obu obu, @Assisted("userId")
	String userId);
}
