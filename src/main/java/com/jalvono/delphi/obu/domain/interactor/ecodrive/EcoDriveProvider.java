/*
 * Declares an eco-drive source: an Observable of eco-drive data, category types mapped by string
 * key, and monitoring for a vehicle id.
 */
package com.jalvono.delphi.obu.domain.interactor.ecodrive;

import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDrive;
import com.jalvono.delphi.obu.domain.model.ecodrive.EcoDriveCategoryType;

import java.util.Map;

import rx.Observable;

public interface EcoDriveProvider {

	Observable<EcoDrive> getEcoDriveData();

	Map<String, EcoDriveCategoryType> queryEcoDriveCategoryTypes();

	void monitor(String vehicleId);

}
