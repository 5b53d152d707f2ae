/*
 * Holds the fully qualified name of a custom app permission as a string constant.
 */
package com.zalnovo.sparc.imsbyod;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zalnovo.sparc.imsbyod.permission.C2D_MESSAGE";
  }
}
