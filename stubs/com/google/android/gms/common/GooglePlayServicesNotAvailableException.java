// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException, an exception of the Play-services security-provider installer (not served by any registry).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
