/*
 * Holds one polling-request reply as final public fields; Gson fills userId and vehicleId from the
 * JSON keys "userID" and "vehicleID".
 */
package com.jalvono.delphi.obu.domain.model.poll;

import com.google.gson.annotations.SerializedName;
import com.jalvono.delphi.obu.data.rest.Resource;

public class PollingRequestResponse implements Resource {
	public final String errorMessage;
	public final String errorCode;
	public final String requestContinuationToken;
	public final String requestStatus;
	public final String requestType;
	@SerializedName("userID")
	public final int userId;
	@SerializedName("vehicleID")
	public final int vehicleId;

	/**
	 * Sets every field to an empty string or zero, so any field absent from the parsed reply keeps
	 * that default rather than null.
	 */
	public PollingRequestResponse() {
		this.errorMessage = "";
		this.errorCode = "";
		this.requestContinuationToken = "";
		this.requestStatus = "";
		this.requestType = "";
		this.userId = 0;
		this.vehicleId = 0;
	}
}
