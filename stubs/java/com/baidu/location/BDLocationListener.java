// Stands in for BDLocationListener of the Baidu location SDK (com.baidu.location), which no package
// registry serves: receives the locations a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {

    /** Called with the device's location, or null when none is known. */
    void onReceiveLocation(BDLocation location);
}
