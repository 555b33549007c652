// Stands in for BDLocation of the Baidu location SDK (com.baidu.location), which no package registry
// serves: a location reported by LocationClient. It comes from the device's own last known position
// and carries no address, so the city is unknown (null).
package com.baidu.location;

public class BDLocation {

    public String getCity() {
        return null;
    }
}
