/*
 * Drives the launched main screen through AppHost and checks it against the app's SQLite rows. It
 * covers the day and times shown, the coloured nearest time, the countdown, swipes between stored
 * days, the footer download, a failed download, the place dialog and the background handler. Each
 * test starts from a fresh launch in setUp and changes rows through AppHost.db. It then pauses and
 * resumes the controller, or settles, so the screen reads the rows again. Expected values come
 * from the clock at run time (getDayString, BugunSuAnaKadarGecenToplamSaniye), so the tests hold
 * on any day.
 */
package org.welranix.athantime;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welranix.athantime.activity.AthanTimeActivity;
import org.welranix.athantime.activity.CityChooser;
import org.welranix.athantime.logic.ArkaPlanDownloadTask;
import org.welranix.athantime.util.AthanTimeManager;
import org.welranix.athantime.util.ChronometerHandler;
import org.welranix.athantime.util.Utils;
import org.welranix.athantime.util.VakitBitinceYeniVaktiHesaplaHandler;
import org.welranix.athantimetr.R;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The last part, 10001, is the yerid under which the tests look for this place's rows.
	 */
	static final String BERLIN = "ALMANYA-BERLİN-BERLİN-10001";
	/**
	 * A place for which the tests expect nothing to be downloaded.
	 */
	static final String UNKNOWN = "YOK-YOK-YOK-1";

	ActivityController<AthanTimeActivity> controller;
	AthanTimeActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		controller = AppHost.launch();
		main = controller.get();
	}

	/**
	 * Turns HH:mm:ss into seconds, for example "01:02:03" gives 3600 + 120 + 3 = 3723.
	 */
	static int seconds(CharSequence hhmmss) {
		String[] p = hhmmss.toString().split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	/** The first time on screen still to come, 0 when all have passed. */
	int nearestOnScreen() {
		// The screen shows HH:mm, so each time becomes seconds at the start of its minute. The
		// strict > counts a time equal to now as passed. For example, at 13:00:00 (46800) a time
		// of 13:05 (47100) is the first still to come. When every time has passed, 0 is returned,
		// to match the screen colouring tomorrow's first time.
		int now = Utils.BugunSuAnaKadarGecenToplamSaniye();
		for (int i = 0; i < AppHost.TIMES.length; i++) {
			String[] hm = AppHost.text(main, AppHost.TIMES[i]).split(":");
			if (Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60 > now) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Moves the main looper's clock on by n seconds and runs everything posted within that span.
	 */
	void idleSeconds(int n) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	@Test
	public void freshInstallShowsTodaysDownloadedTimesAndCountsDown() {
		// A launch downloads thirty days for the default place, stored under yerid 9541.
		assertEquals(30, AppHost.count("select count(*) from prayertims where yerid = 9541"));
		assertEquals(AthanTimeManager.getTarihforPrint(true, Utils.getDayString(0)), AppHost.text(main, R.id.txtTarih));
		// Exactly one stored row for today must hold the imsak and yatsi shown on screen.
		assertEquals(1, AppHost.count("select count(*) from prayertims where tarih = ? and imsak = ? and yatsi = ?",
				Utils.getDayString(0), AppHost.text(main, R.id.txtImsak), AppHost.text(main, R.id.txtYatsi)));
		assertEquals(nearestOnScreen(), AppHost.colouredIndex(main));

		// The first read waits one second so the countdown has ticked at least once. One more
		// second must lower it by exactly 1.
		idleSeconds(1);
		int first = seconds(main.txtViewKalanSure.getText());
		idleSeconds(1);
		assertEquals(first - 1, seconds(main.txtViewKalanSure.getText()));

		// at zero the next time is taken and counted anew
		new ChronometerHandler(0, 1).run();
		idleSeconds(1);
		assertTrue(seconds(main.txtViewKalanSure.getText()) > 0);
	}

	@Test
	public void allOfTodaysTimesPassedTakesTomorrowsFirst() {
		// Every one of today's times becomes 00:00, so all of them have passed. The colour is
		// cleared first so the later check can't pass on the old colour.
		ContentValues passed = new ContentValues();
		for (String column : new String[] { "imsak", "gunes", "oglen", "ikindi", "aksam", "yatsi" }) {
			passed.put(column, "00:00");
		}
		SQLiteDatabase db = AppHost.db();
		db.update("prayertims", passed, "tarih = ?", new String[] { Utils.getDayString(0) });
		db.close();
		main.EnYakinVaktiBoya(-1);

		// the main screen rereads the stored days when it comes back
		controller.pause().resume();
		AppHost.settle();
		assertEquals("00:00", AppHost.text(main, R.id.txtYatsi));
		// Index 0 is coloured and the countdown is longer than the seconds left until midnight, so
		// it counts towards tomorrow's imsak. For example, at 22:00 (79200 s) it must exceed 86400
		// - 79200 - 2 = 7198. The 2 allows for the second that was idled.
		assertEquals(0, AppHost.colouredIndex(main));
		idleSeconds(1);
		assertTrue(seconds(main.txtViewKalanSure.getText()) > 86400 - Utils.BugunSuAnaKadarGecenToplamSaniye() - 2);
	}

	/**
	 * Three events 20 ms apart at y 200. Going from 280 to 40 is a leftward move of 240 px, which
	 * shows the next day.
	 */
	void swipe(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void swipesShowTheOtherStoredDaysAndStopAtEitherEnd() {
		SQLiteDatabase db = AppHost.db();
		// yyyyMMdd strings sort in date order, so only today's and tomorrow's rows remain.
		db.delete("prayertims", "tarih > ?", new String[] { Utils.getDayString(1) });
		db.close();
		controller.pause().resume();
		AppHost.settle();

		swipe(280, 40);
		assertEquals(AthanTimeManager.getTarihforPrint(true, Utils.getDayString(1)), AppHost.text(main, R.id.txtTarih));
		// A second left swipe finds no row, so a toast is shown and the date stays on tomorrow.
		swipe(280, 40);
		assertEquals("Bu tarihe ait veri yok veya güncelleme gerekli! ", ShadowToast.getTextOfLatestToast());
		assertEquals(AthanTimeManager.getTarihforPrint(true, Utils.getDayString(1)), AppHost.text(main, R.id.txtTarih));

		swipe(40, 280);
		assertEquals(AthanTimeManager.getTarihforPrint(true, Utils.getDayString(0)), AppHost.text(main, R.id.txtTarih));
		// Going before today is refused, and EkrandakiGunFarki is back at 0.
		swipe(40, 280);
		assertEquals("Öncesi yok!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, main.EkrandakiGunFarki);
	}

	@Test
	public void footerUpdateDownloadsAndStoresTheActivePlacesDays() {
		SQLiteDatabase db = AppHost.db();
		// The table is emptied so the footer download alone must refill it.
		db.delete("prayertims", null, null);
		db.close();
		String def = main.getString(R.string.DEF_PLACE);

		// The progress dialog shows at once; after settle it is gone and thirty rows are back.
		main.findViewById(R.id.cf_update).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppHost.settle();

		assertEquals(30, AppHost.count("select count(*) from prayertims where yerid = 9541"));
		// The preference keyed by the DEF_PLACE string holds the last downloaded day, today plus
		// 29.
		assertEquals(Utils.getDayString(29), PreferenceManager.getDefaultSharedPreferences(main).getString(def, null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedDownloadKeepsTheStoredDays() {
		// UNKNOWN becomes the chosen place; settle runs whatever the change posts.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SECILISEHIR", UNKNOWN).commit();
		AppHost.settle();
		main.findViewById(R.id.cf_update).performClick();
		AppHost.settle();
		ArkaPlanDownloadTask task = new ArkaPlanDownloadTask(main, AthanTimeManager.getInstance(), true);
		task.CURRENT_CITY = UNKNOWN;
		task.execute();
		AppHost.settle();

		// Neither the footer download nor the direct task for UNKNOWN removes the default place's
		// thirty rows.
		assertEquals(30, AppHost.count("select count(*) from prayertims where yerid = 9541"));

		// today's row stored without yerid, as DtSqliteAdapter.insert stores rows, so the new
		// days of the default place can't be inserted: its other stored days stay
		SQLiteDatabase db = AppHost.db();
		db.execSQL("update prayertims set yerid = null where tarih = ?", new String[] { Utils.getDayString(0) });
		db.close();
		PreferenceManager.getDefaultSharedPreferences(main).edit().remove("SECILISEHIR").commit();
		AppHost.settle();
		// Today's row no longer counts for 9541, which leaves 29. The footer download and a direct
		// task for the default place both leave it at 29.
		assertEquals(29, AppHost.count("select count(*) from prayertims where yerid = 9541"));
		main.findViewById(R.id.cf_update).performClick();
		AppHost.settle();
		assertEquals(29, AppHost.count("select count(*) from prayertims where yerid = 9541"));
		task = new ArkaPlanDownloadTask(main, AthanTimeManager.getInstance(), true);
		task.CURRENT_CITY = main.getString(R.string.DEF_PLACE);
		task.execute();
		AppHost.settle();
		assertEquals(29, AppHost.count("select count(*) from prayertims where yerid = 9541"));

		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SECILISEHIR", UNKNOWN).commit();
		AppHost.settle();
		// an empty list: no times, no countdown
		assertEquals("?? ??", AppHost.text(main, R.id.txtImsak));
		// Read before idling two seconds; the text is unchanged afterwards, so no tick updated it.
		CharSequence countdown = main.txtViewKalanSure.getText();
		idleSeconds(2);
		assertEquals(countdown, main.txtViewKalanSure.getText());
	}

	@Test
	public void footerPlaceDialogSwitchesThePlaceAndOpensTheList() {
		String def = main.getString(R.string.DEF_PLACE);
		// A two-entry list with a leading separator. The dialog shows both entries and checks the
		// first, which is the active default.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString("SEHIRLERLISTESI", "|" + def + "|" + BERLIN).commit();

		main.findViewById(R.id.cf_sehirsec).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		assertEquals(2, list.getCount());
		assertEquals(0, list.getCheckedItemPosition());
		// Row 1 (Berlin) is picked and the positive button confirms it. The title and active place
		// become BERLIN, and today's row for yerid 10001 holds the shown imsak, so switching also
		// downloads the new place.
		list.performItemClick(null, 1, 1);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();

		assertEquals(BERLIN, AthanTimeManager.getActiveCity(main));
		assertEquals(BERLIN, main.getTitle().toString());
		assertEquals(1, AppHost.count("select count(*) from prayertims where yerid = 10001 and tarih = ? and imsak = ?",
				Utils.getDayString(0), AppHost.text(main, R.id.txtImsak)));

		main.findViewById(R.id.cf_sehirsec).performClick();
		// The negative button of the same dialog opens the place list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		assertEquals(CityChooser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMainScreensBackgroundPartsRedownloadAndRecolour() {
		SQLiteDatabase db = AppHost.db();
		db.delete("prayertims", null, null);
		db.close();
		// Run directly on an empty table, the task alone refills thirty rows, and the screen then
		// shows today's stored imsak.
		ArkaPlanDownloadTask task = new ArkaPlanDownloadTask(main, AthanTimeManager.getInstance(), true);
		task.CURRENT_CITY = main.getString(R.string.DEF_PLACE);
		task.execute();
		AppHost.settle();
		assertEquals(30, AppHost.count("select count(*) from prayertims where yerid = 9541"));
		assertEquals(1, AppHost.count("select count(*) from prayertims where tarih = ? and imsak = ?",
				Utils.getDayString(0), AppHost.text(main, R.id.txtImsak)));

		// The colour is cleared and a fresh handler gets message 0. After settle, the nearest time
		// must be coloured again and not left at -1.
		main.EnYakinVaktiBoya(-1);
		new VakitBitinceYeniVaktiHesaplaHandler().sendEmptyMessage(0);
		AppHost.settle();
		assertEquals(nearestOnScreen(), AppHost.colouredIndex(main));
		assertNotEquals(-1, AppHost.colouredIndex(main));
	}
}
