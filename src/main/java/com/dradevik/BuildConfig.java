package com.dradevik;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
