package com.dradevik.robo;

/** Replaces Robolectric's fake ActivityGroup shadow so the framework's own code runs. */
@SuppressWarnings("deprecation")
@org.robolectric.annotation.Implements(android.app.ActivityGroup.class)
public class RealActivityGroup extends RealActivityParent {}
