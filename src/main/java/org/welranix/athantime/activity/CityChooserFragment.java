/*
 * Lets the user pick a country, city and district through three chained spinners, save the pick to
 * a place list kept in default shared preferences, and mark one saved place as active.
 * SehirManager fills each spinner from the choice above it. The submit button joins the three
 * choices and their place id into one dash-separated string and appends it to the list.
 * SehirListesiAdapter shows that stored list, and its row buttons remove or activate a place, with
 * each change reloading the adapter. Menu items open the update and about dialogs, handled by
 * Helpers.DialogButtonsListener, or the preferences screen.
 */
package org.welranix.athantime.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import org.welranix.athantime.data.DtSqliteAdapter;
import org.welranix.athantime.data.SehirManager;
import org.welranix.athantime.util.Utils;
import org.welranix.athantimetr.R;

/*
 * Bu Fragment sadece ulke seçimi sehir seçimi ilçe seçimi gibi işlemler için yapıldı.
 */

public class CityChooserFragment extends ListFragment implements View.OnClickListener {

	SehirManager sehirManager;
	private Spinner spinnerUlke, spinnerSehir, spinnerIlce;
	/**
	 * Entries shown in each spinner. The listeners index them by the chosen position, so each
	 * array must change together with its spinner's adapter.
	 */
	private String[] countries;
	private String[] cities;
	private String[] districts;

	// Seçim durumları
	String selectedCountry = "";
	String selectedCity = "";
	String selectedDistrict = "";
	/**
	 * Assigned at the end of InitializeEvents. While it is null, AddCity skips both its duplicate
	 * check and its reload.
	 */
	SehirListesiAdapter cityAdapter;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
		this.setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.buttonSubmit) {
			String placeId = sehirManager.getPlaceID(selectedCountry, selectedCity, selectedDistrict);
			// For example, country A, city B, district C and place id 42 give "A-B-C-42";
			// Helpers.getDatafromMyServer takes the fourth "-" field as the id.
			String placeStr = "%s-%s-%s-%s";
			AddCity(String.format(placeStr, selectedCountry, selectedCity, selectedDistrict, placeId));
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_in, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.city_layout, container, false);

		// The list's parent is emptied and given a second inflation of the same layout. The
		// spinners and button are still looked up in v, the first inflation, which is the view
		// returned.
		ListView lv = v.findViewById(android.R.id.list);
		ViewGroup parent = ((ViewGroup) lv.getParent());
		parent.removeAllViews();
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.city_layout, container, false);
		parent.addView(linearLayout, 0, lv.getLayoutParams());

		// Must exist before InitializeEvents, which loads the countries from it.
		sehirManager = new SehirManager(this.getActivity());

		spinnerUlke = v.findViewById(R.id.spinnerulke);
		spinnerSehir = v.findViewById(R.id.spinnersehir);

		spinnerIlce = v.findViewById(R.id.spinnerIlceler);
		InitializeEvents(v);
		if (getActivity() != null) {

			getActivity().setTitle(getActivity().getString(R.string.app_name));
		}

		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		if (getActivity() == null) {
			return false;
		}

		switch (item.getItemId()) {
		case R.id.menu_update:
			showDialog(255488);

			return true;

		case R.id.menu_hakkinda:
			showDialog(213421);
			return true;
		case R.id.menu_optionsy: {

			Intent intent = new Intent(super.getActivity(), UserPreferenceActivity.class);
			startActivityForResult(intent, 2);
			return true;

		}

		}

		return false;
	}

	private void showDialog(int id) {
		switch (id) {
		case 255488:// update
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

			b.setTitle(getString(R.string.update));
			// DialogButtonsListener answers this neutral button by starting the background city
			// update, in either flavor.
			b.setNeutralButton(R.string.msg_update_city, new Helpers.DialogButtonsListener(getActivity()));
			b.setMessage(getString(R.string.msg_update));
			AlertDialog al = b.create();

			al.show();

			break;

		case 213421:// onbilgi
			AlertDialog.Builder b1 = new AlertDialog.Builder(getActivity());

			b1.setTitle("HAKKINDA");
			b1.setMessage(getString(R.string.about_text));
			// The positive button opens the app-details page and the negative one the privacy
			// page; both are ignored in the paid flavor.
			b1.setPositiveButton(R.string.oyver,
					new Helpers.DialogButtonsListener(getActivity()));
			b1.setNegativeButton(R.string.anlasildi,
					new Helpers.DialogButtonsListener(getActivity()));
			AlertDialog al1 = b1.create();
			al1.show();

			break;
		}
	}

	/**
	 * Stores each place as "|" plus its name, so adding X then Y to an empty list gives "|X|Y",
	 * and then reloads the adapter. The duplicate check compares exact strings with the adapter's
	 * cached names, not with the stored string.
	 */
	public void AddCity(String fullCityName) {

		/*
		 * Şehir zaten listede varsa eklenmez.
		 */
		if ((cityAdapter != null) && (this.cityAdapter.cityNames != null)) {
			if (cityAdapter.cityNames.length > 0) {
				for (int i = 0; i < this.cityAdapter.cityNames.length; i++) {
					if (cityAdapter.cityNames[i].equals(fullCityName)) {
						return;
					}
				}
			}

		}

		String alleski;
		// Helpers.InitializeDb clears all default preferences, this list included, when upgrading
		// from a stored version below 30.
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		SharedPreferences.Editor editor = sharedPreference.edit();

		try {
			alleski = sharedPreference.getString("SEHIRLERLISTESI", "");
			alleski = alleski + "|" + fullCityName;

			editor.putString("SEHIRLERLISTESI", alleski);
		} catch (Exception e) {
			e.printStackTrace();
		}

		editor.apply();

		// During the first adapter's construction this is still null, so the default place added
		// from its loadCities is read back by loadCities itself.
		if (cityAdapter != null) {
			cityAdapter.loadCities();

			cityAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Drop-down rows are inflated fresh on each call, ignoring convertView.
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private String[] values;

		public MySimpleArrayAdapter(Context context, String[] values) {
			super(context, R.layout.list_autocomp, values);
			this.context = context;
			this.values = values;

		}

		@Override
		public void add(String object) {
			String[] tempvalues = new String[values.length + 1];
			this.values = tempvalues;
			this.values[this.values.length - 1] = object;
			super.add(object);

		}

		@Override
		public int getCount() {
			try {
				return super.getCount();
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		public View getDropDownView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final TextView x = (TextView) inflater.inflate(R.layout.list_autocomp, parent, false);

			x.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Toast.makeText(v.getContext(), "sfdsafd", Toast.LENGTH_LONG).show();

				}
			});

			return x;
		}

	}

	/**
	 * Wires the submit button, fills the country spinner, installs chained listeners and creates
	 * the place-list adapter. A country pick refreshes the city spinner, a city pick refreshes the
	 * districts, and a district pick sets selectedDistrict; onClick reads all three.
	 */
	public void InitializeEvents(View v) {
		Button btnsubmit = v.findViewById(R.id.buttonSubmit);

		this.registerForContextMenu(v.findViewById(R.id.buttonSubmit));
		btnsubmit.setOnClickListener(this);

		countries = sehirManager.getUlkeler();

		// Without a host activity this stops here, leaving the spinners empty and cityAdapter
		// null.
		if (getActivity() == null) {
			return;
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_spinner_item, countries);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		// attaching data adapter to spinner
		spinnerUlke.setAdapter(dataAdapter);

		spinnerUlke.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A blank entry is still recorded but stops before the refresh, so the city
				// spinner keeps the previous country's cities.
				String ulke = countries[position].trim();
				selectedCountry = ulke;
				if (ulke == null || ulke.length() < 1) {
					return;
				}
				cities = sehirManager.getSehirler(ulke);

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, cities);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				spinnerSehir.setAdapter(dataAdapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spinnerSehir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String sehir = cities[position].trim();
				selectedCity = cities[position].trim();
				if (sehir == null || sehir.length() < 1) {
					return;
				}
				// Districts need both selectedCountry, set by the country listener, and the city.
				districts = sehirManager.getIlceler(selectedCountry, selectedCity);

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, districts);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				spinnerIlce.setAdapter(dataAdapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spinnerIlce.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedDistrict = districts[position].trim();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// Its constructor reads the stored list and, if that list is empty, adds the default place
		// through AddCity.
		cityAdapter = new SehirListesiAdapter(getActivity());
		setListAdapter(cityAdapter);
	}

	/**
	 * This makes default location selected city should have full name.
	 *
	 * @param cityName full city name
	 */
	public void MakeDefault(String cityName) {
		// The name is reported to analytics, then saved under SECILISEHIR, the key getActiveCity
		// reads.
		Utils.TrackAnalytics(getActivity(), cityName);

		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		SharedPreferences.Editor editor = sharedPreference.edit();

		editor.putString("SECILISEHIR", cityName);

		editor.apply();

		// Reloading makes getView compare the rows against the new active city, which moves the
		// green highlight.
		cityAdapter.loadCities();

		cityAdapter.notifyDataSetChanged();

	}

	/**
	 * One row per stored place name, each with remove and make-active buttons; cityNames changes
	 * only through loadCities.
	 */
	public class SehirListesiAdapter extends BaseAdapter {

		String[] cityNames;
		Context context;
		LayoutInflater inflater;

		SehirListesiAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			loadCities();

		}

		/**
		 * An empty or missing list gets the default place resource through AddCity and is read
		 * again. After the last place is removed, AddCity sees cityNames as null, skips its
		 * duplicate check and calls loadCities once more, which now finds the default place.
		 */
		void loadCities() {

			cityNames = getAllSelectedCities();
			if (cityNames == null || cityNames.length < 1) {

				AddCity(getString(R.string.DEF_PLACE));
				cityNames = getAllSelectedCities();

			}
		}

		@Override
		public int getCount() {
			// A null cityNames throws here and is reported as zero rows.
			try {
				return cityNames.length;
			} catch (Exception e) {
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {
			try {
				return cityNames[position];
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows built here are never tagged, so this test holds on every call and each call
			// inflates a fresh row with its own listeners.
			if (convertView == null || convertView.getTag() == null) {

				convertView = inflater.inflate(R.layout.list_city_row, null);
				org.welranix.athantime.logic.Utils.ListViewAlternateRows(convertView, position);

				EditText edtSehir = convertView.findViewById(R.id.edittxtSEHIR);

				if (cityNames[position].equals(getActiveCity())) {
					edtSehir.setBackgroundColor(getResources().getColor(R.color.green1));
				}

				edtSehir.setText(cityNames[position]);

				Button btnSil = convertView.findViewById(R.id.btn_Sil);

				btnSil.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new AlertDialog.Builder(v.getContext())
								.setTitle(R.string.dialog_Onay)
								.setMessage(R.string.dialog_Eminmisinsil)

								.setPositiveButton(R.string.dialog_Evet,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int whichButton) {

												// The active city is read before removal. RemoveCity
												// reloads cityNames, so cityNames[0] is then the new
												// first place, or the default place if the list
												// became empty.
												String selectedActive = getActiveCity();
												String removed = cityNames[position];

												RemoveCity(removed);

												if (selectedActive.equals(removed)) {
													MakeDefault(cityNames[0]);
												}
											}
										})
								.setNegativeButton(R.string.dialog_Hayir, null).show();

					}
				});

				Button btnSec = convertView.findViewById(R.id.btn_Sec);

				btnSec.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new AlertDialog.Builder(v.getContext())

								.setTitle(R.string.dialog_Onay)
								.setMessage(R.string.dialog_Eminmisinaktif)
								.setPositiveButton(R.string.dialog_Evet,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int whichButton) {
												// position is the one captured when this row was
												// built.
												MakeDefault(cityNames[position]);
											}
										})
								.setNegativeButton(R.string.dialog_Hayir, null).show();

					}
				});

			}

			return convertView;
		}

	}

	/**
	 * Deletes the name with its trailing separator, then any remaining bare occurrence. Removing A
	 * from "|A|B" gives "|B", and removing B from "|A|B" gives "|A|", whose empty pieces are
	 * dropped on reading. The adapter is then reloaded.
	 */
	public void RemoveCity(String cityName) {

		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		SharedPreferences.Editor editor = sharedPreference.edit();
		try {

			String allPlaces = sharedPreference.getString("SEHIRLERLISTESI", "");

			allPlaces = allPlaces.replace(cityName + "|", "");

			allPlaces = allPlaces.replace(cityName, "");

			editor.putString("SEHIRLERLISTESI", allPlaces);
		} catch (Exception e) {
			e.printStackTrace();
		}

		editor.apply();

		cityAdapter.loadCities();
		cityAdapter.notifyDataSetChanged();

	}

	public String[] SearchCityNames(String cityNamePart) {

		DtSqliteAdapter myDbHelper = new DtSqliteAdapter(this.getActivity());
		myDbHelper.openToRead();

		ArrayList<String> cityNames = myDbHelper.getCities(cityNamePart);
		myDbHelper.close();

		return cityNames.toArray(new String[cityNames.size()]);

	}

	public String getActiveCity() {
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		String city = sharedPreference.getString("SECILISEHIR", "");

		return city;
	}

	/**
	 * Returns null for an empty stored string. Otherwise it splits on a literal "|" (escaped,
	 * since split takes a regex), so "|X" yields "" and "X" before Utils.removeEmptyStrings is
	 * applied.
	 */
	public String[] getAllSelectedCities() {
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		String cities = sharedPreference.getString("SEHIRLERLISTESI", "");

		if (cities.equals("")) {
			return null;
		}

		String[] cityNames = cities.split("\\|");

		cityNames = Utils.removeEmptyStrings(cityNames);

		return cityNames;
	}

}
