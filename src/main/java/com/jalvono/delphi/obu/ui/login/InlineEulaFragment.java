/*
 * Shows the terms-of-use and privacy-statement pages, whose URLs come from external configuration,
 * in two web views and holds back acceptance until the checkbox is ticked. One
 * LoadSuccessVerifierWebViewClient serves both views and reports through a callback that hides the
 * progress dialog and then enables the checkbox or offers a retry dialog. Ticking the checkbox
 * enables the accept button, and accepting sends a profile update with eulaAgreed set. The request
 * callbacks act only on the stored request id, either moving on to
 * FirstTimeCredentialUpdaterActivity or showing an error. Declining shows progress and calls
 * logout.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationKey;
import com.jalvono.delphi.obu.data.preference.configuration.ExternalConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.model.settings.UserProfileInfo;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.ProcessOnRequestFinishedCallbacks;
import com.jalvono.delphi.obu.ui.widget.DelphiButton;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.analytics.Tracker;
import com.jalvono.delphi.obu.util.analytics.model.AppView;
import com.jalvono.delphi.obu.util.ui.LoadSuccessVerifierWebViewClient;
import com.jalvono.delphi.obu.util.ui.UrlLoadResultCallback;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * Loads the EULA pages into web views and takes care of displaying a spinner or a something went wrong message.
 */
public class InlineEulaFragment extends DelphiRoboFragment implements ProcessOnRequestFinishedCallbacks {

    @Inject
    private Tracker tracker;

    @Inject
    SessionManager sessionManager;

    @Inject
    private DelphiRequestHelper requestHelper;

    DelphiButton doAccept;

    DelphiButton doDecline;

    CheckBox indicateReadEula;

    /**
     * Id returned by setUserProfileInfo in accept(); both request callbacks compare against it so
     * results of other requests are ignored. It is saved and restored under
     * "REQUEST_ID_USER_INFO", with -1 when the key is absent.
     */
    private int userInfoRequestId;

    /**
     * Accept button's own background colour, read in onCreateView before disableAcceptButton
     * overwrites it, so enableAcceptButton can restore it.
     */
    private int themedButtonBackgroundColor;

    @Inject
    private ExternalConfigurationManager externalConfigurationManager;

    WebView firstEulaContentElement;
    WebView secondEulaContentElement;

    /**
     * Neither load flag is assigned in this class, so both stay null and are only used as the
     * initial map values.
     */
    private Boolean firstEulaContentPageLoadSucceeded = null;

    private Boolean secondEulaContentPageLoadSucceeded = null;

    LoadSuccessVerifierWebViewClient loadSuccessVerifierWebViewClient;

    /**
     * Each key pairs a page URL with the web view that shows it, so the same URL in two views
     * still gives two entries; the map is handed to the verifier client.
     */
    private HashMap<Pair<String, WebView>, Boolean> urlViewAndLoadStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreate runs before onCreateView, which fills the map.
        urlViewAndLoadStatus = new HashMap<Pair<String, WebView>, Boolean>();
        if (savedInstanceState != null) {
            // Restoring the id lets a result that arrives after recreation still match in the
            // callbacks.
            userInfoRequestId = savedInstanceState.getInt("REQUEST_ID_USER_INFO", -1);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("REQUEST_ID_USER_INFO", userInfoRequestId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so the listener is attached only while
        // the fragment is resumed.
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        tracker.send(new AppView("EULA Screen"));
    }

    @Override
    public void onPause() {
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
        super.onPause();
    }

    @Override
    public void onRequestSuccessful(final int requestId, final int resultCode, final Bundle payload) {
        if (requestId == userInfoRequestId) {
            showProgressDialog(false, R.string.obu__dialog_common_success);
            // The cast needs the fragment to be hosted by EulaActivity, otherwise it throws
            // ClassCastException; openTo is passed on unchanged.
            String openTo = ((EulaActivity) getActivity()).openTo;
            FirstTimeCredentialUpdaterActivity.startActivity(getActivity(), openTo);
            // Finishing removes the EULA screen so back navigation does not return to it.
            getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed(final int requestId, final int resultCode, final Bundle payload) {
        if (requestId == userInfoRequestId) {
            showProgressDialog(false, R.string.obu__dialog_login_eula_fail);
            // The server's status message is preferred; the generic failure string is used only
            // when it is empty or missing.
            String message = RequestHelperUtil.getStatusMsg(payload);
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.obu__dialog_login_eula_fail);
            }
            if (!TextUtils.isEmpty(message)) {
                super.showDialog(AlertDialogFragment.builder(getActivity())
                        .title(R.string.obu__dialog_common_errorWhileChangingUserProfile)
                        .message(message)
                        .positive(R.string.obu__common_ok, null)
                        .cancellable(false, null)
                        .build(), "ALERT_DIALOG");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.login_eula_fragment, container, false);
        doAccept = (DelphiButton) layout.findViewById(R.id.login_eula_fragment_accept);
        // The cast needs the button background to be a ColorDrawable, otherwise it throws
        // ClassCastException.
        themedButtonBackgroundColor = ((ColorDrawable) doAccept.getBackground()).getColor();
        // Accept starts disabled whatever the checkbox state, because setChecked(false) below
        // calls the listener only if the state actually changes.
        disableAcceptButton();
        doAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });

        doDecline = (DelphiButton) layout.findViewById(R.id.login_eula_fragment_decline);
        doDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notAccept();
            }
        });

        indicateReadEula = (CheckBox) layout.findViewById(R.id.login_eula_fragment_indicate_read);
        indicateReadEula.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean newCheckedState) {
                if (newCheckedState) {
                    enableAcceptButton();
                } else {
                    disableAcceptButton();
                }
            }
        });

        indicateReadEula.setChecked(false);

        firstEulaContentElement = (WebView) layout.findViewById(R.id.login_eula_fragment_first_eula_content_element);
        secondEulaContentElement = (WebView) layout.findViewById(R.id.login_eula_fragment_second_eula_content_element);

        String termsOfUseUrl = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.TermsOfUse);
        String privacyStatementUrl = externalConfigurationManager.retrieveConfigurationValue(ExternalConfigurationKey.PrivacyStatement);

        // Both values are still null here, since the two load flags are never set.
        urlViewAndLoadStatus.put(new Pair<String, WebView>(termsOfUseUrl, firstEulaContentElement), firstEulaContentPageLoadSucceeded);
        urlViewAndLoadStatus.put(new Pair<String, WebView>(privacyStatementUrl, secondEulaContentElement), secondEulaContentPageLoadSucceeded);

        loadSuccessVerifierWebViewClient = new LoadSuccessVerifierWebViewClient(urlViewAndLoadStatus, new UrlLoadResultCallback() {
            @Override
            public void loagPagesSucceeded() {
                showProgressDialog(false, R.string.obu__common_loading);
                // The checkbox is enabled only once the loads succeed.
                InlineEulaFragment.this.indicateReadEula.setEnabled(true);
            }

            @Override
            public void loadPagesFailed() {
                showProgressDialog(false, R.string.obu__common_loading);

                AlertDialogFragment.builder(getActivity())
                        .message(R.string.obu__error_connectionError)
                        .negative(R.string.obu__common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                //nothing to do.
                            }
                        })
                        .positive(R.string.obu__common_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                // Retry reuses the same client and map, so both pages are
                                // requested again.
                                loadSuccessVerifierWebViewClient.loadUrls();
                            }
                        })
                        .build().show(getFragmentManager(), "");

                // Disabling the checkbox keeps it from being ticked while the pages are not shown.
                InlineEulaFragment.this.indicateReadEula.setEnabled(false);
            }
        });

        // Both views share one client so it can report on both map entries together.
        firstEulaContentElement.setWebViewClient(loadSuccessVerifierWebViewClient);
        secondEulaContentElement.setWebViewClient(loadSuccessVerifierWebViewClient);

        // The progress dialog is shown before loading starts; both callbacks above hide it.
        showProgressDialog(true, R.string.obu__common_loading);
        loadSuccessVerifierWebViewClient.loadUrls();

        return layout;
    }

    /**
     * Shows a saving dialog, then sends a profile update with only eulaAgreed set for the session
     * user and stores the returned id for the callbacks.
     */
    public void accept() {
        showProgressDialog(true, R.string.obu__dialog_common_saving);
        UserProfileInfo userProfileInfo = new UserProfileInfo();
        userProfileInfo.eulaAgreed = true;
        Long userId = sessionManager.getSessionUserId();
        userInfoRequestId = requestHelper.setUserProfileInfo(String.valueOf(userId), userProfileInfo);
    }

    /**
     * No request id is kept here, so the logout result is not matched by this fragment's
     * callbacks, which check only userInfoRequestId.
     */
    public void notAccept() {

        showProgressDialog(true, R.string.obu__common_pleaseWait);

        requestHelper.logout();
    }

    /**
     * Both the enabled state and the colour change, so the button looks disabled as well as being
     * inert.
     */
    private void disableAcceptButton() {
        doAccept.setEnabled(false);
        doAccept.setBackgroundColor(getResources().getColor(R.color.obu__hide_show_primary_color_disable));
    }

    private void enableAcceptButton() {
        doAccept.setEnabled(true);
        doAccept.setBackgroundColor(themedButtonBackgroundColor);
    }

    /**
     * The title is always the please-wait string; only the subtext varies per call.
     */
    public void showProgressDialog(boolean showprogress, int subTextMsgId) {
        super.showNonCancellableProgressDialog(showprogress, R.string.obu__common_pleaseWait, subTextMsgId);
    }
}
