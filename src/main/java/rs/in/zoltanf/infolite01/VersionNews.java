/*
 * Builds the release-notes text for OverviewActivity's upgrade dialog. getCurrentVersion reads the
 * installed versionCode. getAllVersionNews walks version codes from the current one down to just
 * above the last one seen and joins each non-empty getVersionNews entry. A greeting is prefixed
 * only when at least one entry was found.
 */
package rs.in.zoltanf.infolite01;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Utility class for retrieving all the "New" features for Current version of application...
 */
public final class VersionNews {

    public static int getCurrentVersion (Context context)
    {
        // Stays -1 if the package lookup fails; getAllVersionNews then loops zero times for any
        // starting value of -1 or more, so no news is produced.
        int version = -1;
        try
        {
            PackageManager pm = context.getPackageManager ();
            PackageInfo pi = pm.getPackageInfo (context.getPackageName (), 0);
            version = pi.versionCode;

        } catch (Exception e)
        {
            Log.e ("Info01.VersionNews", "Couldn't find package information in PackageManager", e);
        }
        return version;
    }

    /**
     *
     * @param fromVersion Last stored version (exclusive)
     * @param toVersion Current Version
     * @return All the new features for Current version of application
     */
    public static String getAllVersionNews(int fromVersion, int toVersion){
        String allNews = "";
        // Example: from 107 to 110 visits 110, 109 and 108 (107 is excluded), newest first, with a
        // blank line after each entry. Codes with no entry, such as 111, add nothing.
        for (int i = toVersion; i > fromVersion; i--) {
            String oneVersionNews = getVersionNews(i);
            if (oneVersionNews.length() > 0) {
                allNews += oneVersionNews + "\n\n";
            }
        }
        // An empty result stays empty, so the caller's length check shows no dialog.
        if (allNews.length() > 0) {
            allNews = "Poštovani korisnici,\n\n" +
                    "Molim Vas da podržite razvoj ove aplikacije davanjem ocene na " +
                    "Android Marketu. Autora možete kontaktirati putem opcije \"Kontaktiraj autora\" u " +
                    "podešavanjima aplikacije.\n\n" +
                    allNews;
        }
        return allNews;
    }

    public static final String getVersionNews(int version){
        String news = "";
        // Codes without a case return the empty string; 110 and 112 share one text.
        switch (version){
            case 105:
                news = "v3.0.3";
                news += "\n- Kompletan redizajn aplikacije";
                news += "\n- Podrška za novije Android verzije";
                news += "\n- Widget sada podržava transparenciju (minimum Android 2.2)";
                break;
            case 107:
                news = "v3.0.5";
                news += "\n- Ispravke kod prikaza vrednosti na widget-u (problemi sa decimalnim brojevima)";
                news += "\n- Razne druge ispravke.";
                break;
            case 108:
                news = "v3.0.6";
                news += "\n- Ispravke za osvežavanje podataka i widget-a";
                break;
            case 109:
                news = "v3.1.0";
                news += "\n- Mogućnost promene parametara vidžeta (klikom na vidžet otvara se aplikacija, u glavnom meniju aplikacije pojaviće se opcija <<Parametri vidžeta>> )";
                news += "\n- Nova opcija u glavnom meniju <<Portal operatera>>";
                break;
            case 110:
            case 112:
                news = "v3.1.2";
                news += "\n- Manje ispravke i optimizacije u radu aplikacije.";
                break;
        }
        return news;
    }
}
