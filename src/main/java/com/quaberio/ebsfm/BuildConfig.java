package com.quaberio.ebsfm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quaberio.suzanafm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "suzana";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "2.2";
  public static final String METADATA_ACTION = "suzana.METADATA";
  public static final String AUDIO_STREAM_ACTION = "suzana.AUDIO_STREAM";
  public static final String STOP_ACTION = "suzana.STOP_ACTION";
  public static final String AUDIO_VOLUME_ACTION = "suzana.AUDIO_VOLUME_ACTION";
  public static final int DEFAULT_THEME = 2;
  public static final String SPLASH_BG_COLOR = "#e6212a";
  public static final boolean SPLASH_BG = false;
}
