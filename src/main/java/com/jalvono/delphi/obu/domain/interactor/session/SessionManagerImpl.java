/*
 * Keeps the user's session in SessionPersistance and tracks whether it has started in an in-memory
 * flag, which is seeded from persistence after injection. Starting a session writes the user id,
 * guid and token, while updating replaces only the token. Ending and expiring share one teardown
 * that clears persistence and cancels snapshots in progress. Each then opens the login screen in
 * its own way.
 */
package com.jalvono.delphi.obu.domain.interactor.session;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.data.preference.session.SessionPersistance;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.util.SnapshotStatusUtil;
import com.jalvono.delphi.obu.util.roboguice.inject.PostInjection;

@Singleton
public class SessionManagerImpl implements SessionManager {
    /**
     * Held in memory, unlike isSessionValid, which asks persistence on each call.
     */
    private boolean isSessionStarted;
    private Context context;
    private SessionPersistance sessionPersistance;

    @Inject
    SessionManagerImpl(Context context, SessionPersistance sessionPersistance) {
        // A singleton keeps this reference for the app's lifetime, so it holds the application
        // context rather than the injected one.
        this.context = context.getApplicationContext();
        this.sessionPersistance = sessionPersistance;
    }

    @PostInjection
    public void init() {
        // Runs after injection so that a session persisted in an earlier run counts as started.
        isSessionStarted = sessionPersistance.isValid();
    }

    public void startSession(long userId, String userGuid, String token) {
        sessionPersistance.setUserId(userId);
        sessionPersistance.setUserGuid(userGuid);
        sessionPersistance.setToken(token);
        isSessionStarted = true;
    }

    public void endSession() {
        stopSession();
        LoginActivity.startActivityClearingSession(context);
    }

    public void expireSession() {
        stopSession();
        LoginActivity.startActivityForExpiredSession(context);
    }

    public void updateSession(String token) {
        sessionPersistance.setToken(token);
    }

    public boolean isSessionValid() {
        return sessionPersistance.isValid();
    }

    public boolean isSessionStarted() {
        return isSessionStarted;
    }

    public Long getSessionUserId() {
        return sessionPersistance.getUserId();
    }

    public String getSessionUserGuid() {
        return sessionPersistance.getUserGuid();
    }

    public String getSessionToken() {
        return sessionPersistance.getToken();
    }

    /**
     * The state is cleared before either caller opens the login screen.
     */
    private void stopSession() {
        isSessionStarted = false;
        sessionPersistance.clear();
        SnapshotStatusUtil.cancelAllSnapshotsInProgress(context.getContentResolver());
    }
}
