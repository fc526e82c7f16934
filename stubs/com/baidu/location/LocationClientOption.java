// Stand-in for Baidu location SDK's LocationClientOption: keeps the options; the stand-in client
// reads scanSpan (repeat interval) and isNeedAddress; the rest only matter to a real GPS device.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving }

    int scanSpan;
    boolean needAddress;

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean need) { this.needAddress = need; }
    /**
     * From here down, each setter ignores its argument, whereas Baidu's option stores it for the
     * client.
     */
    public void setProdName(String name) {}
    public void setOpenGps(boolean open) {}
    public void setLocationNotify(boolean notify) {}
    public void setIsNeedLocationDescribe(boolean need) {}
    public void setIsNeedLocationPoiList(boolean need) {}
    public void setIgnoreKillProcess(boolean ignore) {}
    public void SetIgnoreCacheException(boolean ignore) {}
    public void setEnableSimulateGps(boolean enable) {}
    public void setLocationMode(LocationMode mode) {}
    public void setCoorType(String type) {}
    public void setAddrType(String type) {}
}
