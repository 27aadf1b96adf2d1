/*
 * Launches the app through AppHost and prints a text picture of the main screen: the title, both
 * dates and the six times, with the coloured one marked. It then adds the countdown read after
 * each of three one-second steps of the main looper. Nothing is asserted; the printed output is
 * the result.
 */
package org.welranix.athantime;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welranix.athantime.activity.AthanTimeActivity;
import org.welranix.athantimetr.R;

/** Starts the app in Robolectric, its host here, and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppHost.setUp();
		AthanTimeActivity main = AppHost.launch().get();
		StringBuilder screen = new StringBuilder("\n=== " + main.getTitle() + "\n");
		screen.append(AppHost.text(main, R.id.txtTarih)).append("  ").append(AppHost.text(main, R.id.txtHicriTarih)).append('\n');
		String[] names = { "imsak", "gunes", "oglen", "ikindi", "aksam", "yatsi" };
		for (int i = 0; i < names.length; i++) {
			screen.append(String.format("%-7s %s%s%n", names[i], AppHost.text(main, AppHost.TIMES[i]),
					i == AppHost.colouredIndex(main) ? "   <- next" : ""));
		}
		// Each idleFor moves the looper clock on by one second, so the countdown's posted ticks
		// run between the reads.
		for (int second = 0; second < 3; second++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			screen.append("kalan sure: ").append(main.txtViewKalanSure.getText()).append('\n');
		}
		System.out.println(screen);
	}
}
