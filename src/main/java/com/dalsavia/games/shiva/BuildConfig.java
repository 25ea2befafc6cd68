package com.dalsavia.games.shiva;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
