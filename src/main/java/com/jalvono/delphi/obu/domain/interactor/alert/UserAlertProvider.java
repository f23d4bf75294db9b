/*
 * Contract for watching one user's cached alerts: choose the user, then observe each refreshed
 * list.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import com.jalvono.delphi.obu.domain.model.alert.UserAlert;

import java.util.List;

import rx.Observable;

public interface UserAlertProvider {

    void monitor(final String userId);
    Observable<List<UserAlert>> getAlertsUpdates();
}
