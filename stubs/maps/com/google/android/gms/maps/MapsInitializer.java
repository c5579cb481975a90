// Stand-in for the Google Maps Android API class MapsInitializer, which is not served here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	public static int initialize(Context context) {
		return 0;
	}
}
