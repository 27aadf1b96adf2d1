/*
 * Holds one day's prayer times for one place as text, with "?? ??" until set, plus the column
 * names DtSqliteAdapter uses to store and read them. SaniyeyeCevir turns an "HH:MM" text into
 * seconds since midnight. EnYakinVaktiHesapla applies it over getMeaningfulColumnsInOrder to find
 * the next time and record its position in enyakinVakitIndex. convertToContentValues maps the
 * fields back to their columns for an update.
 */
package org.welranix.athantime.data;

import android.content.ContentValues;

public class AthanTime {

	public final static String TARIH = "tarih";
	public final static String YERTARIHID = "yertarihid";
	public final static String IMSAK = "imsak";
	public final static String GUNES = "gunes";
	public final static String OGLEN = "oglen";
	public final static String KIBLE = "kible";
	public final static String IKINDI = "ikindi";
	public final static String AKSAM = "aksam";
	public final static String YATSI = "yatsi";
	public final static String YER = "yer";

	public String tarih = null, imsak = "?? ??", gunes = "?? ??", oglen = "?? ??",
			Kible = "?? ??", ikindi = "?? ??", aksam = "?? ??",
			yatsi = "?? ??", yer = "?? ??", yerTarihId = "?? ??";

	/**
	 * Stays -1 until EnYakinVaktiHesapla finds a later time; a later call that finds none leaves
	 * the old index in place.
	 */
	public int enyakinVakitIndex = -1;

	/**
	 * Example: " 05:30 " trims to "05:30", giving (5*60+30)*60 = 19800; a text without a colon or
	 * with non-numeric parts, such as the default "?? ??", throws.
	 */
	public static int SaniyeyeCevir(String time) {
		String timestr = time.trim();
		return (((Integer.parseInt(timestr.split(":")[0])) * 60 + Integer
				.parseInt(timestr.split(":")[1])) * 60);
	}

	public String getFajr() {

		return imsak;
	}

	public String getSunrise() {

		return gunes;
	}

	public String getDhuhr() {

		return oglen;
	}

	public String getQibla() {

		return Kible;
	}

	public String getAsr() {

		return ikindi;
	}

	public String getMaghrib() {

		return aksam;
	}

	public String getIsha() {

		return yatsi;
	}

	public String getDay() {

		return tarih;
	}

	public void setFajr(String Imsak) {
		imsak = Imsak;
	}

	public void setSunrise(String GunesDogus) {
		gunes = GunesDogus;
	}

	public void setDhuhr(String Oglen) {
		oglen = Oglen;
	}

	public void setQibla(String KibleYoni) {
		Kible = KibleYoni;
	}

	public void setAsr(String Ikindi) {
		ikindi = Ikindi;
	}

	public void setMaghrib(String Aksam) {
		aksam = Aksam;
	}

	public void setIsha(String Yatsi) {
		yatsi = Yatsi;
	}

	public void setDay(String Tarih) {
		tarih = Tarih;
	}

	public static String[] getColumns() {

		return new String[] { YERTARIHID, YER, TARIH, IMSAK, GUNES, OGLEN,
				KIBLE, IKINDI, AKSAM, YATSI };
	}

	/**
	 * EnYakinVaktiHesapla indexes into this order; getQibla is not part of the list.
	 */
	public String[] getMeaningfulColumnsInOrder() {

		return new String[] { getFajr(), getSunrise(), getDhuhr(), getAsr(),
				getMaghrib(), getIsha() };
	}

	/**
	 * Returns the first time strictly after the given second. Example with 05:00, 06:30 and 12:10
	 * first: 25000 is past 18000 and 23400 but before 43800, so it returns 43800 and sets the
	 * index to 2. After the last time it returns 0.
	 */
	public int EnYakinVaktiHesapla(int secondSinceMidNight) {
		int vakit = 0;

		for (int i = 0; i < getMeaningfulColumnsInOrder().length; i++) {
			if (secondSinceMidNight < AthanTime
					.SaniyeyeCevir(getMeaningfulColumnsInOrder()[i])) {
				vakit = AthanTime
						.SaniyeyeCevir(getMeaningfulColumnsInOrder()[i]);
				enyakinVakitIndex = i;
				break;
			}

		}
		return vakit;
	}

	/**
	 * tarih, yerTarihId and yer go in as they are, so null stays null; the six times and Kible are
	 * dereferenced through toString.
	 */
	public ContentValues convertToContentValues() {

		ContentValues values = new ContentValues();

		values.put(AthanTime.TARIH, tarih);
		values.put(AthanTime.YERTARIHID, yerTarihId);
		values.put(AthanTime.YER, yer);
		values.put(AthanTime.IMSAK, imsak.toString());
		values.put(AthanTime.GUNES, gunes.toString());
		values.put(AthanTime.OGLEN, oglen.toString());
		values.put(AthanTime.KIBLE, Kible.toString());
		values.put(AthanTime.IKINDI, ikindi.toString());
		values.put(AthanTime.AKSAM, aksam.toString());
		values.put(AthanTime.YATSI, yatsi.toString());

		return values;

	}

}
