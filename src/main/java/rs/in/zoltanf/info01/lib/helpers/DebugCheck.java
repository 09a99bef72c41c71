/*
 * Tells whether the installed package is signed with the Android debug certificate: each signature
 * is parsed as an X.509 certificate and its subject compared with the debug subject name. Any
 * failure is logged under the caller's class name and reported as false.
 */
package rs.in.zoltanf.info01.lib.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class DebugCheck {

	private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

	/**
	 * True only when the APK is signed with the Android debug certificate.
	 */
	public static boolean signedWithDebugKey(Context context, Class<?> cls) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// No signatures means no match, so the method falls through to false.
			if (pi.signatures != null) {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				for (Signature signature : pi.signatures) {
					X509Certificate cert = (X509Certificate) cf.generateCertificate(
							new ByteArrayInputStream(signature.toByteArray()));
					// One matching certificate is enough; the remaining signatures are not
					// checked.
					if (DEBUG_DN.equals(cert.getSubjectX500Principal())) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.d("Info 01", cls.getSimpleName() + "::signedWithDebugKey - " + e);
		}
		return false;
	}
}
