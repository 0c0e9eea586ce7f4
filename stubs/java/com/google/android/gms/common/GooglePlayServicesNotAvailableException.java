// Stand-in for Google Play services' exception, part of the advertising-ID stand-in.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
