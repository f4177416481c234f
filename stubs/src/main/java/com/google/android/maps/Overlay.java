// Stand-in for Google Maps v1 (not served by any registry here): Overlay, something drawn over a
// MapView. It draws nothing.
package com.google.android.maps;

public abstract class Overlay {
}
