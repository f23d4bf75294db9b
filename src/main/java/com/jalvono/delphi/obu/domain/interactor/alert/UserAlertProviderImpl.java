/*
 * Publishes one selected user's cached alerts as an observable list. A content observer registered
 * at construction on the user alert content URI and its descendants fires on each change. monitor
 * sets the user and forces one such change. Each change queries the store on a new thread. Back on
 * the main thread, it copies the rows into one shared list and pushes that list to a behavior
 * subject, which replays the latest list to new subscribers.
 */
package com.jalvono.delphi.obu.domain.interactor.alert;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.db.alert.UserAlertsDBAccesser;
import com.jalvono.delphi.obu.domain.model.alert.UserAlert;
import com.jalvono.delphi.obu.util.roboguice.inject.MainHandler;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class UserAlertProviderImpl implements UserAlertProvider {

    UserAlertsDBAccesser userAlertsDBAccesser;
    ContentObserver observer;
    ContentResolver contentResolver;
    Context context;
    private String selectedUserId;
    BehaviorSubject<List<UserAlert>> userAlertsSubject;
    /**
     * A single list instance is reused for every emission. It is cleared and refilled each time,
     * so subscribers always hold the same reference.
     */
    List<UserAlert> userAlerts = new ArrayList<>();

    @Inject
    public UserAlertProviderImpl(UserAlertsDBAccesser userAlertsDBAccesser,
                                 ContentResolver contentResolver,
                                 Context context, @MainHandler Handler handler) {
        this.userAlertsDBAccesser = userAlertsDBAccesser;
        this.contentResolver = contentResolver;
        this.context = context;
        // Seeded with the empty shared list, so a subscriber that arrives before any monitor call
        // receives an empty list immediately.
        userAlertsSubject = BehaviorSubject.create(userAlerts);
        observer = new ContentObserver(handler) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Ln.d("cached user messages changed");
                updateAndNotify();
            }
        };
        registerContentObserver();
    }

    public void monitor(final String selectedUserId) {
        this.selectedUserId = selectedUserId;
        // dispatchChange posts onChange to the main handler, so the reload runs through the same
        // path as a real content change. Calling monitor again with the same user still triggers a
        // reload.
        observer.dispatchChange(true);
    }

    public Observable<List<UserAlert>> getAlertsUpdates() {
        return userAlertsSubject.asObservable();
    }

    private void registerContentObserver() {
        contentResolver.registerContentObserver(DelphiObuContent.UserAlertContent.CONTENT_URI, true, observer);
    }

    private void updateAndNotify() {
        // Changes that arrive before monitor has set a user are ignored.
        if (selectedUserId != null) {
            getAlerts(selectedUserId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<UserAlert>>() {
                        @Override
                        public void call(List<UserAlert> userAlerts) {
                            // Runs on the main thread, the same thread that receives observer
                            // callbacks, so the clear-and-refill of the shared list happens there.
                            UserAlertProviderImpl.this.userAlerts.clear();
                            UserAlertProviderImpl.this.userAlerts.addAll(userAlerts);
                            userAlertsSubject.onNext(UserAlertProviderImpl.this.userAlerts);
                        }
                    });
        }
    }

    private Observable<List<UserAlert>> getAlerts(final String userId) {
        return Observable.create(new Observable.OnSubscribe<List<UserAlert>>() {
            @Override
            public void call(Subscriber<? super List<UserAlert>> subscriber) {
                // Checking before and after the blocking query skips the read, and then the
                // emission, when the subscriber has already unsubscribed.
                if (!subscriber.isUnsubscribed()) {
                    List<UserAlert> userAlerts = userAlertsDBAccesser.queryUserMessages(selectedUserId);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(userAlerts);
                        subscriber.onCompleted();
                    }
                }
            }
        });
    }
}
