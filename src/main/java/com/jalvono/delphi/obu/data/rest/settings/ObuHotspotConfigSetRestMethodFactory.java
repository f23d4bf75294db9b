package com.jalvono.delphi.obu.data.rest.settings;

import com.google.inject.assistedinject.Assisted;
import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;

/**
 * Guice implements this factory; the single assisted config supplies both the ids and the body,
 * and the injector supplies the other constructor arguments.
 */
public interface ObuHotspotConfigSetRestMethodFactory {
	public ObuHotspotConfigSetRestMethod create(@Assisted("obuHotspotConfig")
	ObuHotspotConfig obuHotspotConfig);
}
