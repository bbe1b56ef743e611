/*
 * Constant holding the app's C2D_MESSAGE permission name for code.
 */
package com.pritedex.moviereviewtrailer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pritedex.moviereviewtrailer.permission.C2D_MESSAGE";
    }
}
