/*
 * Sends a keyless ride command to the server and records its progress in the keyfob command table,
 * which is written three times: as pending before the request, with the HTTP status after it, and
 * with the final result at the end. When the send returns 200 with a request token, the method
 * polls on the same call until the outcome is known, and that polling result becomes the reported
 * result. A 500 response whose error extra contains the known error code makes the method refresh
 * the user info and the supported command list instead.
 */
package com.jalvono.delphi.obu.domain.interactor.keyfob;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriter;
import com.jalvono.delphi.obu.data.rest.DelphiRestMethodResult;
import com.jalvono.delphi.obu.data.rest.ErrorCode;
import com.jalvono.delphi.obu.data.rest.keyfob.SendKeyfobCommandRestMethod;
import com.jalvono.delphi.obu.data.rest.keyfob.SendKeyfobCommandRestMethodFactory;
import com.jalvono.delphi.obu.domain.interactor.poll.PollingRequestProcessorProvider;
import com.jalvono.delphi.obu.domain.model.keyfob.KeyfobCommandResponse;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.Processor;
import com.jalvono.delphi.obu.domain.request.RequestProcessorCallback;
import com.jalvono.delphi.obu.domain.request.ResultOnlyRequestProcessorCallback;

/**
 * Use case for triggering an action, such as unlocking the doors
 */
public class KeyfobCommandProcessor implements Processor {
	
	/**
	 * Asked for a polling processor through get() on each successful send, not held as one
	 * instance.
	 */
	private PollingRequestProcessorProvider pollingRequestProcessorProvider;
	private SendKeyfobCommandRestMethodFactory factory;
	private DelphiRequestHelper delphiRequestHelper;
	private KeyfobCommandDbWriter dbWriter;
	
    @Inject
    KeyfobCommandProcessor(PollingRequestProcessorProvider pollingRequestProcessorProvider,
									    		SendKeyfobCommandRestMethodFactory factory,
								    			DelphiRequestHelper delphiRequestHelper, 
								    			KeyfobCommandDbWriter dbWriter) {
		this.pollingRequestProcessorProvider = pollingRequestProcessorProvider;
    	this.factory = factory;
		this.delphiRequestHelper = delphiRequestHelper;
		this.dbWriter = dbWriter;
    }

	@Override
	public Bundle process(Bundle requestBundle, RequestProcessorCallback callback) {
		
		// retrieve params
		KeylessRideCommand keylessRideCommand = (KeylessRideCommand) requestBundle.get("com.jalvono.delphi.obu.extra.keylessRideCommand");
		String userId = requestBundle.getString("com.jalvono.delphi.obu.extra.userId");
		String vehicleId = requestBundle.getString("com.jalvono.delphi.obu.extra.vehicleId");
		String obuId = requestBundle.getString("com.jalvono.delphi.obu.extra.obuId");
		
		// mark the command as pending
		int pending = 1;
		int result = 0;
		// Saved before the network call so the stored command shows as pending (1) with result 0
		// while the request is in flight.
		this.dbWriter.save(userId, vehicleId, obuId, keylessRideCommand, pending, result, true);
		
		// execute request to send command
		SendKeyfobCommandRestMethod commandRestMethod = this.factory.create(userId, vehicleId, keylessRideCommand);
		DelphiRestMethodResult<KeyfobCommandResponse> commandResult = (DelphiRestMethodResult) commandRestMethod.execute();
		// Read only after execute, since the polling step needs this token to ask about the
		// command's outcome.
		String requestToken = commandRestMethod.getRequestToken();
		String resultMsg = commandResult.getStatusMsg();
		result = commandResult.getStatusCode();
		// From here the command counts as no longer pending, and the save below stores the HTTP
		// status as its result.
		pending = 0;
		
		// persists the result
		this.dbWriter.save(userId, vehicleId, obuId, keylessRideCommand, pending, result, true);
		
		// if we have a success, start the polling thread
		if ((result == 200)
				&& !TextUtils.isEmpty(requestToken)){
			
			// call the polling thread
			Bundle pollingBundle = this.startPollingProcessor(userId, vehicleId, requestToken);
			// The polling code overwrites the HTTP status, so a send that returned 200 is finally
			// stored and reported with whatever code the polling returns.
			result = pollingBundle.getInt("com.jalvono.android.extras.code");
			resultMsg = pollingBundle.getString("com.jalvono.android.extras.message");
		
		}
		// if this is a server error, and one of our known error codes, do something about it
		else if ((result == 500)
				&& (commandResult != null)
				&& (commandResult.getExtra() != null)
				&& (commandResult.getExtra().contains(ErrorCode.E_00004))){

			// refresh the user info and the supported commands
			this.delphiRequestHelper.getUserInfo(userId);
			// Reloads the supported commands after the server reported the known error, so later
			// command choices use the refreshed list.
			this.delphiRequestHelper.getKeyfobSupportedCommands(String.valueOf(userId), String.valueOf(vehicleId), String.valueOf(obuId));
			
		}
		
		// persists the result
		this.dbWriter.save(userId, vehicleId, obuId, keylessRideCommand, pending, result, true);
		
		// return result from send command
		if (resultMsg == null)
			resultMsg = "";
		// The bundle built by the callback is what this method returns, and a missing message is
		// sent as an empty string.
		return callback.send(result, resultMsg, null);
	}
	
	/**
	 * Runs the polling processor on the calling thread and returns its result bundle, which holds
	 * the code and message that process() reads back.
	 */
	private Bundle startPollingProcessor(String userId, String vehicleId, String requestToken) {
		// create the polling request
		ResultOnlyRequestProcessorCallback callback = new ResultOnlyRequestProcessorCallback();
		Bundle bundle = new Bundle();
		bundle.putString("com.jalvono.delphi.obu.extra.userId", userId);
		bundle.putString("com.jalvono.delphi.obu.extra.vehicleId", vehicleId);
		bundle.putString("com.jalvono.delphi.obu.extra.request.token", requestToken);
		bundle.putString("com.jalvono.delphi.obu.extra.requests.requestType", "RT_KEYFOB");

		// With 1500 and a timeout of 30000, the timeout spans twenty polling intervals.
		bundle.putInt("com.jalvono.delphi.obu.extra.polling.interval", 1500);

		// adjust the timeout
		bundle.putInt("com.jalvono.delphi.obu.extra.polling.timeout", 30000);
		// start polling without delay
		bundle.putInt("com.jalvono.delphi.obu.extra.polling.start.delay", 0);

		// call the polling thread
		return this.pollingRequestProcessorProvider.get().process(bundle, callback);
	}
}
