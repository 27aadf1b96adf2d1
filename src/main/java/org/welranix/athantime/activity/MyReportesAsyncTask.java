/*
 * Exposes AsyncTask.publishProgress through a public Report method, which Helpers.InitializeDb
 * calls to post loading status messages.
 */
package org.welranix.athantime.activity;

import android.os.AsyncTask;

public class MyReportesAsyncTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    public void Report(String msg) {
        this.publishProgress(msg);

    }

}
