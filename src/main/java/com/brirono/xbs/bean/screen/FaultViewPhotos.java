/*
 * Groups eleven photo slots of one fault report, each a single RepairExecutedAttachment read
 * through its own getter. No setters are declared, so the slots are filled outside these methods.
 * A slot that was never supplied reads as null, so callers must check each one before they use it.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;

/**
 * The photos of a big-screen fault report, one attachment per required shot.
 */
public class FaultViewPhotos extends BaseBean {

    private RepairExecutedAttachment acceptanceCode;
    private RepairExecutedAttachment backSerialCode;
    private RepairExecutedAttachment boxHornA;
    /**
     * boxHornA to boxHornD are four independent fields, not a list. Code that handles all four
     * must read each getter in turn.
     */
    private RepairExecutedAttachment boxHornB;
    private RepairExecutedAttachment boxHornC;
    private RepairExecutedAttachment boxHornD;
    private RepairExecutedAttachment electricity;
    private RepairExecutedAttachment faultFeature;
    private RepairExecutedAttachment orderCode;
    private RepairExecutedAttachment receipt;
    private RepairExecutedAttachment serialCode;

    public RepairExecutedAttachment getAcceptanceCode() {
        return acceptanceCode;
    }

    public RepairExecutedAttachment getBackSerialCode() {
        return backSerialCode;
    }

    public RepairExecutedAttachment getBoxHornA() {
        return boxHornA;
    }

    public RepairExecutedAttachment getBoxHornB() {
        return boxHornB;
    }

    public RepairExecutedAttachment getBoxHornC() {
        return boxHornC;
    }

    public RepairExecutedAttachment getBoxHornD() {
        return boxHornD;
    }

    public RepairExecutedAttachment getElectricity() {
        return electricity;
    }

    public RepairExecutedAttachment getFaultFeature() {
        return faultFeature;
    }

    public RepairExecutedAttachment getOrderCode() {
        return orderCode;
    }

    public RepairExecutedAttachment getReceipt() {
        return receipt;
    }

    public RepairExecutedAttachment getSerialCode() {
        return serialCode;
    }
}
