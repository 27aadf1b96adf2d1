package org.welranix.athantime.util;

/**
 * The Interface ConstantUtilInterface.
 */
public interface ConstantUtilInterface {

	/** The namaz log tag. */
	public static String NAMAZ_LOG_TAG = "namaz";
	
	/** The namaz qibla log tag. */
	public static String NAMAZ_QIBLA_LOG_TAG = "namaz qibla Manager";

		/**
	 * The minimum distance to change Updates.
	 */
	public static long MIN_LOCATION_DISTANCE = 20;

	/**
	 * The minimum time between updates.
	 */
	public static long MIN_LOCATION_TIME = 60;

	/** The MENU prefs. */
	public static int MENU_PREFS = 34;

	/** The MENU about. */
	public static int MENU_ABOUT = 33;
}
