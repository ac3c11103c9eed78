// Stand-in for the Tencent location SDK's TencentLocation: a fix with coordinates and city.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getCity();
}
