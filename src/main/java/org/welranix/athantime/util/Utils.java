package org.welranix.athantime.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class Utils {

	/**
	 * Returns the body of a GET on the url, or null when the request fails or is not answered 200.
	 */
	public static String runHttpGetQuery(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			is.close();
			return body.toString(StandardCharsets.UTF_8.name());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * yyyyMMdd of today plus dayOffset days.
	 */
	public static String getDayString(int dayOffset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, dayOffset);
		return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
	}

	public static String[] removeEmptyStrings(String[] strings) {
		ArrayList<String> result = new ArrayList<String>();
		for (String s : strings) {
			if (s != null && s.length() > 0) {
				result.add(s);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public static boolean Contains(String[] strings, String value) {
		return Arrays.asList(strings).contains(value);
	}

	/**
	 * Seconds passed since local midnight.
	 */
	public static int BugunSuAnaKadarGecenToplamSaniye() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
	}

	/**
	 * The countdown's text, HH:mm:ss.
	 */
	public static String convertTimeSecondsToTimeSpanString(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Stand-in for the analytics service, which is not rebuilt here: it only logs the event.
	 */
	public static void TrackAnalytics(Context context, String event) {
		Log.i(ConstantUtilInterface.NAMAZ_LOG_TAG, "analytics: " + event);
	}
}
