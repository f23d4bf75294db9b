/*
 * Parses a message on a user channel as a JSON array of UserAlert with Gson and stores the result
 * through addOrUpdate under the current session's user id. The channel name is kept as userGuid.
 * Messages that are null are logged and skipped. The work runs synchronously on the caller's
 * thread.
 */
package com.jalvono.delphi.obu.domain.interactor.notification;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesser;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.alert.UserAlert;
import com.jalvono.delphi.obu.util.roboguice.provider.DateProvider;

import java.util.Arrays;
import java.util.List;

import roboguice.util.Ln;

public class UserAlertsPubNubProcessor implements PubNubProcessor  {

	private final UserAlertsDBAccesser dbWriter;
	private final SessionManager sessionManager;
	private final SharedPreferences sharedPreferences;
	private final DateProvider dateProvider;

	private String userGuid;

	@Inject
	UserAlertsPubNubProcessor(UserAlertsDBAccesser userAlertsDBAccesser, SessionManager sessionManager,
							  SharedPreferences sharedPreferences, DateProvider dateProvider) {
		this.dbWriter = userAlertsDBAccesser;
		this.sessionManager = sessionManager;
		this.sharedPreferences = sharedPreferences;
		this.dateProvider = dateProvider;
	}

	@Override
    public void process(String channel, Object rawMsg) {
    	Ln.d("process(userGuid:%s, rawMsg:%s)", channel, (rawMsg != null ? rawMsg.toString() : null));
		userGuid = channel;
		if (rawMsg != null) {
			// The alerts are stored under the session user id, not the channel value; a
			// JsonSyntaxException from Gson is not caught here and propagates out of process.
			dbWriter.addOrUpdate(sessionManager.getSessionUserId(), getUserAlerts(rawMsg));
		}
    }

	private List<UserAlert> getUserAlerts(Object rawMsg) {
		Ln.d("getUserAlerts(rawMsg)");
		// The message's string form must be a JSON array: "[]" gives an empty list, while a single
		// JSON object fails to parse.
		UserAlert[] userAlerts = new Gson().fromJson(rawMsg.toString(), UserAlert[].class);
		// Arrays.asList returns a fixed-size list backed by the array, so the writer cannot add or
		// remove entries.
		List<UserAlert> result = Arrays.asList(userAlerts);
		return result;
	}

}
