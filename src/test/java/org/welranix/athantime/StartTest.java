/*
 * Robolectric tests of the splash screen's start-up. A first start fills sehirler with 10 places,
 * shows a loading toast and finishes into AthanTimeActivity. Pressing back before the work settles
 * starts no activity. A changed APP_VERSON preference empties prayertims and refills sehirler,
 * while an unchanged one keeps the 30 stored days. Each test settles AppHost before asserting
 * anything.
 */
package org.welranix.athantime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.welranix.athantime.activity.AthanTimeActivity;
import org.welranix.athantime.activity.SplashScreen;
import org.welranix.athantime.data.AthanTime;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	@Test
	public void firstStartLoadsTheBundledPlacesAndOpensTheMainScreen() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AppHost.settle();

		assertEquals(10, AppHost.count("select count(*) from sehirler"));
		assertTrue(ShadowToast.showedToast("Veriler Sisteme YUKLENIYOR ..."));
		assertTrue(splash.isFinishing());
		assertEquals(AthanTimeActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backPressedFirstOpensNothing() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Back is pressed before settle, so the check covers pending work too: even after it runs,
		// no activity may be started.
		splash.onBackPressed();
		AppHost.settle();

		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void anOlderStoredVersionRebuildsTheTablesAndALoadedOneKeepsThem() {
		AppHost.launch();
		// The launched state holds 30 days, and the later steps compare against this count.
		assertEquals(30, AppHost.count("select count(*) from prayertims"));

		// same version: nothing is reloaded, the stored days stay
		ShadowToast.reset();
		// A splash with the stored version unchanged must neither show the settings toast nor
		// touch the 30 days.
		Robolectric.buildActivity(SplashScreen.class).setup();
		AppHost.settle();
		assertFalse(ShadowToast.showedToast("ILK AYARLARINIZ YUKLENIYOR ..."));
		assertEquals(30, AppHost.count("select count(*) from prayertims"));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("APP_VERSON", 67).commit();
		Robolectric.buildActivity(SplashScreen.class).setup();
		AppHost.settle();
		assertTrue(ShadowToast.showedToast("ILK AYARLARINIZ YUKLENIYOR ..."));
		assertEquals(0, AppHost.count("select count(*) from prayertims"));
		assertEquals(10, AppHost.count("select count(*) from sehirler"));
	}
}
