// Stand-in for com.google.android.gms.security.ProviderInstaller, the Play-services security-provider installer (not served by any registry).
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {
	// Leaves the platform's security provider as it is.
	public static void installIfNeeded(Context context) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
	}
}
