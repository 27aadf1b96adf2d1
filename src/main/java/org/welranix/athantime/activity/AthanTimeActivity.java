/*
 * Shows one day's six times for the active place on the main screen and hands its lifecycle to the
 * AthanTimeManager singleton. onCreate binds the views, adds the footer and stores the active
 * place on the singleton before calling its onCreate, so the singleton already holds the place
 * when that call runs. Each onResume resumes the manager, starts a download task for that place
 * and sends message 0 to the vakitHandler. setAthanTimeText and EnYakinVaktiBoya are public so
 * outside callers can fill and colour the six views.
 */
package org.welranix.athantime.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welranix.athantime.data.AthanTime;
import org.welranix.athantime.logic.ArkaPlanDownloadTask;
import org.welranix.athantime.util.AthanTimeManager;
import org.welranix.athantime.util.MyGestureDetector;
import org.welranix.athantime.util.VakitBitinceYeniVaktiHesaplaHandler;
import org.welranix.athantime.views.FooterMenu;
import org.welranix.athantimetr.R;

/**
 * The main screen: one day's six times of the active place, the nearest coming one coloured, and
 * the countdown to it.
 */
public class AthanTimeActivity extends Activity {

	/**
	 * Public: the tests read the countdown straight from this field.
	 */
	public TextView txtViewKalanSure;
	/**
	 * Starts at 0 and is not changed in this class; the tests read it after swiping between days.
	 */
	public int EkrandakiGunFarki = 0;

	private TextView txtTarih, txtHicriTarih;
	private TextView[] vakitler;
	private GestureDetector gestureDetector;
	/**
	 * One handler per activity, reused by every onResume.
	 */
	private VakitBitinceYeniVaktiHesaplaHandler vakitHandler = new VakitBitinceYeniVaktiHesaplaHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.athan_time_layout);

		txtTarih = findViewById(R.id.txtTarih);
		txtHicriTarih = findViewById(R.id.txtHicriTarih);
		txtViewKalanSure = findViewById(R.id.txtViewKalanSure);
		// in the order of AthanTime.getMeaningfulColumnsInOrder
		vakitler = new TextView[] { findViewById(R.id.txtImsak), findViewById(R.id.txtGunes),
				findViewById(R.id.txtOglen), findViewById(R.id.txtIkindi), findViewById(R.id.txtAksam),
				findViewById(R.id.txtYatsi) };

		((LinearLayout) findViewById(R.id.athanTimeRoot)).addView(new FooterMenu(this, null));
		// onTouchEvent hands every touch to this detector and returns its result.
		gestureDetector = new GestureDetector(this, new MyGestureDetector(this));

		AthanTimeManager.getInstance().CURRENT_CITY = AthanTimeManager.loadActiveCity(true, this);
		AthanTimeManager.getInstance().onCreate(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AthanTimeManager.getInstance().onResume(this);
		// A new task on each resume, because an AsyncTask can be executed only once. Its
		// CURRENT_CITY is copied from the manager before execute.
		ArkaPlanDownloadTask arkaPlanTask = new ArkaPlanDownloadTask(this, AthanTimeManager.getInstance(), false);
		arkaPlanTask.CURRENT_CITY = AthanTimeManager.getInstance().CURRENT_CITY;
		arkaPlanTask.execute();
		vakitHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		// The manager is paused before the framework's own onPause runs.
		AthanTimeManager.getInstance().onPause();
		super.onPause();
	}

	/**
	 * The title comes from the manager's current place, not from athanTime. The Hijri line is
	 * empty unless HICRI_TAKVIM_GORUNECEKMI is set. times must have at least six entries, in the
	 * same order as vakitler, or the loop goes out of range.
	 */
	public void setAthanTimeText(AthanTime athanTime) {
		setTitle(AthanTimeManager.getInstance().CURRENT_CITY);
		txtTarih.setText(AthanTimeManager.getTarihforPrint(true, athanTime.tarih));
		txtHicriTarih.setText(AthanTimeManager.HICRI_TAKVIM_GORUNECEKMI
				? AthanTimeManager.getTarihforPrint(false, athanTime.tarih) : "");
		String[] times = athanTime.getMeaningfulColumnsInOrder();
		for (int i = 0; i < vakitler.length; i++) {
			vakitler[i].setText(AthanTimeManager.getTimeForPrint(times[i]));
		}
	}

	/**
	 * Only the view at index gets green1 and every other view is cleared. An index outside 0..5,
	 * such as -1, clears all six.
	 */
	public void EnYakinVaktiBoya(int index) {
		for (int i = 0; i < vakitler.length; i++) {
			vakitler[i].setBackgroundColor(i == index ? getResources().getColor(R.color.green1) : Color.TRANSPARENT);
		}
	}
}
