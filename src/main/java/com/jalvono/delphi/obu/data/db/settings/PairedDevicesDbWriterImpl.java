/*
 * Loads paired Bluetooth device data into the provider. save optionally queues a delete, queues
 * one insert per device converted from the container, and applies the batch; update writes one
 * ExtendedPairedDevice directly, matching on its device id. Both converters feed the same
 * getContentValues call with the same argument list, so save and update write the same set of
 * columns.
 */
package com.jalvono.delphi.obu.data.db.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.AbstractDBWriter;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevice;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;

/**
 * Controls how to load the result retrieved from the REST endpoint into the
 * database
 */
public class PairedDevicesDbWriterImpl extends AbstractDBWriter implements PairedDevicesDbWriter {

	private static final Uri CONTENT_URI = DelphiObuContent.BluetoothPairedDeviceContent.CONTENT_URI;

    @Inject
    PairedDevicesDbWriterImpl(ContentResolver contentResolver) {
        super(contentResolver);
    }

	@Override
	public void save(PairedDevices pairedDevices, boolean deleteExisting) {

		if (deleteExisting) {
			// The delete carries no selection or arguments, so it is not limited to one OBU or
			// user.
			newDeleteOperation(CONTENT_URI, null, null);
		}

		newInsertOperations(CONTENT_URI, convertPairedDevicesIntoContentValueses(pairedDevices));

		applyBatchOperations("com.jalvono.delphi.wl.data.DelphiObuProvider");
    }

    @Override
	public void update(ExtendedPairedDevice saveDevice) {
		// Format values before update into DB.
		ContentValues cv = convertPairedDeviceIntoContentValues(saveDevice);
		// Rows are matched by deviceID against the device id converted to a string; obuId and
		// userId are not part of the filter.
		String strFilter = "deviceID = ?";
        update(CONTENT_URI, cv, strFilter, new String[] { String.valueOf(saveDevice.getDeviceId()) });
	}

    /**
     * Here obuId and userId come from the device object itself, whereas the list converter takes
     * them from the container.
     */
    private ContentValues convertPairedDeviceIntoContentValues(ExtendedPairedDevice returnedExtendedPairedDevice) {
		ContentValues contentValues = DelphiObuContent.BluetoothPairedDeviceContent.getContentValues(returnedExtendedPairedDevice.getObuId(), returnedExtendedPairedDevice.getUserId(), returnedExtendedPairedDevice.getBluetoothStatusEnum(),
				returnedExtendedPairedDevice.getMajorDeviceClass(), returnedExtendedPairedDevice.getMinorDeviceClass(), returnedExtendedPairedDevice.isSSPCapable(), returnedExtendedPairedDevice.getServiceClass(),
                returnedExtendedPairedDevice.isAuthorized(), returnedExtendedPairedDevice.getBluetoothDeviceAddressBase64(), returnedExtendedPairedDevice.getCipher(), returnedExtendedPairedDevice.getDeviceId(),
				returnedExtendedPairedDevice.getFriendlyName(), returnedExtendedPairedDevice.getStartingCount());
		return contentValues;
	}

	private ContentValues[] convertPairedDevicesIntoContentValueses(PairedDevices pairedDevicesPerOBU) {
		// Rejects a missing container or list with IllegalArgumentException; this runs before
		// applyBatchOperations in save, so no batch is applied in that call.
		if (pairedDevicesPerOBU == null || pairedDevicesPerOBU.list == null) {
			throw new IllegalArgumentException("Invalid paired devices object retrieved from the REST service layer!");
		}

		// One entry per device, in list order; an empty list yields an empty array, and with
		// deleteExisting true the batch then holds only the delete.
		ContentValues[] contentValueses = new ContentValues[pairedDevicesPerOBU.list.size()];
		int idx = 0;
		for (PairedDevice pairedDevice : pairedDevicesPerOBU.list) {
			ContentValues contentValues = DelphiObuContent.BluetoothPairedDeviceContent.getContentValues(pairedDevicesPerOBU.obuId, pairedDevicesPerOBU.userId, pairedDevice.getBluetoothStatusEnum(),
					pairedDevice.getMajorDeviceClass(), pairedDevice.getMinorDeviceClass(), pairedDevice.isSSPCapable(), pairedDevice.getServiceClass(), pairedDevice.isAuthorized(),
					pairedDevice.getBluetoothDeviceAddressBase64(), pairedDevice.getCipher(), pairedDevice.getDeviceId(), pairedDevice.getFriendlyName(), pairedDevice.getStartingCount());
			contentValueses[idx++] = contentValues;
		}

		return contentValueses;
	}

}
