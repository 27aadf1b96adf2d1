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
	public Activity ccc;
	public String CURRENT_CITY = "";
	boolean updateEnabled = false;

	public ArkaPlanDownloadTask(Activity act, ITimeChangerInterface changerInterface, boolean updateFlag) {
		ccc = act;
		timeChanger = changerInterface;
		updateEnabled = updateFlag;
	}

	public boolean UpdateTakvimler() {
		boolean satisfiedState = true;
		publishProgress(ccc.getString(R.string.downloadingtext));
		String mySrverData = Helpers.getDatafromMyServer(ccc.getString(R.string.main_url), CURRENT_CITY);
		if (mySrverData == null) {
			// herhangisbir mesaj gostermemiz gerekiyor.
			publishProgress("BAGLANTI SIRASINDA HATA OLUSTU. ");
			return false;
		}
		DtSqliteAdapter dbos = new DtSqliteAdapter(ccc);
		try {
			dbos.openToWrite();
			mySrverData = mySrverData.replace(";", ";\n");
			dbos.ReplaceViaSql(CURRENT_CITY, mySrverData);

			dbos.getLastDay(CURRENT_CITY);
		} catch (SQLException ee) {
			ee.printStackTrace();
			publishProgress("BAGLANTI SIRASINDA HATA OLUSTU. ");
			return false;
		} finally {
			dbos.close();
		}

		return satisfiedState;

	}

	@Override
	protected Object doInBackground(String... params) {
		try {
			if (updateEnabled)
				UpdateTakvimler();
			timeChanger.ReadAllItemsFromDb(ccc);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("HATAAAAAAA", Arrays.toString(ex.getStackTrace()));
		}
		return "...";

	}

	@Override
	protected void onProgressUpdate(String... values) {
		Toast.makeText(ccc, values[0], Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPostExecute(Object result) {
		timeChanger.KalanSureyiAyarla(ccc);
	}

}
