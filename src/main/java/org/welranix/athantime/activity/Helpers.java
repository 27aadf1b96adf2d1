/*
 * Loads the place database once from a bundled SQL script, replaces that data from a server in the
 * background, and handles the fragment's dialog buttons. InitializeDb and updateCitiesFromServer
 * take one shared static ReentrantLock, so their database writes do not overlap. The neutral
 * dialog button starts BkgUpdateCitiesTask, whose background thread runs updateCitiesFromServer
 * and posts toasts through the activity's UI thread.
 */
package org.welranix.athantime.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.welranix.athantime.AdUtil;
import org.welranix.athantime.data.DtSqliteAdapter;
import org.welranix.athantime.util.Utils;
import org.welranix.athantimetr.R;

public class Helpers {

	/**
	 * The null parameters passed to execute are ignored; the task's only work is the server
	 * update.
	 */
	public static class BkgUpdateCitiesTask extends AsyncTask<String, Void, Void> {
		public Activity activity;

		BkgUpdateCitiesTask(Activity act) {
			this.activity = act;
		}

		@Override
		protected Void doInBackground(String... params) {

			Helpers.updateCitiesFromServer(activity);
			return null;
		}


	}

	/**
	 * EX_DB when the bundled script fails to load, ALREADY_EXISTS when no load is done, NEW after
	 * a load.
	 */
	public static enum DB_STATE {EX_DB, ALREADY_EXISTS, NEW}

	static private boolean DB_INITIALIZED;
	static private ReentrantLock lock = new ReentrantLock();

	/**
	 * Compares the version stored under APP_VERSON with the installed versionCode. A missing key
	 * defaults to one below the installed version, so a first run loads. Each return releases the
	 * lock taken first.
	 */
	public static DB_STATE InitializeDb(final Activity activity, MyReportesAsyncTask taskSender) {

		lock.lock();
		DtSqliteAdapter dbH = new DtSqliteAdapter(activity);

		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(activity);

		int dbVersion_InSession = SP.getInt("APP_VERSON", getPackageVersion(activity) - 1);

		if (dbVersion_InSession < getPackageVersion(activity))
		{
			SharedPreferences.Editor editor = SP.edit();
			// With installed 35 and stored 34, only the two load markers are dropped. With stored
			// 20, all default preferences are cleared, saved places included.
			if (dbVersion_InSession < 30) {
				editor.clear();
			} else {
				editor.remove("APP_VERSON");
				editor.remove("DB_INITIALIZED");
			}

			dbH.openToWrite();

			dbH.Upgrade();

			dbH.close();

			editor.apply();

		} else {
			// When the stored version is not lower, the load is skipped only if DB_INITIALIZED was
			// saved by an earlier successful load.
			DB_INITIALIZED = SP.getBoolean("DB_INITIALIZED", false);

			if (DB_INITIALIZED) {
				lock.unlock();
				return DB_STATE.ALREADY_EXISTS;
			}

		}


		taskSender.Report("ILK AYARLARINIZ YUKLENIYOR ...");

		dbH.openToWrite();
		// The count comes after deleteAll, so this return needs more than two rows left after it.
		dbH.deleteAll();
		dbH.close();
		dbH.openToRead();
		if (dbH.getRowCountSehirler() > 2) {
			dbH.close();
			lock.unlock();
			return DB_STATE.ALREADY_EXISTS;
		}

		try {
			InputStream is = activity.getResources().openRawResource(R.raw.insertsql);

			taskSender.Report("Veriler Sisteme YUKLENIYOR ..");

			byte buf[] = new byte[is.available()];
			is.read(buf);
			is.close();

			String query = new String(buf);

			dbH.openToWrite();
			taskSender.Report("Veriler Sisteme YUKLENIYOR ...");

			dbH.InsertViaSql(query);

			dbH.close();

		} catch (Exception e1) {

			e1.printStackTrace();
			dbH.close();
			lock.unlock();
			return DB_STATE.EX_DB;
		}

		try {
			dbH.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		dbH.close();

		// The markers are written only after the insert succeeds, so a failed load is retried on
		// the next call.
		SharedPreferences.Editor e = SP.edit();
		try {


			e.putBoolean("DB_INITIALIZED", true);
			e.putInt("APP_VERSON", getPackageVersion(activity));
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		e.apply();
		lock.unlock();
		Log.d("TTTTTTTTT", activity.getLocalClassName() + " ENDED");
		return DB_STATE.NEW;

	}

	/**
	 * Holds the shared lock for both the fetch and the write. A null response, or one under 10
	 * characters, returns without the completion toast. Upgrade and InsertViaSql share one
	 * transaction, committed only if both succeed. Any Throwable releases the lock if it is held
	 * and shows the error toast.
	 */
	static void updateCitiesFromServer(final Activity activity) {

		try {

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity.getBaseContext(),
							"UPDATE Started",
							Toast.LENGTH_LONG).show();

				}
			});


			lock.lock();
			String query = Utils.runHttpGetQuery("http://cities.example/Sehirler.aspx?Id=-1");

			if (query == null || query.length() < 10) {
				lock.unlock();
				return;
			}


			Log.e("Big Update", activity.getLocalClassName() + " STARTED");
			DtSqliteAdapter dbA = new DtSqliteAdapter(activity);
			dbA.openToWrite();
			dbA.beginTransaction();
			try {
				dbA.Upgrade();
				dbA.InsertViaSql(query);
				dbA.setTransactionSuccessful();
			} finally {
				dbA.endTransaction();
			}
			dbA.close();


			lock.unlock();
			Log.e("Big Update", activity.getLocalClassName() + " ENDED");


			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity.getBaseContext(),
							"ISLEM TAMAM",
							Toast.LENGTH_LONG).show();

				}
			});


		} catch (Throwable th) {

			// release the lock if the failure happened while holding it
			if (lock.isHeldByCurrentThread()) {
				lock.unlock();
			}

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity.getBaseContext(),
							"UPDATE ERROR",
							Toast.LENGTH_LONG).show();

				}
			});

			th.printStackTrace();
		}


	}

	/**
	 * Appends "=" and the fourth "-" field of the place string to url, so "A-B-C-42" sends url +
	 * "=42". Returns null unless the response contains "insert".
	 */
	public static String getDatafromMyServer(String url, String myCityName) {
		String[] cityparts = myCityName.split("-");
		String query = "%s=%s";
		query = String.format(query, url, cityparts[3]);

		query = Utils.runHttpGetQuery(query);

		if (query != null && (!query.contains("insert"))) {

			return null;
		}

		return query;
	}

	/**
	 * Returns 0 when the package name is not found.
	 */
	private static int getPackageVersion(Activity activity) {
		PackageManager manager = activity.getPackageManager();
		int version = 0;
		try {
			PackageInfo info = manager.getPackageInfo(
					activity.getPackageName(), 0);

			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static class DialogButtonsListener implements
			DialogInterface.OnClickListener {
		Activity activity;

		DialogButtonsListener(Activity act) {

			this.activity = act;
		}

		public void onClick(DialogInterface dialog, int whichButton) {
			Uri u;
			// In the paid flavor only the neutral update button acts.
			if (AdUtil.flav == AdUtil.APP_TYPE.PAID && whichButton != DialogInterface.BUTTON_NEUTRAL) {
				return;
			}

			switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:

					u = Uri.parse("https://play.google.com/store/apps/details?id=org.welranix.athantimetr");

					activity.startActivity(new Intent(Intent.ACTION_VIEW, u));

					break;
				case DialogInterface.BUTTON_NEUTRAL:
					new BkgUpdateCitiesTask(activity).execute(null, null, null);
					break;

				case DialogInterface.BUTTON_NEGATIVE:

					u = Uri.parse(activity.getString(R.string.privacy_url) + "org.welranix.athantimetr.html");

					activity.startActivity(new Intent(Intent.ACTION_VIEW, u));
					break;
			}
		}
	}

}
