/*
 * Serves the place pickers with countries, cities of a country, districts of a city or a place id.
 * Each method opens a new adapter for reading on context, runs one sehirler query, closes the
 * adapter and returns the result, so no connection stays open between calls.
 */
package org.welranix.athantime.data;

import android.content.Context;

import java.util.ArrayList;

public class SehirManager {

	/**
	 * Not read or written by the methods of this class.
	 */
	public String ulke, sehir, ilce;

	public SehirManager(Context context) {
		this.context = context;
	}

	public Context context;

	public String[] getUlkeler() {

		DtSqliteAdapter dsa = new DtSqliteAdapter(context);
		dsa.openToRead();
		String[] result = dsa.getTumUlkeler();

		dsa.close();

		return result;
	}

	public String getPlaceID(String ulke, String sehir,String ilce) {

		DtSqliteAdapter dsa = new DtSqliteAdapter(context);
		dsa.openToRead();
		String result = dsa.getPlaceID(ulke, sehir,ilce);

		dsa.close();

		return result;
	}

	public String[] getSehirler(String ulke) {

		ArrayList<String> list;
		DtSqliteAdapter dsa = new DtSqliteAdapter(context);
		dsa.openToRead();
		list = dsa.getCities(ulke);

		String[] result = list.toArray(new String[list.size()]);

		dsa.close();

		return result;
	}

	public String[] getIlceler(String ulke,String sehir) {

		DtSqliteAdapter dsa = new DtSqliteAdapter(context);
		dsa.openToRead();
		String[] result = dsa.getTumIlceler(ulke, sehir);
		dsa.close();


		return result;
	}

}
