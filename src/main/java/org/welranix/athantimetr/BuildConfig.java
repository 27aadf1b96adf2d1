package org.welranix.athantimetr;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "org.welranix.athantimetr";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "reklamli";
  public final static int VERSION_CODE = 68;
  public final static String VERSION_NAME = "2020_ramazan";
}
