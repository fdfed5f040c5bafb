/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.melbenix.AHVS;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melbenix.AHVS.permission.C2D_MESSAGE";
    }
}
