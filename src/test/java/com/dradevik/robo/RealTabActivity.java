package com.dradevik.robo;

/** Replaces Robolectric's fake TabActivity shadow so the framework's own code runs. */
@SuppressWarnings("deprecation")
@org.robolectric.annotation.Implements(android.app.TabActivity.class)
public class RealTabActivity extends RealActivityGroup {}
