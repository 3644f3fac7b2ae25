package com.dradevik.robo;

/** Replaces Robolectric's fake TabSpec shadow so the framework's own code runs. */
@org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpec {}
