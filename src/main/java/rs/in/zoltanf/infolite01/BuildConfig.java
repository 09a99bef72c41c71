package rs.in.zoltanf.infolite01;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
