/*
 * Sends Velocity template-engine log output to Android's Log under the tag "Velocity". Velocity
 * checks isLevelEnabled, then calls a log overload that picks the Android method by level; init
 * keeps no state.
 */
package com.jalvono.delphi.obu.ui.webview;

import android.util.Log;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

public class VelocityLogger implements LogChute {

	@Override
	public void init(RuntimeServices rs) throws Exception {
		// No-op
	}

	@Override
	public boolean isLevelEnabled(int level) {
		// With LogChute's ids (trace -1, debug 0), this enables only info, warn and error.
		return level > 0;
	}

@SuppressWarnings("deprecation")
	@Override
	public void log(int level, String message) {
		// Trace is written at Android debug level; unknown ids match no case and are dropped.
		switch (level) {
		case LogChute.DEBUG_ID:
			Log.d("Velocity", message);
			break;
		case LogChute.ERROR_ID:
			Log.e("Velocity", message);
			break;
		case LogChute.INFO_ID:
			Log.i("Velocity", message);
			break;
		case LogChute.TRACE_ID:
			Log.d("Velocity", message);
			break;
		case LogChute.WARN_ID:
			Log.w("Velocity", message);
			break;
		}
	}

@SuppressWarnings("deprecation")
	@Override
	public void log(int level, String message, Throwable throwable) {
		// Same mapping as above, with the throwable's stack trace attached.
		switch (level) {
		case LogChute.DEBUG_ID:
			Log.d("Velocity", message, throwable);
			break;
		case LogChute.ERROR_ID:
			Log.e("Velocity", message, throwable);
			break;
		case LogChute.INFO_ID:
			Log.i("Velocity", message, throwable);
			break;
		case LogChute.TRACE_ID:
			Log.d("Velocity", message, throwable);
			break;
		case LogChute.WARN_ID:
			Log.w("Velocity", message, throwable);
			break;
		}
	}

}
