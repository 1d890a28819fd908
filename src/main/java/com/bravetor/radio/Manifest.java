/*
 * Holds the package's custom permission name as a string constant for use in code.
 */
package com.bravetor.radio;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.bravetor.radio.permission.C2D_MESSAGE";
  }
}
