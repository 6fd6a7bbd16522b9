package com.quavetia.o2osh_user;

public final class Manifest {

  public static final class permission {

    /**
     * Allows programs to call Baidu location services
     */
    public final static String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
  }
}
