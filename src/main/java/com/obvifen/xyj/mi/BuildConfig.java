package com.obvifen.xyj.mi;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
