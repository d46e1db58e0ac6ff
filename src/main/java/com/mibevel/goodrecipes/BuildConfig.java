package com.mibevel.goodrecipes;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
