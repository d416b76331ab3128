// Stand-in for Google Play services Places (not available here): a filter on place types; the
// places here have no types, so it narrows nothing.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
