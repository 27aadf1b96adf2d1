/*
 * Prepares the database, writes all items through the ITimeChangerInterface, reads them back, then
 * recomputes and starts MyRevisionTask. The write happens when the flag is set or when the
 * database is reported new. The ProgressDialog pd is state shared across the task's steps. It is
 * opened on the UI thread in onPreExecute and handed to WriteAllItemsToDb. onProgressUpdate
 * updates its text, and onPostExecute dismisses it.
 */
package org.welranix.athantime.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;

import org.welranix.athantime.MyRevisionTask;
import org.welranix.athantime.activity.Helpers;
import org.welranix.athantime.activity.MyReportesAsyncTask;
import org.welranix.athantimetr.R;

public class DownloadTask extends MyReportesAsyncTask {

	ITimeChangerInterface timeChanger;
	public Activity activity;
	private ProgressDialog pd = null;
	private boolean showDialog = true;
	boolean updateEnabled = false;

	public DownloadTask(Activity act, ITimeChangerInterface changerInterface, boolean updateFlag) {
		activity = act;
		timeChanger = changerInterface;
		updateEnabled = updateFlag;
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			// InitializeDb receives this task. A NEW result alone forces the write, even when
			// updateEnabled is false.
			Helpers.DB_STATE dbstate = Helpers.InitializeDb(activity, this);
			if (updateEnabled || (dbstate == Helpers.DB_STATE.NEW)) {
				timeChanger.WriteAllItemsToDb(pd,activity);
			}
			timeChanger.ReadAllItemsFromDb(activity);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "...";

	}

	@Override
	protected void onPostExecute(String result) {
			timeChanger.KalanSureyiAyarla(activity);
			new MyRevisionTask().execute(null, null, null);
			// pd stays null if the resource lookup in onPreExecute threw, hence the null check
			// before dismissing.
			if(showDialog && pd!=null ) pd.dismiss();

	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (showDialog)
			pd.setMessage(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		
		// The dialog is shown as indeterminate and cancelable, titled with the app name.
		try {
			if (showDialog) 
						pd = ProgressDialog
								.show(activity,
										activity.getResources().getString(
												R.string.app_name),
										activity.getResources().getString(
												R.string.about_text), true, true);

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
		super.onPreExecute();
	}

}
