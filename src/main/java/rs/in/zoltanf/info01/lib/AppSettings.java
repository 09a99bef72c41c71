package rs.in.zoltanf.info01.lib;

public class AppSettings {

	// Value of the "appKind" extra that the Info Lite 01 app hands to RefreshService
	public static final int APP_INFOLITE01 = 1;

	// Address of the operator's info server (its stand-in runs on this machine, see README)
	public static String INFO_SERVER_URL = "http://127.0.0.1:8080/";
}
