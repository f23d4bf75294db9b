package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

public interface ObuHotspotClientsGetRestMethodFactory {
	public ObuHotspotClientsGetRestMethod create(@Assisted("userId")
	String userId, @Assisted("obuId")
	String obuId);
}
