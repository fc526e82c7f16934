/*
 * Groups the check photos of a repair with a flag telling whether a bad area, light or dead
 * cabinet was found. The flag starts false and the list null until set; the getter hands back the
 * same list object that was passed to the setter, so changes made through it are seen here.
 */
package com.brirono.xbs.bean.screen;

import java.io.Serializable;
import java.util.List;

public class ViewCheckPhotos implements Serializable {
    private boolean hasFaultView;//是否有坏区/灯/死机箱
    private List<ViewCheckPhoto> viewCheckPhotos;

    public boolean isHasFaultView() {
        return hasFaultView;
    }

    public void setHasFaultView(boolean hasFaultView) {
        this.hasFaultView = hasFaultView;
    }

    public List<ViewCheckPhoto> getViewCheckPhotos() {
        return viewCheckPhotos;
    }

    public void setViewCheckPhotos(List<ViewCheckPhoto> viewCheckPhotos) {
        this.viewCheckPhotos = viewCheckPhotos;
    }
}
