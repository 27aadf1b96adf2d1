package org.welranix.athantime.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.welranix.athantimetr.R;

/**
 * The place list screen; its layout holds CityChooserFragment.
 */
public class CityChooser extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_chooser);
	}
}
