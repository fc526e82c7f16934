/*
 * Pairs two RepairExecutedAttachment items for one check: a photo of the check box lights and a
 * photo of the serial code. The no-argument constructor leaves both null, while the two-argument
 * one sets both at once. It implements Serializable, as does ViewCheckPhotos, which holds a list
 * of it.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.repair.RepairExecutedAttachment;

import java.io.Serializable;

public class ViewCheckPhoto implements Serializable {
    private RepairExecutedAttachment viewLight;//检查盒灯光
    private RepairExecutedAttachment serialCode;//序列码

    public ViewCheckPhoto(){}

    public ViewCheckPhoto(RepairExecutedAttachment viewLight, RepairExecutedAttachment serialCode) {
        this.viewLight = viewLight;
        this.serialCode = serialCode;
    }

    public RepairExecutedAttachment getViewLight() {
        return viewLight;
    }

    public void setViewLight(RepairExecutedAttachment viewLight) {
        this.viewLight = viewLight;
    }

    public RepairExecutedAttachment getSerialCode() {
        return serialCode;
    }

    public void setSerialCode(RepairExecutedAttachment serialCode) {
        this.serialCode = serialCode;
    }
}
