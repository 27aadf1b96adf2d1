/*
 * Calls the helpers of logic.Utils, MySession and TimeZoneUtil directly, without launching the
 * app. The first test gives them good and bad input and expects a fallback value rather than an
 * exception on bad input. The second builds views on a plain Activity and runs a GenericUrlTask
 * through AppHost's paused executor. The third sets the default time zone and restores it in a
 * finally block, so later tests in the same process see the usual zone.
 */
package org.welranix.athantime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welranix.athantime.logic.MySession;
import org.welranix.athantime.logic.Utils;
import org.welranix.athantime.util.TimeZoneUtil;

/** The helper calls of logic.Utils and TimeZoneUtil. */
@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest {

	@Test
	public void logicUtilsConvertTextNumbersJsonAndTimes() throws Exception {
		assertEquals(42, Utils.ConvertNullabletoLong("42"));
		// Text that is not a number gives 0 instead of throwing.
		assertEquals(0, Utils.ConvertNullabletoLong("kirk iki"));
		assertEquals("", Utils.ConvertNullabletoString(null));
		assertTrue(Utils.isNumeric("2020"));
		assertFalse(Utils.isNumeric("20a"));
		assertEquals(0, Utils.parseIntWithErrors(null));
		assertEquals("abc...", Utils.ShortenString("abcdef", 3, "..."));
		assertEquals("...", Utils.ShortenString(null, 3, "..."));
		// 485 * 3 / 4 is 363.75, and the expected 363 shows the result is truncated, not rounded.
		assertEquals(363, Utils.getRatio(485, 3, 4));
		// The space becomes %20 and ç becomes its two UTF-8 bytes.
		assertEquals("a%20b%C3%A7", Utils.UriEncode("a bç"));
		assertEquals("", Utils.UriEncode(null));

		assertEquals("vakit", Utils.getJsonField_strVal("{\"ad\":\"vakit\"}", "ad"));
		assertEquals("", Utils.getJsonField_strVal("not json", "ad"));
		assertEquals("vakit", Utils.getJsonStringFromJsonObject(new JSONObject("{\"ad\":\" vakit \"}"), "ad"));
		assertEquals("", Utils.getJsonStringFromJsonObject(null, "ad"));

		// set leaves the seconds and milliseconds of now in place; the output only goes down to
		// minutes, so they don't show. Calendar.MAY is 4, but the output prints month 5.
		Calendar c = Calendar.getInstance();
		c.set(2020, Calendar.MAY, 17, 13, 45);
		assertEquals("2020 5 17 13:45", Utils.ConvertUnixTimetoReal(String.valueOf(c.getTimeInMillis())));
		assertEquals("", Utils.ConvertUnixTimetoReal("dun"));
		assertEquals("dun", Utils.GetNormalTime("dun"));

		// InitializePaths must create the directory at PATH.
		MySession.InitializePaths();
		assertTrue(new File(MySession.PATH).isDirectory());

		// From a VIEW intent the keyword is taken from the uri, here the segment before the
		// trailing number. With no data, the query extra is used.
		assertEquals("kelime", Utils.GetKeywordFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://sozluk/kelime/2"))));
		assertEquals("ara", Utils.GetKeywordFromIntent(new Intent().putExtra("query", "ara")));
	}

	@Test
	public void logicUtilsPagingButtonsAndUrlTask() throws Exception {
		AppHost.setUp();
		Activity activity = Robolectric.setupActivity(Activity.class);
		LinearLayout pages = new LinearLayout(activity);
		Utils.AddButtontoView(activity, pages, 3);
		// A negative number adds no button, so only the button for 3 is in pages.
		Utils.AddButtontoView(activity, pages, -1);
		assertEquals(1, pages.getChildCount());
		assertEquals("3", ((Button) pages.getChildAt(0)).getText().toString());

		Button second = new Button(activity), again = new Button(activity), past = new Button(activity);
		for (Button b : new Button[] { second, again, past }) {
			pages.addView(b, new LinearLayout.LayoutParams(10, 10));
		}
		// Only the first call with 2 gets width 30. A second call with the same number, and a
		// number past the total of 5, both get width 0.
		Utils.AssignTextandVisiblty(second, 2, 5, null);
		Utils.AssignTextandVisiblty(again, 2, 5, null);
		Utils.AssignTextandVisiblty(past, 6, 5, null);
		assertEquals("2", second.getText().toString());
		assertEquals(30, second.getLayoutParams().width);
		assertEquals(0, again.getLayoutParams().width);
		assertEquals(0, past.getLayoutParams().width);

		// The dialog shows as soon as execute is called. It closes only after settle runs the
		// queued background part and then the main looper.
		new Utils.GenericUrlTask(activity, "http://cities.example/Sehirler.aspx?Id=-1", null, null).execute();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppHost.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void timeZoneUtilTellsDaylightSavingAndZoneHours() {
		TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
		// Date counts years from 1900 and months from 0, so month 6 is July and month 0 is
		// January. Berlin is on daylight saving in July only.
		assertTrue(TimeZoneUtil.detectDaylightSaving(new Date(126, 6, 1), berlin));
		assertFalse(TimeZoneUtil.detectDaylightSaving(new Date(126, 0, 1), berlin));
		// effectiveTimeZone gives 1.0 in both months, which is Berlin's offset without daylight
		// saving. With a null zone it falls back to the default zone, as the Kolkata case shows.
		assertEquals(1.0, TimeZoneUtil.effectiveTimeZone(126, 6, 1, berlin), 0);
		assertEquals(1.0, TimeZoneUtil.effectiveTimeZone(126, 0, 1, berlin), 0);

		// The default zone is saved here and restored in finally, even if an assertion fails.
		TimeZone before = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			assertEquals(5.5, TimeZoneUtil.effectiveTimeZone(126, 6, 1, null), 0);
			assertEquals(5.5, TimeZoneUtil.getTimeZone(new Date(126, 6, 1, 15, 0)), 0);
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			// Unlike effectiveTimeZone, getTimeZone includes daylight saving: New York in July
			// gives -4.0, not -5.
			assertEquals(-4.0, TimeZoneUtil.getTimeZone(new Date(126, 6, 1, 15, 0)), 0);
			assertEquals(TimeZone.getDefault(), TimeZoneUtil.getBaseTimeZone());
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
