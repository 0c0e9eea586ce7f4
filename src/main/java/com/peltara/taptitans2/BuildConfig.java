package com.peltara.taptitans2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peltara.taptitans2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 719010;
  public static final String VERSION_NAME = "7.19.1";
}
