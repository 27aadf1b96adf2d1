/*
 * Holds one shared manager that keeps the selected city's athan-time rows, runs a once-a-second
 * countdown to the nearest time, and reacts to preference changes. onCreate stores the activity,
 * registers the instance as a preference listener, starts a DownloadTask and loads user state.
 * onResume then calls KalanSureyiAyarla, which shows today's row, computes the seconds left and
 * starts a Handler chain of ChronometerHandler objects. When that count reaches zero, the chain
 * calls KalanSureyiAyarla again. namazVakitleriList and CURRENT_CITY are shared by the countdown,
 * day sliding and the database read and write methods. Static helpers format stored dates and
 * times for display, including Hijri dates.
 */
package org.welranix.athantime.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.chrono.ChronoLocalDateTime;
import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.welranix.athantime.MyRevisionTask;
import org.welranix.athantime.activity.AthanTimeActivity;
import org.welranix.athantime.activity.Helpers;
import org.welranix.athantime.data.AthanTime;
import org.welranix.athantime.data.DtSqliteAdapter;
import org.welranix.athantime.logic.DownloadTask;
import org.welranix.athantime.logic.ITimeChangerInterface;
import org.welranix.athantimetr.R;
import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

/**
 * The Class AthanTimeManager.
 */

public class AthanTimeManager implements ITimeChangerInterface, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Refreshed from the Hijri preference in LoadUserState.
     */
    public static boolean HICRI_TAKVIM_GORUNECEKMI = false;
    public boolean reklam_acik = false;
    private static boolean DB_INITIALIZED = false;
    public static long SEHRIN_TAKVIM_BILGILERI_GUNCEL_MI = 0;
    private static boolean IFTARA_KALANSURE_GORUNECEKMI = false;
    /**
     * Created eagerly; every caller in this document goes through getInstance rather than
     * constructing its own.
     */
    private static AthanTimeManager instance = new AthanTimeManager();
    /**
     * Dash-separated key stored under "SECILISEHIR". getAthanTimeByDayDiff takes its fourth part
     * as the city code, so it needs at least four parts.
     */
    public String CURRENT_CITY = "";
    public AthanTimeActivity mainActivity;
    public int hicri_farki = 0;
    /**
     * Created lazily by chronometerThreadStart; chronometerPostDelayedThread assumes it already
     * exists.
     */
    private Handler chronometerRunnable;
    /**
     * Index 0 is treated as today and index 1 as the next day, both by the countdown and by
     * SlideDay's bounds.
     */
    private ArrayList<AthanTime> namazVakitleriList = new ArrayList<AthanTime>();
    private ChronometerHandler chronometerHandler;

    private void LoadUserState(Activity a) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(a.getApplicationContext());
        // Each group of reads has its own try, so a bad value in one group does not stop the later
        // groups.
        try {
            DB_INITIALIZED = pref.getBoolean("DB_INITIALIZED", false);
            CURRENT_CITY = pref.getString("SECILISEHIR", CURRENT_CITY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            String arkarenkDegeri = pref.getString(a.getString(R.string.back_pref_key), "#424447");
            // An empty background-colour value returns early, so the Hijri and iftar flags keep
            // their previous values.
            if (arkarenkDegeri.equals("")) {
                return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            //ayarlar kayıtlı ise
            HICRI_TAKVIM_GORUNECEKMI = pref.getBoolean(a.getString(R.string.hicri_pref_key), false);
            IFTARA_KALANSURE_GORUNECEKMI = pref.getBoolean(a.getString(R.string.iftar_pref_key), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void MakeDefault(Context a, String string) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(a.getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        // Because onCreate registers this instance as a listener, this write reaches
        // onSharedPreferenceChanged, which reloads the city and starts a download.
        edit.putString("SECILISEHIR", string);
        edit.apply();
    }

    /**
     * Expects "yyyy-MM-dd", because midnight UTC is appended before Instant.parse. Below API 26 it
     * returns null. Day 5 formats as "05 <month name> <year>", and the 1-based Hijri month indexes
     * Finals.hicriaylar after subtracting one.
     */
    static String toHijriDateString(String formattedDate) {
        String hijrahDateString = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ZonedDateTime zonedDateTime = Instant.parse(formattedDate + "T00:00:00.00Z").atZone(ZoneId.of("UTC"));
            ChronoLocalDateTime<HijrahDate> df = HijrahChronology.INSTANCE.localDateTime(zonedDateTime);
            hijrahDateString = String.format("%02d %s %d", df.get(ChronoField.DAY_OF_MONTH),
                    Finals.hicriaylar[df.get(ChronoField.MONTH_OF_YEAR) - 1],
                    df.get(ChronoField.YEAR));
        }
        return hijrahDateString;
    }

    /**
     * Chronometer thread start.
     *
     * @param gelen the seconds remaining
     */
    private void chronometerThreadStart(int gelen) {
        // Pending callbacks are removed first so only one countdown chain posts at a time. The
        // first tick runs one second later.
        if (chronometerRunnable == null) {
            chronometerRunnable = new Handler();
        } else {
            chronometerRunnable.removeCallbacksAndMessages(null);
        }

        chronometerRunnable.postDelayed(new ChronometerHandler(
                System.currentTimeMillis(), gelen), 1000);
    }

    private void chronometerThreadStop() {
        if (chronometerRunnable != null) {
            chronometerRunnable.removeCallbacksAndMessages(null);
        }
    }

    public static String getActiveCity(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        // Falls back to the DEF_PLACE resource when no city has been chosen.
        return pref.getString("SECILISEHIR", context.getString(R.string.DEF_PLACE));
    }

    public static String[] getAllSelectedCities(Context context) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        String sehirler = pref.getString("SEHIRLERLISTESI", "");
        // Returns null, not an empty array, when the list preference is absent or empty.
        if (sehirler.equals(""))
            return null;

        // The stored list is split on '|', which is escaped because split takes a regex.
        return Utils.removeEmptyStrings(sehirler.split("\\|"));
    }

    /**
     * Gets the athan time by day diff.
     *
     * @param i the day offset from today
     * @return the athan time by day diff
     */
    private AthanTime getAthanTimeByDayDiff(int i) {
        return getAthanTimeByDayDiff(i, mainActivity);
    }

    private AthanTime getAthanTimeByDayDiff(int i, Activity activity) {
        // Throws ArrayIndexOutOfBoundsException if CURRENT_CITY has fewer than four dash-separated
        // parts.
        String[] splited = CURRENT_CITY.split("-");
        String cityCode = splited[3];
        // Each call opens and closes its own adapter, so a single row is read straight from the
        // database rather than from namazVakitleriList.
        DtSqliteAdapter adapter = new DtSqliteAdapter(activity);
        adapter.openToRead();
        AthanTime m = adapter.getAthanTimeByCondition(String.format("yertarihid = '%s%s'",
                Utils.getDayString(i), cityCode));
        adapter.close();
        return m;
    }

    /**
     * @return the instance
     */
    public static AthanTimeManager getInstance() {
        return instance;
    }

    public static String getTarihforPrint(boolean includeDayName,
                                          String string) {
        return getTarihforPrint(includeDayName, string, 0);
    }

    public static String getTarihforPrint(boolean includeDayName,
                                          String string, int dateOffset) {
        // Input is "yyyyMMdd". "20240315" becomes GregorianCalendar(2024, 2, 15), because months
        // are 0-based. With the day name that gives "2024-03-15" followed by the locale's name for
        // Friday. Any parse failure returns the input unchanged.
        try {
            SimpleDateFormat sdf_with_dayname = new SimpleDateFormat("yyyy-MM-dd EEEE");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            GregorianCalendar gregorianCalendar = new GregorianCalendar(Integer.parseInt(string.substring(0, 4)), Integer.parseInt(string.substring(4, 6)) - 1, Integer.parseInt(string.substring(6, 8)));
            if (includeDayName) {
                return sdf_with_dayname.format(gregorianCalendar.getTime());
            } else {
                String res = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // dateOffset only shifts the Hijri result; the day-name branch ignores it.
                    gregorianCalendar.add(GregorianCalendar.DAY_OF_MONTH, dateOffset);
                    res = toHijriDateString(sdf.format(gregorianCalendar.getTime()));
                } else {
                    // Below API 26 the Joda IslamicChronology is used instead of java.time's
                    // HijrahChronology.
                    DateTime islamicDate = new DateTime(gregorianCalendar.getTime());
                    islamicDate = islamicDate.withChronology(IslamicChronology.getInstance());
                    islamicDate = islamicDate.plusDays(dateOffset);
                    res = String.format("%02d %s %d",
                            islamicDate.dayOfMonth().get(), Finals.hicriaylar[islamicDate.monthOfYear().get() - 1],
                            islamicDate.year().get());
                }
                return res;
            }
        } catch (Exception ex) {

        }
        return string;
    }

    public static String getTimeForPrint(String striped) {
        try {
            // Expects hour and minute separated by one space. "5 7" becomes "05 : 07"; input
            // without a space makes substring throw, so it is returned as given.
            int saat = Integer.valueOf(striped.substring(0, striped.indexOf(" ")));
            int dakika = Integer.valueOf(striped.substring(striped.indexOf(" ") + 1));
            striped = String.format("%02d : %02d", saat, dakika);
        } catch (Exception es) {

        }
        return striped;
    }

    public static String loadActiveCity(boolean updateIfNeeded, Activity activity) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext());
        String sehir = pref.getString("SECILISEHIR", activity.getString(R.string.DEF_PLACE));
        String tarih = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (updateIfNeeded) {
            // The last stored date is kept under a key equal to the city value. A missing entry
            // defaults to today's yyyyMMdd, so a city with no record is compared as today.
            String lastdate = pref.getString(sehir, tarih);
            // A download starts when that date is not later than Utils.getDayString(3). Both
            // values must parse as integers, and this check is not inside a try.
            if ((Integer.parseInt(lastdate) <= Integer.parseInt(Utils.getDayString(3)))) {
                AthanTimeManager.getInstance().CURRENT_CITY
                        = sehir;
                DownloadTask downloadTask = new DownloadTask(activity, AthanTimeManager.getInstance(), true);
                downloadTask.execute(null, null, null);
            }
        }

        return sehir;
    }

    /**
     * Preferences degistiginde.
     *
     * @param a
     */
    private void onSharedPreferenceChanged(Activity a, SharedPreferences pref, String key) {
        boolean keyExists = false;
        String hicri_pref_key = a.getString(R.string.hicri_pref_key);
        String iftar_pref_key = a.getString(R.string.iftar_pref_key);
        String arkaRenk_pref_key = a.getString(R.string.back_pref_key);
        // Choosing a city reloads it without the date check and always starts a download.
        if (key.equals("SECILISEHIR")) {
            CURRENT_CITY = AthanTimeManager.loadActiveCity(false, a);
            DownloadTask downloadTask = new DownloadTask(a, this, true);
            downloadTask.execute(null, null, null);
            keyExists = true;
        } else if (Utils.Contains(new String[]{hicri_pref_key, iftar_pref_key, arkaRenk_pref_key}, key)){
            keyExists = true;
            LoadUserState(a);
        }
        String gps_pref_key = a.getString(R.string.gps_pref_key);
        String state_location_pref_key = a.getString(R.string.state_location_pref_key);
        // Changing the state-location setting turns the GPS setting off. That write sends its own
        // change event back through this method.
        if (state_location_pref_key.equals(key)) {
            keyExists = true;
            pref.edit().putBoolean(gps_pref_key, false).apply();
        }
        // Unrecognised keys are only logged.
        if (!keyExists) {
            Log.i(ConstantUtilInterface.NAMAZ_LOG_TAG, "preference with key:" + key + " is changed and it is not handled properly");
        }
    }

    @Override
    public void KalanSureyiAyarla(Activity a) {
        try {
            int size = namazVakitleriList.size();
            // With no rows, a blank AthanTime is displayed and the countdown is stopped instead of
            // started.
            if (namazVakitleriList.size() < 1) {
                AthanTime yoktu = new AthanTime();
                ((AthanTimeActivity) a).setAthanTimeText(yoktu);
                // yarin bilgilerini almak gerekebilir.
                chronometerThreadStop();
                return;
            } else {
                ((AthanTimeActivity) a).setAthanTimeText(namazVakitleriList.get(0));
            }
            int suankiSaniye = Utils.BugunSuAnaKadarGecenToplamSaniye();
            int gelen_kalan = 0;
            //Bugünün en son vakti geçmiş mi ?
            if ((gelen_kalan = namazVakitleriList.get(0).EnYakinVaktiHesapla(suankiSaniye)) != 0) {
                gelen_kalan = namazVakitleriList.get(0).EnYakinVaktiHesapla(suankiSaniye) - suankiSaniye;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((AthanTimeActivity) a).EnYakinVaktiBoya(namazVakitleriList.get(0).enyakinVakitIndex);
                    }
                });
            } else {
                // Zero means today's times have passed. Without a row for tomorrow, no countdown
                // is started.
                if (size <= 1) return;
                // Değilse sonraki vakti bul
                gelen_kalan = namazVakitleriList.get(1).EnYakinVaktiHesapla(0) + 86400 - suankiSaniye;
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((AthanTimeActivity) a).EnYakinVaktiBoya(0);
                    }
                });
            }
            // Any exception is only logged, so the countdown is left as it was.
            chronometerThreadStart(gelen_kalan);
        } catch (Exception exc) {
            Log.d("HATAAAAAA", Arrays.toString(exc.getStackTrace()));
        }
    }

    @Override
    public void ReadAllItemsFromDb(Activity a) {
        // The whole list is replaced rather than mutated. Readers that hold the old reference keep
        // seeing the old rows.
        synchronized (this) {
            DtSqliteAdapter adapter = new DtSqliteAdapter(a);
            adapter.openToRead();
            namazVakitleriList = new ArrayList<AthanTime>();
            namazVakitleriList = adapter.listByPlaceAndTarih(CURRENT_CITY);
            adapter.close();
        }
    }

    /**
     * oankiGunFarki is the index of the row on screen, and the caller must store the returned
     * value. With 3 rows, NEXT at index 2 only shows a toast and returns 2. PREVIOUS stops at 0,
     * and TODAY resets to 0.
     */
    public int SlideDay(final AthanTimeActivity activity, DayOps dayOps, int oankiGunFarki) {
        try {
            switch (dayOps) {
                case PREVIOUS:
                    if (oankiGunFarki == 0) {
                        Toast.makeText(activity, "Öncesi yok!", Toast.LENGTH_SHORT).show();

                    } else {
                        --oankiGunFarki;
                        activity.setAthanTimeText(namazVakitleriList.get(oankiGunFarki));
                    }
                    break;
                case NEXT:
                    if (oankiGunFarki >= namazVakitleriList.size() - 1) {
                        Toast.makeText(activity, "Bu tarihe ait veri yok veya güncelleme gerekli! ", Toast.LENGTH_SHORT).show();
                    } else {
                        ++oankiGunFarki;
                        activity.setAthanTimeText(namazVakitleriList.get(oankiGunFarki));
                    }
                    break;
                case TODAY:
                    oankiGunFarki = 0;
                    if (namazVakitleriList.size() > 0) {
                        try {
                            activity.setAthanTimeText(namazVakitleriList
                                    .get(oankiGunFarki));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity,
                                activity.getString(R.string.nodataupdate),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            } // switch
        } catch (Exception ex) {
        }
        return oankiGunFarki;
    }

    /**
     * Works from database rows rather than namazVakitleriList. The handler passed in is the one
     * whose queued messages are cleared when tomorrow has no row.
     */
    public void VaktiHesapla(Handler handler) {
        try {
            int suankiSaniye = Utils.BugunSuAnaKadarGecenToplamSaniye();
            AthanTime athanTime = getAthanTimeByDayDiff(0);
            if (athanTime == null) return;
            // Bugünün en son vakti geçmiş mi ?
            int enYakinVakit = athanTime.EnYakinVaktiHesapla(suankiSaniye);
            // A negative difference moves to tomorrow's row, where EnYakinVaktiHesapla(0) picks
            // its first time.
            if (enYakinVakit - suankiSaniye < 0) {
                // Değilse yarınki ilk vakti ver.
                athanTime = getAthanTimeByDayDiff(1);
                if (athanTime == null) {
                    chronometerThreadStop();
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                athanTime.EnYakinVaktiHesapla(0);
            }
            // An index of -1 is shown as the first time.
            if (athanTime.enyakinVakitIndex == -1) athanTime.enyakinVakitIndex = 0;
            if (mainActivity != null)
                mainActivity.EnYakinVaktiBoya(athanTime.enyakinVakitIndex);
        } catch (Exception exc) {

        }
    }

    @Override
    public boolean WriteAllItemsToDb(ProgressDialog dialogGlobal, Activity a) {
        // Cleared before downloading, so KalanSureyiAyarla and SlideDay see no rows until
        // ReadAllItemsFromDb runs again.
        namazVakitleriList = new ArrayList<AthanTime>();
        if (null != dialogGlobal) {
            dialogGlobal.setMessage(a.getString(R.string.downloadingtext));
        }
        String databaseString = Helpers.getDatafromMyServer(a.getString(R.string.main_url), CURRENT_CITY);
        boolean result = false;
        // A failed fetch returns false without opening the database.
        if (null == databaseString) return result;
        DtSqliteAdapter adapter = new DtSqliteAdapter(a);
        try {
            adapter.openToWrite();
            // Puts each ';'-terminated statement on its own line before it is handed to
            // ReplaceViaSql.
            String final_data = databaseString.replace(";", ";\n");
            adapter.ReplaceViaSql(CURRENT_CITY, final_data);
            adapter.getLastDay(CURRENT_CITY);
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            if (null != dialogGlobal) {
                dialogGlobal.setMessage("BAGLANTI SIRASINDA HATA OLUSTU. ");
            }
            result = false;
        } finally {
            adapter.close();
        }
        return result;
    }

    public void chronometerPostDelayedThread(ChronometerHandler threadRunnable) {
        // ChronometerHandler re-posts itself here each second while its count is at least 1.
        chronometerRunnable.postDelayed(threadRunnable, 1000);
    }

    public void onCreate(AthanTimeActivity a) {
        // mainActivity is set before the listener is registered, because the listener's callback
        // passes mainActivity on.
        this.mainActivity = a;
        // Register OnSharedPreferenceChangeListener
        //To change state if Settings changed
        PreferenceManager
                .getDefaultSharedPreferences(a.getApplicationContext())
                .registerOnSharedPreferenceChangeListener(
                        AthanTimeManager.getInstance());
        DownloadTask downloadTask = new DownloadTask(mainActivity, AthanTimeManager.getInstance(), false);
        downloadTask.execute(null, null, null);

        AthanTimeManager.getInstance().LoadUserState(a);
        new MyRevisionTask().execute(null, null, null);
    }

    /**
     * On pause.
     */
    public void onPause() {
        // Pausing drops the pending tick. onResume recomputes the countdown from the current time
        // instead of resuming the old count.
        chronometerThreadStop();
    }

    /**
     * On resume.
     *
     * @param activity the activity
     */
    public void onResume(AthanTimeActivity activity) {
        // Only the first activity is kept; a later activity passed here does not replace
        // mainActivity.
        if (mainActivity == null) {
            mainActivity = activity;
        }
        KalanSureyiAyarla(mainActivity);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
     * java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Relays to the private overload with the stored activity, which is null if onCreate has
        // not run.
        onSharedPreferenceChanged(mainActivity, pref, key);
    }

    /**
     * Steps used by SlideDay: move one row back, reset to index 0, or move one row forward.
     */
    public enum DayOps {
        PREVIOUS,
        TODAY,
        NEXT
    }
}
