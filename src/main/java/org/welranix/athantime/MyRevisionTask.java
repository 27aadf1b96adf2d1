package org.welranix.athantime;

import android.os.AsyncTask;

/**
 * Run after each load; nothing in the app says what it revises, so it is the plainest task that
 * takes that call and does nothing.
 */
public class MyRevisionTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
