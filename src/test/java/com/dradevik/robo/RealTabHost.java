package com.dradevik.robo;

/** Replaces Robolectric's fake TabHost shadow so the framework's own code runs. */
@org.robolectric.annotation.Implements(android.widget.TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {}
