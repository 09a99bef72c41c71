package rs.in.zoltanf.info01.lib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class USSDHelper {

	/**
	 * Dials the USSD code (for example "*111#"); its '#' has to be encoded in the tel: URI.
	 */
	public static void SendUSSDCall(Context context, String code) {
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(code)));
		context.startActivity(callIntent);
	}
}
