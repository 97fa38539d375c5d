package com.dorlania.fApp;

public final class Manifest {
  public static final class permission {
    /**
     * Permission required by GCM messages
     */
    public static final String C2D_MESSAGE = "com.hyphenate.chatuidemo.permission.C2D_MESSAGE";
    /**
     * Permission required by MI messages
     */
    public static final String MIPUSH_RECEIVE = "com.hyphenate.chatuidemo.permission.MIPUSH_RECEIVE";
    /**
     * Prefixed with this application's id, unlike the two permissions above, which use another
     * package's prefix.
     */
    public static final String JPUSH_MESSAGE = "com.dorlania.toachlifeshop.permission.JPUSH_MESSAGE";
  }
}
