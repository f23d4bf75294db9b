/*
 * Shows the user's profile settings in a web view rendered from a Velocity template, and keeps the
 * page filled with data. Each time the page finishes loading, it restarts a cursor loader on the
 * local profile table and starts two requests: one for profile info and one for supported locales.
 * The request IDs are kept in fields so that callbacks can tell them apart. Loader rows and the
 * locale list reach the page through named JavaScript functions, with values JSON-encoded by Gson.
 * A non-cancellable progress dialog covers the requests. The request listener is added in onResume
 * and removed in onPause. The page calls back through a JavaScript bridge that opens one edit
 * screen per setting.
 */
package com.jalvono.delphi.obu.ui.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.model.localization.LocaleCode;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonSettingsParam;
import com.jalvono.delphi.obu.util.ResourceUtil;

import java.util.List;
import java.util.Map;

public class UserProfileSettingsFragment
        extends AbstractVelocityWebviewFragment<UserProfileSettingsFragment>
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Default used when a saved bundle holds no request ID.
     */
    private static final int NO_REQUEST_ID = -1;
    private static final String KEY_REQUEST_ID_EMAIL_ADDRESS = "REQUEST_ID_EMAIL_ADDRESS";
    private static final String KEY_REQUEST_ID_SUPPORTED_LOCALES = "REQUEST_ID_SUPPORTED_LOCALES";
    private static final int LOADER_USER_PROFILE_INFO = 1;
    @Inject
    private DelphiRequestHelper requestHelper;
    /**
     * ID of the profile info request started after page load. Callbacks compare against it to
     * decide on the error toast, and onResume uses it to decide whether the dialog shows.
     */
    public int emailAddressRequestId;
    /**
     * ID of the supported locales request; only its success fills localeCodes.
     */
    public int supportedLocalesRequestId;
    private String userId;
    @Inject
    private UserConfigurationManager userConfigurationManager;

    /**
     * Locales from the last successful locales request. It stays null until then, so locale names
     * resolve to "" and the notification language screen is handed null.
     */
    private List<LocaleCode> localeCodes;

    public UserProfileSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the IDs after recreation so that callbacks and onResume still match
            // requests started before it.
            emailAddressRequestId = savedInstanceState.getInt(KEY_REQUEST_ID_EMAIL_ADDRESS, NO_REQUEST_ID);
            supportedLocalesRequestId = savedInstanceState.getInt(KEY_REQUEST_ID_SUPPORTED_LOCALES, NO_REQUEST_ID);
        }

        try {
            // The user id comes from the host activity, so the fragment must be hosted by
            // UserProfileSettingsActivity; any other host makes this cast throw
            // ClassCastException.
            userId = ((UserProfileSettingsActivity) getActivity()).getAuthenticatedUserId();
        } catch (NumberFormatException e) {
            throw new IllegalStateException("Please provide a valid userId");
        }

        // generate template texts for web views
        super.generateVelocityTemplate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops request callbacks reaching this fragment while it is paused. onResume registers it
        // again, so the two must stay paired.
        requestHelper.removeOnRequestFinishedListener(getRequestManager());

    }

    @Override
    public void onResume() {
        super.onResume();
        requestHelper.addOnRequestFinishedListener(getRequestManager());
        // Only the profile request decides the dialog here. For example, if that request ended
        // while the fragment was paused, the dialog is hidden even if the locales request is still
        // running.
        boolean active = requestHelper.isRequestInProgress(emailAddressRequestId);
        showProgressDialog(active);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // store request IDs in bundle so progress dialogs are updated after orientation change
        outState.putInt(KEY_REQUEST_ID_EMAIL_ADDRESS, emailAddressRequestId);
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle payload) {

        // A locales result stores the list and pushes the current locale's name at once, because
        // the loader may already have pushed an empty name.
        if (requestId == supportedLocalesRequestId) {
            localeCodes = payload.getParcelableArrayList("com.jalvono.delphi.obu.extra.localeCodes");
            pushNotificationLocale();
        }

        // Hides the dialog only when the helper reports neither tracked request in progress.
        // Whichever request finishes last therefore closes it.
        if (!requestHelper.isRequestInProgress(emailAddressRequestId) && !requestHelper.isRequestInProgress(supportedLocalesRequestId)) {
            showProgressDialog(false);
        }
    }

    /**
     * Reads the stored notification locale code, maps it to a display name through localeCodes,
     * and sends it to the page's setNotificationLocale. It is called both from the locales
     * callback and from the loader, since either can finish first.
     */
    private void pushNotificationLocale() {
        String localeCode = userConfigurationManager.getNotificationLocale();
        pushDataToWebView("setNotificationLocale", new Gson().toJson(getSelectedLocaleName(localeCode), String.class));
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle payload) {
        // A failed profile request shows its status message as a short toast when one exists, then
        // hides the dialog. A failed locales request only hides the dialog once nothing is still
        // running.
        if (requestId == emailAddressRequestId) {
            String errorMessage = RequestHelperUtil.getStatusMsg(payload);
            if (!TextUtils.isEmpty(errorMessage)) {
                showToast(errorMessage, Toast.LENGTH_SHORT);
            }
            showProgressDialog(false);
        }
        if (!requestHelper.isRequestInProgress(emailAddressRequestId) && !requestHelper.isRequestInProgress(supportedLocalesRequestId)) {
            showProgressDialog(false);
        }
    }

    @Override
    protected void webViewOnPageFinished() {
        // Runs on every page load. It restarts the loader, starts both requests again and
        // overwrites the stored IDs, so results of earlier requests no longer match.
        super.webViewOnPageFinished();

        // load user info
        getLoaderManager().restartLoader(LOADER_USER_PROFILE_INFO, null, this);
        emailAddressRequestId = requestHelper.getUserProfileInfo(userId);

        supportedLocalesRequestId = requestHelper.getSupportedLocales();

        showProgressDialog(true);
    }

    @Override
    public String getLogTag() {
        return UserProfileSettingsFragment.class.getSimpleName();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        if (context == null) {
            return null;
        }

        CursorLoader cursorLoader = new CursorLoader(context);
        switch (id) {
            case LOADER_USER_PROFILE_INFO:
                // profile info
                cursorLoader.setUri(DelphiObuContent.UserProfileInfoContent.CONTENT_URI);
                cursorLoader.setProjection(DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION);
                cursorLoader.setSelection("userId = ?");
                cursorLoader.setSelectionArgs(new String[]{String.valueOf(userId)});

                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // user profile info
        if (loader.getId() == LOADER_USER_PROFILE_INFO) {
            String emailAddress = null;
            String name;
            if (cursor != null && cursor.moveToFirst()) {
                emailAddress = DelphiObuContent.UserProfileInfoContent.getUserEmailAddress(cursor);
                name = DelphiObuContent.UserProfileInfoContent.getUserProfileName(cursor);
                pushDataToWebView("setEmailAddress", new Gson().toJson(emailAddress, String.class));
                pushDataToWebView("setUserName", new Gson().toJson(name, String.class));
                // push measurement system info in case it changed
                String measurementSystem = ResourceUtil.getStringResourceByName(getActivity().getApplicationContext(),
                        "obu__common_" + userConfigurationManager.getMeasurementSystemType().toString().toLowerCase());

                pushDataToWebView("setMeasurementSystem", new Gson().toJson(measurementSystem,
                        String.class));
                pushNotificationLocale();
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    /**
     * Shows or hides the shared non-cancellable dialog with the please-wait title and the
     * updating-info message.
     */
    private void showProgressDialog(boolean active) {
        super.showNonCancellableProgressDialog(active,
                R.string.obu__common_pleaseWait,
                R.string.obu__dialog_common_updatingInfo);
    }

    @Override
    protected String getTemplateFilename() {
        return "user_settings_template.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "settings.css";
    }

    /**
     * Supplies no Velocity objects for the template.
     */
    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        // nothing to do
        return null;
    }

    @Override
    public BaseJSInterface<UserProfileSettingsFragment> getJSInterface() {
        return new UserProfileSettingsJSInterface(this);
    }

    /**
     * Bridge exposed to the page's JavaScript. Its methods run on a thread owned by the web view,
     * not on the main thread.
     */
    private class UserProfileSettingsJSInterface extends BaseJSInterface<UserProfileSettingsFragment> {

        public UserProfileSettingsJSInterface(UserProfileSettingsFragment tabsFragment) {
            super(tabsFragment);
        }

        @JavascriptInterface
        public void changeSetting(String data){
            // Parses the page's JSON into JsonSettingsParam and matches its setting name
            // case-insensitively; an unknown name does nothing.
            JsonSettingsParam jp = new Gson().fromJson(data, JsonSettingsParam.class);
            if (jp.setting.equalsIgnoreCase("userInfoEmailChange")) {
                EditEmailAddressActivity.startActivity(UserProfileSettingsFragment.this.getActivity());
            } else if (jp.setting.equalsIgnoreCase("usernameChange")) {
                EditUsernameActivity.startActivity(UserProfileSettingsFragment.this.getActivity());
            } else if (jp.setting.equalsIgnoreCase("passwordChange")) {
                EditPasswordActivity.startActivity(UserProfileSettingsFragment.this.getActivity());
            } else if (jp.setting.equalsIgnoreCase("measurementSystemChange")) {
                MeasurementSettingsActivity.startActivity(UserProfileSettingsFragment.this.getActivity());
            } else if (jp.setting.equalsIgnoreCase("notificationLanguageChange")) {
                // Passes the current localeCodes, which are null until the locales request has
                // succeeded.
                NotificationLocaleSettingActivity.startActivity(UserProfileSettingsFragment.this.getActivity(),
                        localeCodes);
            }
        }
    }

    /**
     * Scans every entry and keeps the last one whose code matches, ignoring case, so "en" matches
     * an entry coded "EN". It returns "" when the list is null or nothing matches.
     */
    private String getSelectedLocaleName(final String localeCode) {
        String notificationLocaleName = "";
        if (localeCodes != null) {
            for (LocaleCode localeExtra : localeCodes) {
                if (localeCode.equalsIgnoreCase(localeExtra.getCode())) {
                    notificationLocaleName = localeExtra.getName();
                }
            }
        }
        return notificationLocaleName;
    }

}
