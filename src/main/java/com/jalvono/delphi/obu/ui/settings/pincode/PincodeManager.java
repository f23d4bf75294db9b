/*
 * Keeps the app's pincode lock state in the default shared preferences. The stored pincode is
 * keyed per session user, and pause times are recorded as activities go to the background. On
 * resume, a pause longer than the relock period sets the locked flag, and a locked, enabled
 * pincode launches the challenge screen. Each wrong entry raises a persisted attempt counter, and
 * reaching the maximum clears the pincode and logs the user out. All writes go through one shared
 * editor, applied through SharedPreferencesCompat.
 */
package com.jalvono.delphi.obu.ui.settings.pincode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.support.SharedPreferencesCompat;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.data.preference.configuration.ConfigUtil;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.login.ForgotPasswordActivity;
import com.jalvono.delphi.obu.ui.login.ForgotUsernameActivity;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;
import com.jalvono.delphi.obu.ui.settings.AboutActivity;

import roboguice.util.Ln;

@Singleton
public class PincodeManager {

    /**
     * Relock window in milliseconds (5000): a non-exempt activity paused for longer than this is
     * locked on resume.
     */
    private static final long PINCODE_RELOCK_PERIOD = 5*1000;

    private static final String KEY_PINCODE_VALUE = "PincodeManager.KEY_PINCODE_VALUE_";
    private static final String KEY_PAUSED_TIME = "PincodeManager.KEY_PAUSED_TIME";
    private static final String KEY_PINCODE_LOCKED = "PincodeManager.KEY_PINCODE_LOCKED";
    private static final String KEY_PINCODE_ATTEMPT_COUNT = "PincodeManager.KEY_PINCODE_ATTEMPT_COUNT";
    private static final String KEY_PINCODE_FORCED_LOGOUT = "PincodeManager.KEY_PINCODE_FORCED_LOGOUT";

    /**
     * Failed entries allowed before a forced logout; the warning toast starts at
     * PINCODE_WARNING_ATTEMPTS.
     */
    protected static final int PINCODE_MAX_ATTEMPTS = 5;
    private static final int PINCODE_WARNING_ATTEMPTS = 3;

    /**
     * Request codes passed to PincodeLockActivity to pick challenge, enable or disable mode.
     */
    public static final String CHALLENGE_PINCODE = "CHALLENGE_PINCODE";
    public static final String ENABLE_PINCODE = "ENABLE";
    public static final String DISABLE_PINCODE = "DISABLE";

    public static final String BUNDLE_KEY_PINCODE_RESPONSE = "PINCODE_RESPONSE";
    public static final String BUNDLE_KEY_PINCODE_ATTEMPTS_REMAINING = "PINCODE_ATTEMPTS_REMAINING";

    public static final int PINCODE_SUCCESS = 1;
    public static final int PINCODE_FAIL = 0;

    private final DelphiRequestHelper requestHelper;
    private String installationId;
    private Context context;

    private SharedPreferences sharedPrefs;

    /**
     * One editor is created in the constructor and reused for every put, remove and apply in this
     * class.
     */
    private SharedPreferences.Editor spEditor;

    private SessionManager sessionManager;

    @Inject
    PincodeManager(final Context context,
            final DelphiRequestHelper requestHelper,
            final SessionManager sessionManager,
            final AppConfigurationManager appConfigurationManager) {
        // Keeps the application context rather than the caller's, so this singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        this.requestHelper = requestHelper;
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.spEditor = sharedPrefs.edit();
        this.sessionManager = sessionManager;
        this.installationId = appConfigurationManager.getInstallationId();
    }

    /**
     * Exempt screens such as login and splash record no pause time, so going through them never
     * starts the relock timer.
     */
    public void onPause(final Activity activity) {
        if (!isActivityExemptFromPincodeLock(activity)){
            storeActivityPausedTime();
        }
    }

    /**
     * isLocked runs before the timestamp is cleared, so elapsed time is judged first. Pause at t
     * and resume at t+3000: 3000 > 5000 is false, so the timestamp is removed. Resume at t+8000:
     * the flag is set, the timestamp stays and the challenge is dispatched.
     */
    public void onResume(final Activity activity) {
        if (!isActivityExemptFromPincodeLock(activity)){
            if (!isLocked()){
                clearActivityBackgroundTime();
            }
            dispatchPincodeLock(activity);
        }
    }

    public void onSuccessfulLogin() {
        Ln.d("onSuccessfulLogin()");
        // Stores a pause time 5000 ms in the future, so a resume right after login sees a negative
        // elapsed time and does not lock.
        sharedPreferencesApply(PincodeManager.KEY_PAUSED_TIME, System.currentTimeMillis()+
                PincodeManager.PINCODE_RELOCK_PERIOD);
    }

    private void storeActivityPausedTime() {
        sharedPreferencesApply(PincodeManager.KEY_PAUSED_TIME, System.currentTimeMillis());
    }

    private void clearActivityBackgroundTime() {
        sharedPreferencesRemove(PincodeManager.KEY_PAUSED_TIME);
    }

    /**
     * Recomputes the flag from the stored pause time whenever there is one. With no pause time
     * (0), it returns the last stored flag unchanged. setLocked skips the write while the pincode
     * is disabled, so the flag can keep an older value.
     */
    private boolean isLocked() {
        final long lastTime = sharedPrefs.getLong(KEY_PAUSED_TIME, 0);
        if (lastTime!=0){
            setLocked(System.currentTimeMillis() - lastTime > PINCODE_RELOCK_PERIOD);
        }
        return sharedPrefs.getBoolean(PincodeManager.KEY_PINCODE_LOCKED, false);
    }

    private void setLocked(final boolean locked) {
        // We only want to set locked if the pincode is enabled on the device.
        if (isEnabled()) {
            sharedPreferencesApply(PincodeManager.KEY_PINCODE_LOCKED, locked);
        }
    }

    private int getCurrentPincodeAttemptCount() {
        return sharedPrefs.getInt(KEY_PINCODE_ATTEMPT_COUNT, 0);
    }

    /**
     * Count 2 becomes 3, which shows the warning toast; count 4 becomes 5, which forces a logout
     * at once. The new count is persisted before either branch runs.
     */
    private void incrementPincodeAttemptCount() {
        int currentAttempts = getCurrentPincodeAttemptCount() + 1;
        sharedPreferencesApply(KEY_PINCODE_ATTEMPT_COUNT, currentAttempts);
        if (currentAttempts >= PINCODE_MAX_ATTEMPTS) {
            this.setPincodeLockForcedLogout(true);
        }
        else if (currentAttempts >= PINCODE_WARNING_ATTEMPTS) {
            // The lockout warning string is formatted with the maximum attempt count.
            final String warningMsg = String.format(context.getString(R.string.obu__page_pincode_lockoutwarning),
                    PINCODE_MAX_ATTEMPTS);
            Toast.makeText(context, warningMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void resetPincodeAttemptCount() {
        sharedPreferencesApply(KEY_PINCODE_ATTEMPT_COUNT, 0);
    }

    /**
     * Checks if the pincode lock is enabled
     */
    public boolean isEnabled() {
        // Depends on the current session user, because the pincode key includes that user's id;
        // another user sees it as disabled.
        return getExistingPincode()!=null;
    }

    /**
     * Enables the pincode with a new pin.
     * @param newPincode the pin to be used
     */
    public void enable(final String newPincode) {
        // An empty pin clears the stored pincode instead of storing it. Storing the pause time
        // starts the relock window from now.
        storePincode(newPincode);
        resetPincodeAttemptCount();
        storeActivityPausedTime();
    }

    /**
     * Disables the pincode lock if the given pincode matches the current one.
     * Returns true when the pincode was cleared, false otherwise.
     */
    public boolean disableWithExistingPincode(final String pincode) {
        // A null bundle, returned once attempts are exhausted, is read as PINCODE_FAIL, so the
        // pincode is kept on that path.
        final int pincodeResult = attemptPincodeResponse(attemptPincode(pincode));
        boolean result = true;
        if (pincodeResult == PINCODE_SUCCESS){
            clearPincode();
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the response code stored in the result of {@link #attemptPincode(String)},
     * either PINCODE_SUCCESS or PINCODE_FAIL. PINCODE_FAIL is returned when the bundle
     * is null or holds no response.
     */
    public int attemptPincodeResponse(final Bundle data) {
        // PINCODE_FAIL is the result for a null bundle or a missing key.
        int response = PINCODE_FAIL;
        if (data != null){
            if (data.containsKey(PincodeManager.BUNDLE_KEY_PINCODE_RESPONSE)) {
                response = data.getInt(PincodeManager.BUNDLE_KEY_PINCODE_RESPONSE);
            }
        }
        return response;
    }

    /**
     * The flag is persisted in both cases. Only true also clears the pincode, resets the counter
     * and logs out through the request helper.
     */
    public void setPincodeLockForcedLogout(final boolean forced) {
        sharedPreferencesApply(KEY_PINCODE_FORCED_LOGOUT, forced);
        if (forced) {
            clearPincode();
            resetPincodeAttemptCount();
            requestHelper.logout();
        }
    }

    /**
     * Stays true until setPincodeLockForcedLogout(false) is called; nothing else in this class
     * resets it.
     */
    public boolean pincodeLockForcedLogout() {
        return sharedPrefs.getBoolean(KEY_PINCODE_FORCED_LOGOUT, false);
    }

    public void initiateTogglePincode() {
        // Opens the lock screen in the opposite mode to the current state.
        final String requestCode = isEnabled() ? DISABLE_PINCODE : ENABLE_PINCODE;
        final Intent intent = PincodeLockActivity.getIntent(context, requestCode, true);
        context.startActivity(intent);
    }

    private void storePincode(final String pincode) {
        if (TextUtils.isEmpty(pincode)) {
            clearPincode();
        }
        else {
            sharedPreferencesApply(KEY_PINCODE_VALUE + getObfuscatedUserId(),
                    ConfigUtil.obfuscate(installationId, pincode));
        }
    }

    private void clearPincode() {
        sharedPreferencesRemove(KEY_PINCODE_VALUE + getObfuscatedUserId());
        // Removing the pincode also clears the locked flag. The flag is written only if a pincode
        // is still found, because setLocked checks isEnabled.
        setLocked(false);
    }

    /**
     * Returns a bundle holding the response code. On failure the bundle also holds the attempts
     * remaining. It returns null when the stored count has already reached the maximum, which also
     * forces a logout.
     */
    public Bundle attemptPincode(final String pincode) {
        final Bundle data = new Bundle();
        final int attempts = getCurrentPincodeAttemptCount();

        if (attempts < PINCODE_MAX_ATTEMPTS) {
            if (isPincodeMatch(pincode)) {
                data.putInt(PincodeManager.BUNDLE_KEY_PINCODE_RESPONSE, PINCODE_SUCCESS);
                resetPincodeAttemptCount();
            }
            else {
                data.putInt(PincodeManager.BUNDLE_KEY_PINCODE_RESPONSE, PINCODE_FAIL);
                // The remaining count is taken before the increment, so it includes the current
                // try: a wrong entry at count 0 reports 5, and one at count 4 reports 1 and then
                // triggers the logout.
                data.putInt(BUNDLE_KEY_PINCODE_ATTEMPTS_REMAINING, (PINCODE_MAX_ATTEMPTS - attempts));
                incrementPincodeAttemptCount();
            }
        }
        else {
            this.setPincodeLockForcedLogout(true);
            return null;
        }

        return data;
    }

    private String getExistingPincode() {
        return ConfigUtil.deObfuscate(installationId, sharedPrefs.getString(KEY_PINCODE_VALUE + getObfuscatedUserId(), null));
    }

    private String getObfuscatedUserId(){
        final String uid = String.valueOf(sessionManager.getSessionUserId());
        return ConfigUtil.obfuscate(this.installationId, uid);
    }

    private boolean isPincodeMatch(final String pincode){
        // The entered pincode must be non-null. With no stored pincode, no entry matches.
        return pincode.equals(getExistingPincode());
    }

    private boolean isActivityExemptFromPincodeLock(final Activity activity){

        final Class<?> activityClass = activity.getClass();

        // Compares exact classes, so subclasses of these screens are not exempt.
        return (SplashScreenActivity.class.equals(activityClass)
                || LoginActivity.class.equals(activityClass)
                || ForgotUsernameActivity.class.equals(activityClass)
                || ForgotPasswordActivity.class.equals(activityClass)
                || AboutActivity.class.equals(activityClass));
    }

    public void dispatchPincodeLock(final Activity activity){
        // Both conditions are needed, since the stored locked flag can outlive a cleared pincode.
        if (isLocked() && isEnabled()){
            final Intent intent = PincodeLockActivity.getIntent(activity.getApplicationContext(),
                    CHALLENGE_PINCODE, false);
            activity.startActivity(intent);
        }
    }

    /**
     * Remove key/value from shared preferences.
     */
    private void sharedPreferencesRemove(String KEY) {
        // Removal is applied through the shared editor, so any pending puts on it are committed
        // together.
        SharedPreferencesCompat.apply(spEditor.remove(KEY));
    }

    /**
     * Used to apply any value to the shared preferences file, based upon it's data type.
     */
    private void sharedPreferencesApply(final String KEY, final Object value){
        // An empty or null key writes nothing. A value of another type is not put, but the editor
        // is still applied.
        if (!TextUtils.isEmpty(KEY)) {
            if (value instanceof Boolean) {
                spEditor.putBoolean(KEY, (Boolean)value);
            }
            else if (value instanceof Long) {
                spEditor.putLong(KEY, (Long)value);
            }
            else if (value instanceof Integer) {
                spEditor.putInt(KEY, (Integer)value);
            }
            else if (value instanceof String) {
                spEditor.putString(KEY, (String)value);
            }
            else if (value instanceof Float) {
                spEditor.putFloat(KEY, (Float)value);
            }
            SharedPreferencesCompat.apply(spEditor);
        }
    }
}
