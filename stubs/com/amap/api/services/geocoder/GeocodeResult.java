/* Stand-in for AMap's search SDK (needs AMap's servers); address-to-point search is not used. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
