package org.welranix.athantime;

import android.app.Activity;
import android.util.Log;

import java.util.Locale;

import org.welranix.athantimetr.BuildConfig;

/**
 * Stand-in for the ads, analytics and tag-manager services, which are not rebuilt here: each call
 * only logs what it was asked to do.
 */
public class AdUtil {

	public enum ANALYTICS_TYPES {Start, Stop}

	public enum APP_TYPE {PAID, REKLAMLI}

	public static APP_TYPE flav = APP_TYPE.valueOf(BuildConfig.FLAVOR.toUpperCase(Locale.ENGLISH));

	public static void UpdateTagManager(Activity activity) {
		Log.i("AdUtil", "tag manager update for " + activity.getLocalClassName());
	}

	public static void TrackAnalytics(Activity activity, ANALYTICS_TYPES type) {
		Log.i("AdUtil", "analytics " + type + " for " + activity.getLocalClassName());
	}
}
