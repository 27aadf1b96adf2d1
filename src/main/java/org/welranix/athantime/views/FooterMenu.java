/*
 * Inflates a footer of four buttons into this layout and wires each one. One button opens
 * CityChooser, one opens UserPreferenceActivity, one shows a dialog for choosing which selected
 * city is displayed, and one runs UpdateTimesTask. The task fetches data for the active city on a
 * background thread, writes it to the SQLite store, then back on the UI thread writes a preference
 * value and dismisses its progress dialog. The activity given to the constructor is kept and used
 * for dialogs, analytics, the task and preferences.
 */
package org.welranix.athantime.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.welranix.athantime.activity.CityChooser;
import org.welranix.athantime.activity.Helpers;
import org.welranix.athantime.activity.UserPreferenceActivity;
import org.welranix.athantime.data.DtSqliteAdapter;
import org.welranix.athantime.util.AthanTimeManager;
import org.welranix.athantime.util.Utils;
import org.welranix.athantimetr.R;

public class FooterMenu extends RelativeLayout{

    private LayoutInflater inflater;
    public Activity activity;

    /**
     * Field initializers run after super() and before the rest of this body, so the listener
     * fields are already set when attached. Inflating with attachToRoot true adds the layout's
     * views as children of this view, which is why findViewById on this view finds the buttons.
     */
    public FooterMenu(final Activity c,AttributeSet attrs) {
        super(c, attrs);
        activity=c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_footer_external, this,true);
        findViewById(R.id.cf_tumsehirler).setOnClickListener(sehirayarlariclick);
        findViewById(R.id.cf_options).setOnClickListener(ayarlarclicklistener);
        findViewById(R.id.cf_update).setOnClickListener(updateClickListener);
        findViewById(R.id.cf_sehirsec).setOnClickListener(kendisehrinisec);

    }

    private OnClickListener sehirayarlariclick =new OnClickListener() {
        public void onClick(View v) {
            getContext().startActivity(new Intent(getContext(), CityChooser.class));
        }
    };

    private OnClickListener updateClickListener =new OnClickListener() {
        public void onClick(View v) {
            Utils.TrackAnalytics(activity,"update started");
            new UpdateTimesTask(activity).execute(null,null,null);
        }
    };
    
    private OnClickListener  ayarlarclicklistener=new OnClickListener() {
        public void onClick(View v) {
            getContext().startActivity(new Intent(getContext(),UserPreferenceActivity.class));
        }
    };
    
    private OnClickListener kendisehrinisec = new OnClickListener() {
        public void onClick(View v) {
            CreatePlaceUpdateDialog();
        }
    };


    /**
     * Preselects the active city's index among the selected cities, or index 0 if it is not among
     * them. For example, with cities A, B and C and active city B, checkedItem becomes 1. If a
     * name repeats, the last match wins. With no selected cities, no list is set and the dialog
     * shows only its buttons.
     */
    public void CreatePlaceUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Ekranda Görünecek Şehri Seçiniz!");

        String[] s =  AthanTimeManager.getAllSelectedCities(activity);
        int checkedItem = 0;

        if (s != null && s.length>0) {
            String curActiveState = AthanTimeManager.getActiveCity(activity);
            for (int i = 0; i < s.length; i++) {
                if (s[i].equals(curActiveState))
                    checkedItem = i;
            }
            builder.setSingleChoiceItems(s, checkedItem, null);
        }

        builder.setPositiveButton("KAYDET", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
                Utils.TrackAnalytics(activity,"HIZLI ŞEHİR DEĞİŞTİRME");

                // The builder creates an AlertDialog, so this cast holds. Its list reflects the
                // radio choice the user made before pressing the button.
                AlertDialog ad = (AlertDialog) dialog;
                ListView list = ad.getListView();
                // the list is absent when no cities are selected yet
                if (list == null)
                    return;
                int idOfSelected = list.getCheckedItemPosition();
                // A negative position means no row is checked, so the default city is left
                // unchanged.
                if (idOfSelected < 0)
                    return;
                String selectedPlace = list.getItemAtPosition(idOfSelected).toString();

                AthanTimeManager.MakeDefault(activity,selectedPlace);
            }
        });


        builder.setNegativeButton("Listeyi Düzenle", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Intent ii = new Intent(activity, CityChooser.class);
                activity.startActivity(ii);
            }
        });

        builder.show();
    }

    /**
     * The String parameters are not read, so execute can be given nulls.
     */
    public class UpdateTimesTask extends AsyncTask<String, String, String> {
        public Context context;

        public UpdateTimesTask(Context c) {
            context = c;
        }

        @Override
        protected String doInBackground(String... params) {
            fetchAndStoreTimes();

            return null;
        }

        void fetchAndStoreTimes(){
            String currentCity = AthanTimeManager.getActiveCity(context);
            String data = Helpers.getDatafromMyServer(context.getString(R.string.main_url),currentCity);
            // If no data came back, the database is not touched, but onPostExecute still runs and
            // dismisses the dialog.
            if (data == null) return;

            DtSqliteAdapter adapter = new DtSqliteAdapter(context);
            // A SQLException is only logged. The finally block closes the adapter whether or not
            // the write succeeded.
            try {
                adapter.openToWrite();
                adapter.ReplaceViaSql(currentCity, data);
                adapter.getLastDay(currentCity);

            } catch (SQLException e) {
                e.printStackTrace();
            }finally{
                adapter.close();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground, including when nothing was fetched.
            DummySharedPreferencesOperation();
            try {
                if (pd != null) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        /**
         * Stays null if ProgressDialog.show threw in onPreExecute, which is why onPostExecute
         * checks for null.
         */
        private ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            try {
                // onPreExecute runs on the UI thread before doInBackground, so the dialog is
                // visible while the download runs.
                pd=ProgressDialog.show(context,context.getResources().getString(R.string.app_name),"Diyanet'ten veriler indiriliyor...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }
    }


    /**
     * Writes "tmp" = "1" to the default preferences. commit writes synchronously on the calling
     * thread, which is the UI thread when called from onPostExecute.
     */
    public void DummySharedPreferencesOperation() {

        SharedPreferences.Editor prefsPrivateEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        try {
            prefsPrivateEditor.putString("tmp", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefsPrivateEditor.commit();
    }


}
