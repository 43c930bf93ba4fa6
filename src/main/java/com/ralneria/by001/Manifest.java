/*
 * Holds the app's custom permission name as a string constant.
 */
package com.ralneria.by001;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ralneria.px001.iqy.permission.JPUSH_MESSAGE";
  }
}
