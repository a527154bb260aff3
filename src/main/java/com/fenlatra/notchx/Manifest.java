/*
 * Holds the C2D_MESSAGE permission name as a single string constant.
 */
package com.fenlatra.notchx;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenlatra.notchx.permission.C2D_MESSAGE";
    }
}
