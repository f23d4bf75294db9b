/*
 * Handles the shared lifecycle work for each activity it is injected with. On create it picks a
 * theme style by name and then applies the stored app locale. On start it sends the user to login
 * when the session is invalid, except on the pre-login screens. A configuration change event
 * restarts the activity with its own intent. It also returns the session user id, the map provider
 * and a brand-specific alert dialog style from the injected managers.
 */
package com.jalvono.delphi.obu.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.data.preference.configuration.LocaleHelper;
import com.jalvono.delphi.obu.data.preference.configuration.ThemeType;
import com.jalvono.delphi.obu.data.preference.configuration.UserConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.ui.login.FirstTimeCredentialUpdaterActivity;
import com.jalvono.delphi.obu.ui.login.FirstTimeUXActivity;
import com.jalvono.delphi.obu.ui.login.ForgotPasswordActivity;
import com.jalvono.delphi.obu.ui.login.ForgotUsernameActivity;
import com.jalvono.delphi.obu.ui.login.LoginActivity;
import com.jalvono.delphi.obu.ui.login.SplashScreenActivity;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import roboguice.activity.event.OnConfigurationChangedEvent;
import roboguice.event.Observes;
import roboguice.util.Ln;

public class DefaultDelphiActivityHelper implements DelphiActivityHelper {

	private boolean usesActionBar = true;
	protected SessionManager sessionManager;
	private UserConfigurationManager userConfigurationManager;
	private LocaleHelper localeHelper;
	protected Activity activity;

	@Inject
	public DefaultDelphiActivityHelper(SessionManager sessionManager
		, UserConfigurationManager userConfigurationManager
		, LocaleHelper localeHelper
		, Activity activity
	) {
		this.sessionManager = sessionManager;
		this.userConfigurationManager = userConfigurationManager;
		this.localeHelper = localeHelper;
		this.activity = activity;
	}

	@Override
	public void onCreate() {
		// The theme is applied before the locale. Android only honours setTheme before the
		// activity inflates its views, so this must run before the activity sets its content.
		applyActivityTheme();
		applyActivityLocale();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
		// Exempt screens skip the check. The first-time credential and first-time UX screens are
		// not exempt, so they still require a valid session.
		if (!isClassExceptFromLoginSessionCheck() && !sessionManager.isSessionValid()) {
			LoginActivity.startActivityClearingSession(activity);
			// The current activity is finished so that Back cannot return to it after the redirect
			// to login.
			activity.finish();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public String getAuthenticatedUserId() {
		// The numeric session user id is turned into its decimal string.
		return Long.toString(this.sessionManager.getSessionUserId());
	}

	@Override
	public String getMapProvider() {
		return this.userConfigurationManager.getMapProvider();
	}

	/**
	 * Applies the theme for the activity based on the currently selected theme.
	 */
	private void applyActivityTheme() {
		final Class currentActivityClass = activity.getClass();
		// Hiding the action bar and using the fixed pre-login theme are separate choices. The
		// pre-login screens get both, while the first-time credential and first-time UX screens
		// only hide the action bar.
		boolean hideActionBar, isScreenBeforeLogin;

		// these screens are shown without an action bar
		hideActionBar = SplashScreenActivity.class.equals(currentActivityClass)
			|| LoginActivity.class.equals(currentActivityClass)
			|| ForgotPasswordActivity.class.equals(currentActivityClass)
			|| ForgotUsernameActivity.class.equals(currentActivityClass)
			|| FirstTimeCredentialUpdaterActivity.class.equals(currentActivityClass)
			|| FirstTimeUXActivity.class.equals(currentActivityClass);

		// these screens don't use the user's theme and are set with 'delphi' theme
		isScreenBeforeLogin = SplashScreenActivity.class.equals(currentActivityClass)
			|| LoginActivity.class.equals(currentActivityClass)
			|| ForgotPasswordActivity.class.equals(currentActivityClass)
			|| ForgotUsernameActivity.class.equals(currentActivityClass);

		// The style name is built as "Theme." + capitalized theme type + an optional
		// ".NoActionBar". On the first-time UX screen, for example, it becomes "Theme." + the
		// capitalized user theme + ".NoActionBar".
		final StringBuilder sb = new StringBuilder();
		sb.append("Theme.");
		if (isScreenBeforeLogin) {
			sb.append(StringUtils.capitalize(ThemeType.delphi.toString()));
		} else {
			sb.append(StringUtils.capitalize(getUserTheme().toString()));
		}

		//apply NoActionBar to all activities where the action bar won't be present
		if (hideActionBar) {
			sb.append(".NoActionBar");
			this.usesActionBar = false;
		}

		Ln.d("Applying theme: \"%s\" to activity: \"%s\"", sb.toString(),
			this.activity.getClass().getSimpleName());
		final Resources resources = this.activity.getResources();
		// The style is looked up by name in the package that owns R.id.obu__package_name_id, so a
		// style with exactly this built name must exist in the resources.
		final int resId = resources.getIdentifier(sb.toString(), "style", resources.getResourcePackageName(R.id.obu__package_name_id));
		this.activity.setTheme(resId);
	}

	/**
	 * Applies the supported app locale to the activity and stores it.
	 **/
	private void applyActivityLocale() {
		final Locale locale = this.localeHelper.retrieveSupportedLocale();
		// The resolved locale is stored before it is applied, so the stored app locale always
		// matches the one the activity shows.
		this.localeHelper.storeAppLocale(locale);
		updateActivityConfiguration(locale);
	}

	/**
	 * Update the current activity's configuration locale
	 */
	private void updateActivityConfiguration(Locale aLocale) {

		final DisplayMetrics displayMetrics = this.activity.getBaseContext().getResources()
			.getDisplayMetrics();
		// The new Configuration only sets the locale before it updates the base context resources
		// with the current display metrics.
		final Configuration config = new Configuration();
		config.locale = aLocale;
		this.activity.getBaseContext().getResources().updateConfiguration(config, displayMetrics);
	}

	/**
	 * Since we start each activity with a session verification, some activities
	 * have to be exempt from this behavior. Here is where we know which
	 * activities are exempt.
	 */
	private boolean isClassExceptFromLoginSessionCheck() {
		final Class currentActivityClass = this.activity.getClass();
		return SplashScreenActivity.class.equals(currentActivityClass)
			|| LoginActivity.class.equals(currentActivityClass)
			|| ForgotPasswordActivity.class.equals(currentActivityClass)
			|| ForgotUsernameActivity.class.equals(currentActivityClass);
	}

	/**
	 * @return - The theme type that is currently selected for the user.
	 */
	private ThemeType getUserTheme() {
		return this.userConfigurationManager.getUserTheme();
	}

	@Override
	public int getAlertDialogStyleId() {
		// Stays -1 when the brand name matches neither of the two recognized names.
		int resId = -1;
		switch(userConfigurationManager.getBrandName()) {
			case "Ford":
				resId = R.style.Theme_Ford_AlertDialog;
			break;
			case "Lincoln":
				resId = R.style.Theme_Lincoln_AlertDialog;
			break;
		}
		return resId;
	}

	/**
	 * A RoboGuice event observer that rebuilds the activity so the theme and locale are applied
	 * again through onCreate.
	 */
	private void onConfigurationChanged(final @Observes OnConfigurationChangedEvent event) {
		restartCurrentActivity();
	}

	/**
	 * Restart the current Activity without an animation
	 */
	private void restartCurrentActivity() {
		final Intent intent = activity.getIntent();
		// The original intent is reused with a no-animation flag so the restart shows no
		// transition.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.finish();
		activity.startActivity(intent);
	}
}
