/*
 * Holds one permission name string constant under this package's namespace.
 */
package production.robokishan.pmusic;

public final class  Manifest {

    public static final class  permission {
        public static final String C2D_MESSAGE = "production.robokishan.pmusic.permission.C2D_MESSAGE";
    }
}
