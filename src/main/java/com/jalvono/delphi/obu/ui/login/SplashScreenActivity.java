/*
 * Shows a fading logo and progress bar, then either refreshes the signed-in user's data or goes
 * straight to LoginActivity. When the fade-in ends both views become visible and, after 850 ms,
 * four requests for user info, profile, configuration and default dealer are sent if a session
 * exists and the device is online. Each successful result is matched to its stored request id and
 * sets a flag; once all four flags are set the activity moves on, while any failure ends the
 * session and moves on at once. Request ids survive recreation through the saved instance state.
 */
package com.jalvono.delphi.obu.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiActivity;

import roboguice.inject.InjectResource;

public class SplashScreenActivity extends DelphiActivity implements Animation.AnimationListener {

    @Inject
    SessionManager sessionManager;

    @Inject
    private DelphiRequestHelper requestHelper;

    @InjectResource(R.anim.splash_logo_fade_in)
    private Animation fadeIn;

    private View splashLogoView;
    private View progressBar;
    /**
     * Ids of the pending requests; each is reset to -1 once that request has succeeded.
     */
    private int userInfoRequestId;
    private int userProfileRequestId;
    private int userConfigRequestId;
    private int getDefaultDealerRequestId;
    /**
     * Completion flags; the next activity starts only when all four are true.
     */
    private boolean userInfoRequestComplete;
    private boolean userProfileRequestComplete;
    private boolean userConfigRequestComplete;
    private boolean getDefaultDealerRequestComplete;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_splash_screen);

        splashLogoView =  findViewById(R.id.obu__splash_logo);
        // Both views start invisible and appear only through the animation until onAnimationEnd
        // makes them visible.
        splashLogoView.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);

        fadeIn.setAnimationListener(this);
        splashLogoView.setAnimation(fadeIn);
        progressBar.setAnimation(fadeIn);

        progressBar.startAnimation(fadeIn);
        splashLogoView.startAnimation(fadeIn);

        // -1 is used for any id that was not saved.
        if (savedInstanceState != null) {
            userInfoRequestId = savedInstanceState.getInt("userInfoRequestId", -1);
            userProfileRequestId = savedInstanceState.getInt("userProfileRequestId", -1);
            userConfigRequestId = savedInstanceState.getInt("userConfigRequestId", -1);
            getDefaultDealerRequestId = savedInstanceState.getInt("getDefaultDealerRequestId;", -1);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Released only here, so results that arrive while the app is in the background still
        // move the splash screen on.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("userInfoRequestId", userInfoRequestId);
        outState.putInt("userProfileRequestId", userProfileRequestId);
        outState.putInt("userConfigRequestId", userConfigRequestId);
        outState.putInt("getDefaultDealerRequestId;", getDefaultDealerRequestId);

    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {
        // An id from an unrelated request matches no branch and only re-runs the all-complete
        // check.
        if (requestId == userInfoRequestId) {
            userInfoRequestComplete = true;
            userInfoRequestId = -1;
        } else if (requestId == userProfileRequestId) {
            userProfileRequestComplete = true;
            userProfileRequestId = -1;
        } else if (requestId == userConfigRequestId) {
            userConfigRequestComplete = true;
            userConfigRequestId = -1;
        } else if (requestId == getDefaultDealerRequestId) {
            getDefaultDealerRequestComplete = true;
            getDefaultDealerRequestId = -1;
        }

        if (userInfoRequestComplete && userProfileRequestComplete && userConfigRequestComplete && getDefaultDealerRequestComplete) {
            startNextActivity();
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        // A failed request drops the session, so the next activity starts without one.
        sessionManager.endSession();
        startNextActivity();
    }


    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        splashLogoView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Waits 850 ms after the fade-in before sending requests or leaving.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                retrieveUserDataOrLogin();
            }
        }, 850);
    }

    private void retrieveUserDataOrLogin() {
        if (sessionManager.isSessionStarted() && isOnline()) {
            String userId = String.valueOf(sessionManager.getSessionUserId()); // get session user id
            // The listener is added before the requests are sent, so each of their results can be
            // delivered to this activity.
            requestHelper.addOnRequestFinishedListener(getRequestManager());

            userInfoRequestId = requestHelper.getUserInfo(userId);
            userProfileRequestId = requestHelper.getUserProfileInfo(userId);
            userConfigRequestId = requestHelper.getUserConfiguration(userId);
            getDefaultDealerRequestId = requestHelper.getDefaultDealer(userId);
        } else {
            startNextActivity();
        }
    }




    @Override
    public void onAnimationRepeat(Animation animation) {}


    private void startNextActivity() {
        // Copies any extras this activity was started with into the LoginActivity launch, then
        // finishes so the splash is not left on the back stack.
        final Bundle intentParams = new Bundle();
        if ((getIntent().getExtras() != null)) {
            intentParams.putAll(getIntent().getExtras());
        }
        LoginActivity.startActivity(getApplicationContext(), intentParams);
        finish();
    }

}
