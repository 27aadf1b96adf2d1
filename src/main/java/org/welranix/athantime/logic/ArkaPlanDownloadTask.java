/*
 * Fetches timetable text from a server for CURRENT_CITY, stores it through DtSqliteAdapter, then
 * asks the ITimeChangerInterface to reload its items from the database, all on a background
 * thread. The fetch and store run only when the constructor flag is set. Status messages go
 * through publishProgress and are shown as toasts. onPostExecute then lets the interface recompute
 * on the UI thread. CURRENT_CITY starts empty, so it has to be assigned before execute, because
 * both the fetch and the database write key on it.
 */
package org.welranix.athantime.logic;

import android.app.Activity;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.Arrays;

import org.welranix.athantime.activity.Helpers;
import org.welranix.athantime.data.DtSqliteAdapter;
import org.welranix.athantimetr.R;

public class ArkaPlanDownloadTask extends AsyncTask<String, String, Object> {

	ITimeChangerInterface timeChanger;
	public Activity activity;
	public String CURRENT_CITY = "";
	boolean updateEnabled = false;

	public ArkaPlanDownloadTask(Activity act, ITimeChangerInterface changerInterface, boolean updateFlag) {
		activity = act;
		timeChanger = changerInterface;
		updateEnabled = updateFlag;
	}

	/**
	 * Returns false when the server gives null or the SQL write throws, and true otherwise;
	 * doInBackground ignores this result.
	 */
	public boolean UpdateTakvimler() {
		publishProgress(activity.getString(R.string.downloadingtext));
		String myServerData = Helpers.getDatafromMyServer(activity.getString(R.string.main_url), CURRENT_CITY);
		if (myServerData == null) {
			// herhangisbir mesaj gostermemiz gerekiyor.
			publishProgress("BAGLANTI SIRASINDA HATA OLUSTU. ");
			return false;
		}
		DtSqliteAdapter adapter = new DtSqliteAdapter(activity);
		try {
			adapter.openToWrite();
			// A newline follows each ';' before the text reaches ReplaceViaSql, e.g. "a;b;"
			// becomes "a;\nb;\n".
			myServerData = myServerData.replace(";", ";\n");
			adapter.ReplaceViaSql(CURRENT_CITY, myServerData);

			adapter.getLastDay(CURRENT_CITY);
		} catch (SQLException ee) {
			ee.printStackTrace();
			publishProgress("BAGLANTI SIRASINDA HATA OLUSTU. ");
			return false;
		} finally {
			// Closing in finally releases the adapter on both the success path and the
			// SQLException path.
			adapter.close();
		}

		return true;

	}

	@Override
	protected Object doInBackground(String... params) {
		try {
			if (updateEnabled)
				UpdateTakvimler();
			timeChanger.ReadAllItemsFromDb(activity);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("HATAAAAAAA", Arrays.toString(ex.getStackTrace()));
		}
		return "...";

	}

	@Override
	protected void onProgressUpdate(String... values) {
		Toast.makeText(activity, values[0], Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPostExecute(Object result) {
		timeChanger.KalanSureyiAyarla(activity);
	}

}
