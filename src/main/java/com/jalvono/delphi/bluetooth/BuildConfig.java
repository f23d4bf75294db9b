package com.jalvono.delphi.bluetooth;

public final class BuildConfig {
}
