// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException, an exception of the Play-services security-provider installer (not served by any registry).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
