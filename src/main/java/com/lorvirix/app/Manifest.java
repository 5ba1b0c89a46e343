/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.lorvirix.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorvirix.app.permission.C2D_MESSAGE";
    }
}
