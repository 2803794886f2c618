/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package it.welvatra.stsmartcontrol;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.welvatra.stsmartcontrol.permission.C2D_MESSAGE";
    }
}
