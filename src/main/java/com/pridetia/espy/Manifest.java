/*
 * Exposes the C2D_MESSAGE permission name as a string constant under Manifest.permission.
 */
package com.pridetia.espy;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.pridetia.espy.permission.C2D_MESSAGE";
  }
}
