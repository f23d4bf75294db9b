/*
 * Declares saving a full hotspot configuration with its advanced-settings flag, and updating only
 * the hotspot mode from a Wi-Fi state.
 */
package com.jalvono.delphi.obu.data.db.settings;

import com.jalvono.delphi.obu.domain.model.settings.ObuHotspotConfig;
import com.jalvono.delphi.obu.domain.model.settings.ObuWifiState;

public interface ObuHotspotConfigDBWriter {
	void save(ObuHotspotConfig returnedObuHotspotConfig, boolean advancedSettingsAvailable);

	void update(ObuWifiState returnedWifiState);
}
