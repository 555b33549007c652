// Stands in for LocationClientOption of the Baidu location SDK (com.baidu.location), which no package
// registry serves. LocationClient reports the device's last known location whatever is chosen here,
// so these settings are accepted and have no effect.
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void disableCache(boolean disable) {
    }

    public void setPriority(int priority) {
    }
}
