/*
 * Contract for reading and writing one authorization-device count record, keyed by an obuId and a
 * Base64 device Bluetooth address.
 */
package com.jalvono.delphi.obu.data.db.keyfob;

import com.jalvono.delphi.obu.domain.model.keyfob.AuthorizationDeviceCountRecord;

public interface AuthorizationDeviceCountDbWriter {

    public AuthorizationDeviceCountRecord get(String obuId, String deviceBTAddressBase64);

	public void save(AuthorizationDeviceCountRecord authorizationDeviceCountRecord, boolean deleteExisting);
    public void update(AuthorizationDeviceCountRecord authorizationDeviceCountRecord);

}
