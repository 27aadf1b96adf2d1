/*
 * Callback contract the download tasks drive: write items, read them from the database, then
 * recompute.
 */
package org.welranix.athantime.logic;

import android.app.Activity;
import android.app.ProgressDialog;

public interface ITimeChangerInterface {

	public boolean WriteAllItemsToDb(ProgressDialog pd, Activity act);

	public void ReadAllItemsFromDb(Activity act);

	public void KalanSureyiAyarla(Activity act);
	
}
