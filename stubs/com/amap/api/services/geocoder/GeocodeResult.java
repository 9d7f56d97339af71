/* Stand-in for AMap's search SDK (see LIBRARIES.md); address-to-point search is not used. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
