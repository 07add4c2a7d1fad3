/*
 * Holds the full name of the app's C2D_MESSAGE permission as a string constant.
 */
package net.lanletec.apps.logcatviewer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.lanletec.apps.logcatviewer.permission.C2D_MESSAGE";
    }
}
