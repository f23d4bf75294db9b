/*
 * Updates the authorization data of one device paired to an OBU with a PUT, sending the
 * ExtendedPairedDevice as JSON and mapping the reply into the same type. The device object is the
 * only assisted argument: its getters supply the user, OBU and device ids for the URI, and the
 * whole object is the body. The path template comes from the
 * PairedDeviceAuthorizationOrUnpairResourcePath binding.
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
import com.jalvono.delphi.obu.domain.model.settings.ExtendedPairedDevice;

import java.net.URI;

/**
 * Sends command to update paired-device authorization data to the Cloud service
 */
public class PairedDeviceAuthorizationRestMethod extends DelphiRestMethod<ExtendedPairedDevice> {

	private final String resourcePath;
	/**
	 * Serves as both address and payload, so its ids must be set before buildURI runs.
	 */
	private final ExtendedPairedDevice extendedPairedDevice;

	@Inject
	PairedDeviceAuthorizationRestMethod(RestClient restClient, SessionManager sessionManager,
			HeaderConfigurator headerConfigutator,
			ServerErrorHelper serverErrorHelper,
			UserConfigurationManager userConfigurationManager,
			@Named("PairedDeviceAuthorizationOrUnpairResourcePath")
			String resourcePath,
			@Assisted("extendedPairedDevice")
			ExtendedPairedDevice extendedPairedDevice) {
		super(restClient, sessionManager, headerConfigutator, serverErrorHelper, userConfigurationManager);

		this.resourcePath = resourcePath;
		this.extendedPairedDevice = extendedPairedDevice;
	}

	@Override
	protected String getLogTag() {
		return PairedDeviceAuthorizationRestMethod.class.getSimpleName();
	}

	@Override
	protected ExtendedPairedDevice parseResponseBody(String responseBody) {
		return new Gson().fromJson(responseBody, ExtendedPairedDevice.class);
	}

	@Override
	protected Request buildRequest(URI requestUri) {
		// Serialized at call time, so the object's current state is sent; getBytes uses the
		// platform default charset.
		String jsonData = new Gson().toJson(extendedPairedDevice, ExtendedPairedDevice.class);
		return new Request.Builder(requestUri).method(RestClient.Method.PUT).body(jsonData.getBytes()).build();
	}

	@Override
	protected URI buildURI() {
		// Three chained replacements: with user 42, OBU 7 and device 9,
		// /users/{userId}/obus/{obuId}/devices/{deviceId} becomes /users/42/obus/7/devices/9. Only
		// the device id goes through String.valueOf, so getUserId and getObuId must not return
		// null or replace throws NullPointerException.
		return URI.create(resourcePath.replace("{userId}", extendedPairedDevice.getUserId()).replace("{obuId}",
				extendedPairedDevice.getObuId()).replace("{deviceId}",
				String.valueOf(extendedPairedDevice.getDeviceId())));
	}
}
