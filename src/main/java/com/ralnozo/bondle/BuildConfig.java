package com.ralnozo.bondle;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralnozo.bondle";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.6.1";
  public static final String DOCUMENTS_AUTHORITY = "com.ralnozo.bondle.providers.documents";
  public static final int VERSION_CODE = 426;
  public static final boolean ENABLE_CRASHLYTICS = true;
}
