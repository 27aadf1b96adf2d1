/*
 * Each message makes the shared manager recompute and highlight the nearest time via VaktiHesapla,
 * which may clear this handler's queue.
 */
package org.welranix.athantime.util;

import android.os.Handler;
import android.os.Message;

public class VakitBitinceYeniVaktiHesaplaHandler extends Handler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		synchronized (Integer.valueOf(0)) {
			AthanTimeManager.getInstance().VaktiHesapla(this);
		}
	}
}
