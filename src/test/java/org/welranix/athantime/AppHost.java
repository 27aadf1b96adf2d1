package org.welranix.athantime;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.welranix.athantime.activity.AthanTimeActivity;
import org.welranix.athantime.activity.SplashScreen;
import org.welranix.athantime.data.DtSqliteAdapter;
import org.welranix.athantime.stubs.StandInServer;
import org.welranix.athantimetr.R;

/** The host's part: the stand-in servers, the background tasks and the main looper, run to rest. */
public class AppHost {

	static boolean serverStarted;
	static PausedExecutorService background;

	/** Call first in each test: AsyncTasks then wait in a queue that settle() runs. */
	public static void setUp() throws Exception {
		if (!serverStarted) {
			StandInServer.startAsProxy();
			serverStarted = true;
		}
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Runs queued background tasks and the main looper until neither has work left. */
	public static void settle() {
		do {
			shadowOf(getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(getMainLooper()).idle();
	}

	/** Builds and shows the activity that the given one started last. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Starts the app as the launcher does and returns the main screen it opens. */
	public static ActivityController<AthanTimeActivity> launch() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		settle();
		ActivityController<AthanTimeActivity> main = follow(splash, AthanTimeActivity.class);
		settle();
		return main;
	}

	/** The six time views of the main screen, in the order of getMeaningfulColumnsInOrder. */
	public static final int[] TIMES = { R.id.txtImsak, R.id.txtGunes, R.id.txtOglen, R.id.txtIkindi,
			R.id.txtAksam, R.id.txtYatsi };

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Index of the coloured time on the main screen, -1 when none is. */
	public static int colouredIndex(Activity main) {
		int found = -1;
		for (int i = 0; i < TIMES.length; i++) {
			if (main.findViewById(TIMES[i]).getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) main.findViewById(TIMES[i]).getBackground()).getColor() != 0) {
				found = i;
			}
		}
		return found;
	}

	/** The app's database, opened beside the app's own connections. */
	public static SQLiteDatabase db() {
		String path = RuntimeEnvironment.getApplication().getDatabasePath(DtSqliteAdapter.MYDATABASE_NAME).getPath();
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public static long count(String sql, String... args) {
		SQLiteDatabase db = db();
		try {
			return DatabaseUtils.longForQuery(db, sql, args);
		} finally {
			db.close();
		}
	}
}
