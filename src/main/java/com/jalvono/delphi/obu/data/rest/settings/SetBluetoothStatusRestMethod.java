/*
 * Sends the Bluetooth status for a user's OBU to the server with a PUT, and parses the reply back
 * into a BluetoothDeviceStatus. The factory supplies userId, obuId and the status object. The path
 * template and the REST collaborators come from the injector. The status object is held as given
 * and is serialized only when buildRequest runs.
 */
package com.jalvono.delphi.obu.data.rest.settings;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethod;
import com.jalvono.delphi.obu.data.rest.HeaderConfigurator;
import com.jalvono.delphi.obu.data.rest.Request;
import com.jalvono.delphi.obu.data.rest.RestClient;
import com.jalvono.delphi.obu.data.rest.ServerErrorHelper;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.settings.BluetoothDeviceStatus;

import java.net.URI;

public class SetBluetoothStatusRestMethod extends DelphiRestMethod<BluetoothDeviceStatus> {

	private final String resourcePath;
	private final String userId;
	private final String obuId;
	private final BluetoothDeviceStatus bluetoothDeviceStatus;

	@Inject
	SetBluetoothStatusRestMethod(RestClient restClient, SessionManager sessionManager, HeaderConfigurator headerConfigutator, ServerErrorHelper serverErrorHelper, UserConfigurationManager userConfigurationManager, @Named("SetBluetoothDeviceStatusResourcePath") String resourcePath, @Assisted("userId") String userId, @Assisted("obuId") String obuId, @Assisted("bluetoothDeviceStatus") BluetoothDeviceStatus bluetoothDeviceStatus) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);
		this.resourcePath = resourcePath;
		this.userId = userId;
		this.obuId = obuId;
		this.bluetoothDeviceStatus = bluetoothDeviceStatus;
	}

	@Override
	protected String getLogTag() {
		return SetBluetoothStatusRestMethod.class.getSimpleName();
	}

	@Override
	protected BluetoothDeviceStatus parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, BluetoothDeviceStatus.class);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		// Gson writes the status as JSON, and getBytes then encodes that text with the platform
		// default charset.
		final String jsonData = new Gson().toJson(this.bluetoothDeviceStatus, BluetoothDeviceStatus.class);
		return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(jsonData.getBytes()).build();
	}

	@Override
	protected URI buildURI() {
		// Only userId and obuId are substituted, each in every occurrence. For example,
		// "/users/{userId}/obus/{obuId}/bluetooth" with "u1" and "o2" gives
		// "/users/u1/obus/o2/bluetooth". A null id makes replace throw NullPointerException.
		String pathWithUserId           = this.resourcePath.replace("{userId}", this.userId);
		return URI.create(pathWithUserId.replace("{obuId}",this.obuId));
	}
}
