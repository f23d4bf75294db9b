/*
 * Declares the user session contract: starting, updating, and ending or expiring a session, plus
 * queries for its validity, user and token.
 */
package com.jalvono.delphi.obu.domain.interactor.session;

public interface SessionManager {

    void startSession(long userId, String userGuid, String token);

    void endSession();

    void expireSession();

    void updateSession(String token);

    boolean isSessionValid();
    boolean isSessionStarted();
    Long getSessionUserId();
    String getSessionUserGuid();
    String getSessionToken();
}
