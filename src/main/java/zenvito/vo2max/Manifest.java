/*
 * Keeps, as a constant, the app-specific permission name for cloud-to-device messages.
 */
package zenvito.vo2max;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="zenvito.vo2max.permission.C2D_MESSAGE";
    }
}
