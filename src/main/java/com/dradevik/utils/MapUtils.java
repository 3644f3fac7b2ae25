/*
 * Picks a map zoom level from 0 to 13 for a latitude span and a longitude span by testing fixed
 * bands from widest to narrowest. Band n covers values above threshold n+1 up to threshold n, and
 * a band matches when either span falls in it, so the first match, the wider of the two, decides.
 */
package com.dradevik.utils;

public class MapUtils {
	/**
	 * Each zoom constant equals its own number, so the returned level is the band index.
	 */
	private static final int ZOOM0 = 0, ZOOM1 = 1, ZOOM2 = 2, ZOOM3 = 3,
			ZOOM4 = 4, ZOOM5 = 5, ZOOM6 = 6, ZOOM7 = 7, ZOOM8 = 8, ZOOM9 = 9,
			ZOOM10 = 10, ZOOM11 = 11, ZOOM12 = 12, ZOOM13 = 13;

	/**
	 * Upper band bounds for latitude spans, falling from level 0 to level 13; the longitude table
	 * below has the same shape.
	 */
	private static final int SPANLATDELTA0 = 99660000;
	private static final int SPANLATDELTA1 = 44234652;
	private static final int SPANLATDELTA2 = 22117326;
	private static final int SPANLATDELTA3 = 11058652;
	private static final int SPANLATDELTA4 = 5529326;
	private static final int SPANLATDELTA5 = 2211726;
	private static final int SPANLATDELTA6 = 1105852;
	private static final int SPANLATDELTA7 = 552926;
	private static final int SPANLATDELTA8 = 221166;
	private static final int SPANLATDELTA9 = 110572;
	private static final int SPANLATDELTA10 = 55286;
	private static final int SPANLATDELTA11 = 22110;
	private static final int SPANLATDELTA12 = 11044;
	private static final int SPANLATDELTA13 = 5522;

	private static final int SPANLNGDELTA0 = 76065000;
	private static final int SPANLNGDELTA1 = 33733326;
	private static final int SPANLNGDELTA2 = 16866652;
	private static final int SPANLNGDELTA3 = 8433326;
	private static final int SPANLNGDELTA4 = 4216652;
	private static final int SPANLNGDELTA5 = 1686652;
	private static final int SPANLNGDELTA6 = 843326;
	private static final int SPANLNGDELTA7 = 421652;
	private static final int SPANLNGDELTA8 = 168652;
	private static final int SPANLNGDELTA9 = 84326;
	private static final int SPANLNGDELTA10 = 42152;
	private static final int SPANLNGDELTA11 = 16852;
	private static final int SPANLNGDELTA12 = 8426;
	private static final int SPANLNGDELTA13 = 4202;
	
	/**
	 * Example: lat 30,000,000 lies in band 1 (22,117,326 to 44,234,652) and lng 1,000,000 in band
	 * 5 (843,326 to 1,686,652); band 1 is tested first, so the result is 1.
	 */
	public static int getZoomBySpan1(double spanlatdelta, double spanlngdelta) { // 经纬度区间缩放
		int zoomLevel = 0;
		if ((SPANLATDELTA1 < spanlatdelta && spanlatdelta <= SPANLATDELTA0)
				|| (SPANLNGDELTA1 < spanlngdelta && spanlngdelta <= SPANLNGDELTA0)) {
			zoomLevel = ZOOM0;
		} else if ((SPANLATDELTA2 < spanlatdelta && spanlatdelta <= SPANLATDELTA1)
				|| (SPANLNGDELTA2 < spanlngdelta && spanlngdelta <= SPANLNGDELTA1)) {
			zoomLevel = ZOOM1;
		} else if ((SPANLATDELTA3 < spanlatdelta && spanlatdelta <= SPANLATDELTA2)
				|| (SPANLNGDELTA3 < spanlngdelta && spanlngdelta <= SPANLNGDELTA2)) {
			zoomLevel = ZOOM2;
		} else if ((SPANLATDELTA4 < spanlatdelta && spanlatdelta <= SPANLATDELTA3)
				|| (SPANLNGDELTA4 < spanlngdelta && spanlngdelta <= SPANLNGDELTA3)) {
			zoomLevel = ZOOM3;
		} else if ((SPANLATDELTA5 < spanlatdelta && spanlatdelta <= SPANLATDELTA4)
				|| (SPANLNGDELTA5 < spanlngdelta && spanlngdelta <= SPANLNGDELTA4)) {
			zoomLevel = ZOOM4;
		} else if ((SPANLATDELTA6 < spanlatdelta && spanlatdelta <= SPANLATDELTA5)
				|| (SPANLNGDELTA6 < spanlngdelta && spanlngdelta <= SPANLNGDELTA5)) {
			zoomLevel = ZOOM5;
		} else if ((SPANLATDELTA7 < spanlatdelta && spanlatdelta <= SPANLATDELTA6)
				|| (SPANLNGDELTA7 < spanlngdelta && spanlngdelta <= SPANLNGDELTA6)) {
			zoomLevel = ZOOM6;
		} else if ((SPANLATDELTA8 < spanlatdelta && spanlatdelta <= SPANLATDELTA7)
				|| (SPANLNGDELTA8 < spanlngdelta && spanlngdelta <= SPANLNGDELTA7)) {
			zoomLevel = ZOOM7;
		} else if ((SPANLATDELTA9 < spanlatdelta && spanlatdelta <= SPANLATDELTA8)
				|| (SPANLNGDELTA9 < spanlngdelta && spanlngdelta <= SPANLNGDELTA8)) {
			zoomLevel = ZOOM8;
		} else if ((SPANLATDELTA10 < spanlatdelta && spanlatdelta <= SPANLATDELTA9)
				|| (SPANLNGDELTA10 < spanlngdelta && spanlngdelta <= SPANLNGDELTA9)) {
			zoomLevel = ZOOM9;
		} else if ((SPANLATDELTA11 < spanlatdelta && spanlatdelta <= SPANLATDELTA10)
				|| (SPANLNGDELTA11 < spanlngdelta && spanlngdelta <= SPANLNGDELTA10)) {
			zoomLevel = ZOOM10;
		} else if ((SPANLATDELTA12 < spanlatdelta && spanlatdelta <= SPANLATDELTA11)
				|| (SPANLNGDELTA12 < spanlngdelta && spanlngdelta <= SPANLNGDELTA11)) {
			zoomLevel = ZOOM11;
		} else if ((SPANLATDELTA13 < spanlatdelta && spanlatdelta <= SPANLATDELTA12)
				|| (SPANLNGDELTA13 < spanlngdelta && spanlngdelta <= SPANLNGDELTA12)) {
			zoomLevel = ZOOM12;
		} else if (spanlatdelta < SPANLATDELTA13 || spanlngdelta < SPANLNGDELTA13) {
			zoomLevel = ZOOM13;
		} else{		//如果未计算出所在范围
			// Reached when neither span fits any band, e.g. lat 100,000,000 with lng 80,000,000,
			// both above the widest bounds, or a NaN span, since every comparison with NaN is
			// false.
			zoomLevel = ZOOM8;
		}
		return zoomLevel;
	}
	
	public static int getZoomBySpan(int spanlatdelta, int spanlngdelta){
		// The ints widen exactly to double, so the result matches getZoomBySpan1 for the same
		// values.
		return getZoomBySpan1(spanlatdelta, spanlngdelta);
	}

}
