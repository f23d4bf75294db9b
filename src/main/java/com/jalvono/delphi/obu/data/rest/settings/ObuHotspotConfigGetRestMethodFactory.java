package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

public interface ObuHotspotConfigGetRestMethodFactory {
	public ObuHotspotConfigGetRestMethod create(@Assisted("userId")
	String userId, @Assisted("obuId")
	String obuId);
}
