/*
 * Opens the place list from the main screen's footer and drives it: the three spinners, adding,
 * choosing and deleting places through row buttons and confirm dialogs, the menu's refresh of the
 * place table over HTTP, the about dialog and the settings. Each test launches the main screen and
 * follows the CityChooser it started, so both activities are live. This lets the tests check that
 * changes made on the list reach the main screen and the shared preferences. HTTP goes through the
 * proxy that AppHost.setUp starts. One test points http.proxyPort elsewhere to reach a closed port
 * and a local server that answers with HTML.
 */
package org.welranix.athantime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.welranix.athantime.activity.AthanTimeActivity;
import org.welranix.athantime.activity.CityChooser;
import org.welranix.athantime.activity.Helpers;
import org.welranix.athantime.activity.UserPreferenceActivity;
import org.welranix.athantime.util.AthanTimeManager;
import org.welranix.athantime.util.Finals;
import org.welranix.athantime.util.Utils;
import org.welranix.athantimetr.R;

/** The place list, its refresh, the about dialog and the settings. */
@RunWith(RobolectricTestRunner.class)
public class PlaceListTest {

	/**
	 * 10010 is the yerid under which this place's rows are stored.
	 */
	static final String KOLN = "ALMANYA-KÖLN-KÖLN-10010";

	ActivityController<AthanTimeActivity> mainController;
	AthanTimeActivity main;
	CityChooser chooser;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		mainController = AppHost.launch();
		main = mainController.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// The footer button starts CityChooser, and follow builds it from that started intent.
		main.findViewById(R.id.cf_tumsehirler).performClick();
		chooser = AppHost.follow(main, CityChooser.class).get();
		AppHost.settle();
	}

	/**
	 * The adapter's items as strings, in adapter order.
	 */
	static String[] items(Spinner spinner) {
		String[] items = new String[spinner.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = spinner.getAdapter().getItem(i).toString();
		}
		return items;
	}

	Spinner spinner(int id) {
		return chooser.findViewById(id);
	}

	/**
	 * Settles after each selection so the dependent spinners reload before they are read.
	 */
	void select(int spinnerId, int position) {
		spinner(spinnerId).setSelection(position);
		AppHost.settle();
	}

	/**
	 * Clicks a button in the given list row, then the positive button of the dialog it opens. Rows
	 * are read from the list's children, so the row must already be laid out.
	 */
	void confirm(int row, int button) {
		ListView list = chooser.findViewById(android.R.id.list);
		list.getChildAt(row).findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}

	@Test
	public void placesAreChosenAddedOnceMadeActiveAndDeleted() {
		String def = main.getString(R.string.DEF_PLACE);
		// The spinners start on the first country and its first city. Picking ALMANYA and then its
		// second city leaves a single district.
		assertArrayEquals(new String[] { "TÜRKİYE", "ALMANYA", "HOLLANDA" }, items(spinner(R.id.spinnerulke)));
		assertArrayEquals(new String[] { "İSTANBUL", "ANKARA", "İZMİR" }, items(spinner(R.id.spinnersehir)));
		assertArrayEquals(new String[] { "KADIKÖY", "ÜSKÜDAR", "İSTANBUL" }, items(spinner(R.id.spinnerIlceler)));
		select(R.id.spinnerulke, 1);
		select(R.id.spinnersehir, 1);
		assertArrayEquals(new String[] { "KÖLN" }, items(spinner(R.id.spinnerIlceler)));

		// Submitted twice, yet the list gains KOLN only once.
		chooser.findViewById(R.id.buttonSubmit).performClick();
		chooser.findViewById(R.id.buttonSubmit).performClick();
		AppHost.settle();
		assertEquals("|" + def + "|" + KOLN, prefs.getString("SEHIRLERLISTESI", ""));

		// Choosing row 1 makes KOLN active on the main screen and downloads today's row for yerid
		// 10010.
		confirm(1, R.id.btn_Sec);
		assertEquals(KOLN, AthanTimeManager.getActiveCity(main));
		assertEquals(KOLN, main.getTitle().toString());
		assertEquals(1, AppHost.count("select count(*) from prayertims where yerid = 10010 and tarih = ? and imsak = ?",
				Utils.getDayString(0), AppHost.text(main, R.id.txtImsak)));
		// The active row's name field gets a green1 background, and the other row has no colour
		// drawable.
		ListView list = chooser.findViewById(android.R.id.list);
		assertEquals(main.getResources().getColor(R.color.green1),
				((ColorDrawable) list.getChildAt(1).findViewById(R.id.edittxtSEHIR).getBackground()).getColor());
		assertFalse(list.getChildAt(0).findViewById(R.id.edittxtSEHIR).getBackground() instanceof ColorDrawable);

		// Deleting the active row 1 makes the default place active again and leaves only that
		// place in the list.
		confirm(1, R.id.btn_Sil);
		assertEquals(def, AthanTimeManager.getActiveCity(main));
		assertArrayEquals(new String[] { def }, AthanTimeManager.getAllSelectedCities(main));

		// the active place deleted from the top of the list: the next one becomes active
		chooser.findViewById(R.id.buttonSubmit).performClick();
		// Submit adds KOLN again after the default, since the spinners still point at it. Deleting
		// row 0, the active default, leaves only KOLN, which becomes active.
		confirm(0, R.id.btn_Sil);
		assertArrayEquals(new String[] { KOLN }, AthanTimeManager.getAllSelectedCities(main));
		assertEquals(KOLN, AthanTimeManager.getActiveCity(main));
	}

	@Test
	public void theMenuRefreshesThePlacesFromTheCitiesServer() {
		// The menu's update dialog starts the refresh from its neutral button.
		shadowOf(chooser).clickMenuItem(R.id.menu_update);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppHost.settle();

		// Both the start toast and the done toast are shown, and the place table grows to 13 rows,
		// giving the third country two cities.
		assertTrue(ShadowToast.showedToast("UPDATE Started"));
		assertEquals("ISLEM TAMAM", ShadowToast.getTextOfLatestToast());
		assertEquals(13, AppHost.count("select count(*) from sehirler"));
		select(R.id.spinnerulke, 2);
		assertArrayEquals(new String[] { "AMSTERDAM", "ROTTERDAM" }, items(spinner(R.id.spinnersehir)));
	}

	/**
	 * Points the HTTP proxy at the given port for one refresh only and restores the previous value
	 * in finally, even if a step throws. System.setProperty throws on a null value, so a proxy
	 * port must already be set.
	 */
	void refreshThrough(int proxyPort) {
		String standIn = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		try {
			shadowOf(chooser).clickMenuItem(R.id.menu_update);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			AppHost.settle();
		} finally {
			System.setProperty("http.proxyPort", standIn);
		}
	}

	@Test
	public void aRefreshWithNoAnswerChangesNothingAndOneThatIsNotSqlFails() throws Exception {
		// Binding port 0 gets a free port. Closing the socket leaves nothing listening there, so
		// the request is refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		refreshThrough(closedPort);
		// Only the start toast is shown and the table keeps its 10 rows.
		assertEquals("UPDATE Started", ShadowToast.getTextOfLatestToast());
		assertEquals(10, AppHost.count("select count(*) from sehirler"));

		// A local server that answers 200 with an HTML page instead of the expected body.
		HttpServer notSql = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		notSql.createContext("/", exchange -> {
			byte[] page = "<html><body>Bakimdayiz, daha sonra deneyin.</body></html>\n".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		notSql.start();
		refreshThrough(notSql.getAddress().getPort());
		notSql.stop(0);
		// The refresh reports UPDATE ERROR and the table still has 10 rows.
		assertEquals("UPDATE ERROR", ShadowToast.getTextOfLatestToast());
		assertEquals(10, AppHost.count("select count(*) from sehirler"));
		// Reads the private static lock of Helpers by reflection. It must be free after the
		// failure, and the next refresh through the usual port proves it by bringing the table to
		// 13 rows.
		java.lang.reflect.Field lock = Helpers.class.getDeclaredField("lock");
		lock.setAccessible(true);
		assertFalse(((ReentrantLock) lock.get(null)).isLocked());
		refreshThrough(Integer.parseInt(System.getProperty("http.proxyPort")));
		assertEquals("ISLEM TAMAM", ShadowToast.getTextOfLatestToast());
		assertEquals(13, AppHost.count("select count(*) from sehirler"));
	}

	@Test
	public void theAboutDialogOpensTheStoreAndThePrivacyPage() {
		shadowOf(chooser).clickMenuItem(R.id.menu_hakkinda);
		// The positive button opens a VIEW intent for the app's store page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		Intent store = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=org.welranix.athantimetr", store.getDataString());

		shadowOf(chooser).clickMenuItem(R.id.menu_hakkinda);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		// The privacy address is the privacy_url string followed by the package name and .html.
		assertEquals(main.getString(R.string.privacy_url) + "org.welranix.athantimetr.html",
				shadowOf(chooser).getNextStartedActivity().getDataString());

		// the PAID flavour's buttons do nothing
		AdUtil.flav = AdUtil.APP_TYPE.PAID;
		// AdUtil.flav is static and shared by every test in the process, so finally sets it back
		// to REKLAMLI. Under PAID the positive button starts nothing, but the update still
		// finishes.
		try {
			shadowOf(chooser).clickMenuItem(R.id.menu_hakkinda);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.settle();
			assertNull(shadowOf(chooser).getNextStartedActivity());
			// its update dialog still refreshes the places
			shadowOf(chooser).clickMenuItem(R.id.menu_update);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			AppHost.settle();
			assertEquals("ISLEM TAMAM", ShadowToast.getTextOfLatestToast());
		} finally {
			AdUtil.flav = AdUtil.APP_TYPE.REKLAMLI;
		}
	}

	@Test
	public void settingsOpenFromFooterAndMenuAndTheirChangesAreFollowed() {
		// The footer's options button starts the settings screen. The list's menu item does the
		// same, and that screen is followed so its preferences can be changed.
		main.findViewById(R.id.cf_options).performClick();
		assertEquals(UserPreferenceActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(chooser).clickMenuItem(R.id.menu_optionsy);
		UserPreferenceActivity settings = AppHost.follow(chooser, UserPreferenceActivity.class).get();

		((CheckBoxPreference) settings.findPreference(main.getString(R.string.hicri_pref_key))).setChecked(true);
		// Pausing and resuming makes the main screen follow the Hijri setting. The line must equal
		// getTarihforPrint(false) for today, in the form two digits, a month from hicriaylar and a
		// year 14xx.
		mainController.pause().resume();
		AppHost.settle();
		String hicri = AppHost.text(main, R.id.txtHicriTarih);
		assertEquals(AthanTimeManager.getTarihforPrint(false, Utils.getDayString(0)), hicri);
		assertTrue(hicri.matches("\\d\\d (" + String.join("|", Finals.hicriaylar) + ") 14\\d\\d"));

		((CheckBoxPreference) settings.findPreference(main.getString(R.string.gps_pref_key))).setChecked(true);
		((EditTextPreference) settings.findPreference(main.getString(R.string.state_location_pref_key))).setText("İstanbul");
		// The gps key reads false even though it was checked and a place was typed. Passing true
		// as the default shows that a stored false is what is read.
		assertFalse(prefs.getBoolean(main.getString(R.string.gps_pref_key), true));
	}
}
