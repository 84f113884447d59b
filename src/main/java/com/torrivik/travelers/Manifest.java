/*
 * Holds the app's custom permission name as a string constant.
 */
package com.torrivik.travelers;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.torrivik.travelers.permission.C2D_MESSAGE";
  }
}
