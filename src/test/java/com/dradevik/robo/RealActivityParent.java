package com.dradevik.robo;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field of its own that only setParent fills, so
 * an activity started inside the real TabHost (LocalActivityManager) sees no parent. This one falls back
 * to the parent the framework attached (Activity.mParent).
 */
@Implements(Activity.class)
public class RealActivityParent extends ShadowActivity {
	@RealObject private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : ReflectionHelpers.<Activity>getField(real, "mParent");
	}
}
