/*
 * Shows a splash layout while a background task initializes the database, then finishes and opens
 * AthanTimeActivity. onCreate posts an 80-second fallback runnable. onStart records startTime and
 * starts DbLoaderTask. When the task ends, onPostExecute compares the elapsed time with
 * minDuration and either opens the main screen at once, cancelling the fallback, or reposts the
 * runnable for the remaining time. A back press sets mIsBackButtonPressed, which both paths check
 * so the main screen is not opened after the user leaves.
 */
package org.welranix.athantime.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import org.welranix.athantime.AdUtil;
import org.welranix.athantime.MyRevisionTask;
import org.welranix.athantimetr.R;

public class SplashScreen extends Activity {
	/**
	 * Milliseconds; at 1 the test in onPostExecute becomes duration >= -299, which any
	 * non-negative elapsed time meets.
	 */
	int minDuration = 1;
	long startTime;
	Handler handler;

	Runnable finishRunnable;
	DbLoaderTask loader;

	public String CURRENT_CITY = "";

	/**
	 * Keeps the empty default when SECILISEHIR is unset; getString throws ClassCastException when
	 * that key holds another type, and the catch swallows it.
	 */
	public void LoadUserState() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		try {
			CURRENT_CITY = settings.getString("SECILISEHIR", CURRENT_CITY);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private boolean mIsBackButtonPressed;

	@Override
	public void onBackPressed() {

		mIsBackButtonPressed = true;
		super.onBackPressed();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_screen);

		LoadUserState();
		AdUtil.UpdateTagManager(this);

		handler = new Handler();
		finishRunnable = new Runnable() {
			public void run() {
				finish();
				if (!mIsBackButtonPressed) {
					Intent intent = new Intent(SplashScreen.this,
							AthanTimeActivity.class);
					startActivity(intent);
				}
			}
		};
		// Fallback: if the load has not finished after 80 seconds, the runnable ends the splash
		// anyway.
		handler.postDelayed(finishRunnable, 80000);

	}

	@Override
	protected void onStart() {
		// Set before the loader starts, so the duration measured in onPostExecute covers the whole
		// load.
		startTime = System.currentTimeMillis();

		AdUtil.TrackAnalytics(this, AdUtil.ANALYTICS_TYPES.Start);

		// Runs on the first onStart only, so returning to this screen starts no second load.
		if (loader == null) {
			loader = new DbLoaderTask(SplashScreen.this);
			loader.execute(null, null, null);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {

		// Stop the analytics tracking
		AdUtil.TrackAnalytics(this, AdUtil.ANALYTICS_TYPES.Stop);
		super.onStop();
	}

	public class DbLoaderTask extends MyReportesAsyncTask {

		Activity activity;

		DbLoaderTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			AdUtil.UpdateTagManager(activity);
			Helpers.InitializeDb(SplashScreen.this, this);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			new MyRevisionTask().execute(null, null, null);
			long currentTime = System.currentTimeMillis();
			long duration = currentTime - startTime;

			// Example: a load of 1200 ms gives 1200 >= -299, so the main screen opens right away.
			if (duration >= minDuration - 300) {
				finish();
				Log.d("TTTT", " dogal:" + (duration));

				if (!mIsBackButtonPressed) {
					// Cancels the 80-second fallback so the main screen is not started a second
					// time.
					handler.removeCallbacks(finishRunnable);
					Intent intent = new Intent(SplashScreen.this,
							AthanTimeActivity.class);
					startActivity(intent);
				}
			} else {
				Log.d("TTTT",
						" beklenecek sure:" + (minDuration - (duration)));

				handler.removeCallbacks(finishRunnable);
				handler.postDelayed(finishRunnable, minDuration - duration);
			}

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Toast.makeText(activity, progress[0], Toast.LENGTH_LONG).show();
			super.onProgressUpdate(progress);
		}

	}
}
