/*
 * Process-wide static settings shared by the app, mostly mutable fields plus a few constants. PATH
 * starts empty and is filled in by InitializePaths. LoadOrDownloadImage in Utils builds file URIs
 * from PATH.
 */
package org.welranix.athantime.logic;

import android.os.Environment;

import java.io.File;

public final class MySession {
	
	/*
	 * Bu sinifda bizim uygulama tarafindan kullandigimiz degiskenlerimiz yer almaktadir.
	 */
	
	public final static String ENCRYPTED_PREFERENCS_NAME = "ULU_SOZLUK_ANDROID_APP_PREF"; 
		
	public final static String ENTRY_QUERY_TYPE="search";
	
	
	public static int USERS_SCREEN_WIDTH = 480;
	public static int USERS_SCREEN_HEIGHT = 800;
	public static int YAZI_BUYUKLUGU = 18;
	public static String ORDER_BY = " impact desc ";
	/**
	 * Paga ya da sayfaya gelen sonuc miktari
	 */
	public static int PAGING_COUNT = 25;
	
	/*
	 * halihazirde kullandiktarimiz ayarlarimiz ve static field degiskenlerimiz
	 */
	 
	public static String PREFERENCS_NAME = "newsus";
	public static long s_SQLITEDB_EXISTS=0;

	public static String PATH = "";
	
	/**
	 * Nested holder for the string keys used in bundles.
	 */
	public final class BUNDLES{		
		  public final static String KEY="key";
		  public final static String QUERY="query";
		  public final static String DIRECT_URL="url";
		  
		}
	public static String ACILIS_SAYFASI="AnaSayfa";

	public static String[] dummyArr = new String[] { "ss" };

	/**
	 * Looks for tmp.tmp under the current PATH, which is relative to the working directory while
	 * PATH is still empty. If it is absent, PATH is reset to an "ouuu" folder on external storage
	 * and that folder is created. Any exception is only printed, leaving PATH as it was.
	 */
	public static void InitializePaths() {
		try {
			File file = new File(PATH+"tmp.tmp");

			if (!file.exists()) {

				PATH = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/ouuu/";
				new File(PATH).mkdirs();

			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
