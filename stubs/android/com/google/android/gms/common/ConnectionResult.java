// Stand-in for Google Play services' ConnectionResult (no registry here serves it). The stand-in
// GoogleApiClient connects to nothing and never fails, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
