/*
 * A short equipment summary: brand, device name, image, model and a maintenance count.
 */
package com.brirono.xbs.bean.device;

import com.brirono.xbs.bean.BaseBean;

public class EsMyEquipment extends BaseBean {

    private String brand;
    private String deviceName;
    private String imageUrl;
    /**
     * maintenanceTimes is a boxed Integer, so it is null when unknown; unboxing a null value
     * throws.
     */
    private Integer maintenanceTimes;
    private String model;

    public String getBrand() {
        return brand;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Only the name and the image can be overwritten, because the other fields have only getters.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getMaintenanceTimes() {
        return maintenanceTimes;
    }

    public String getModel() {
        return model;
    }
}
