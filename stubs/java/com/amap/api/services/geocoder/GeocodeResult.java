// Stand-in for AMap's forward-geocoding reply (com.amap.api.services.geocoder.GeocodeResult): only
// the type of the listener's second callback; the app asks no forward geocoding.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
