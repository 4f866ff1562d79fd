/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.bridelor.annlite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bridelor.annlite.permission.C2D_MESSAGE";
    }
}
