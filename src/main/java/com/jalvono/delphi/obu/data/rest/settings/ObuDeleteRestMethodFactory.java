package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

public interface ObuDeleteRestMethodFactory {
	public ObuDeleteRestMethod create(@Assisted("obuId")
	String obuId, @Assisted("userId")
	String userId);
}
