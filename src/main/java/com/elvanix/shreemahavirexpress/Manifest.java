/*
 * Holds the app's C2D_MESSAGE permission name as a string constant inside a nested permission
 * class.
 */
package com.elvanix.shreemahavirexpress;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.elvanix.shreemahavirexpress.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
