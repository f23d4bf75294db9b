package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;

public interface AlertTypeCatalogGetRestMethodFactory {
	public AlertTypeCatalogGetRestMethod create(@Assisted("userId")
	String userId);
}
