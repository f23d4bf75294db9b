/*
 * Turns a report frequency into the user-facing text taken from the app's string resources, so the
 * text follows the device's locale.
 */
package com.jalvono.delphi.obu.domain.model.report;

import android.content.Context;

import com.jalvono.delphi.obu.R;

public class ReportsUtil {

	/**
	 * Picks the string resource matching the key and reads it through the given context; a null
	 * code throws NullPointerException at the switch, and an enum constant with no case here
	 * returns null.
	 */
	public static String lookupDescription(ReportFrequencyKey code, Context context) {
    	String result = null;
    	switch (code) {
    		case Everyday:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_everyDay);
    			break;
    		case EveryMonday:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_everyMonday);
    			break;
    		case EveryTuesday:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_everyTuesday);
    			break;
    		case EveryWednesday:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_everyWednesday);
    			break;
    		case EveryThursday:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_everyThursday);
    			break;
    		case EveryFriday:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_everyFriday);
    			break;
    		case EverySaturday:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_everySaturday);
    			break;
    		case EverySunday:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_everySunday);
    			break;
    		case Semimonthly:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_semiMonthly);
    			break;
    		case Monthly:
    			result = context.getString(R.string.obu__page_settings_reporting_interval_monthly);
    			break;
    	}
    	return result;
    }
}
