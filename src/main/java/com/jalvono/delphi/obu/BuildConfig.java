package com.jalvono.delphi.obu;

public final class BuildConfig {
	public static final String[] ENV_OVERRIDE_URL_ARRAY = null;
	public static final String[] ENV_OVERRIDE_LABEL_ARRAY = null;
}
