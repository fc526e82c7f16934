// Stub: stands in for com.luck.picture.lib.model.FunctionOptions (old picture picker, not served).
// Picker settings: type 1 image / 2 video, selectMode 1 multiple / 2 single, max count, already chosen
// items, size limit in bytes (maxB) and crop flags (kept; the stand-in does not crop).
package com.luck.picture.lib.model;

import com.yalantis.ucrop.entity.LocalMedia;

import java.util.List;

public class FunctionOptions {
    int type = 1;
    int selectMode = 1;
    int maxSelectNum = 9;
    int maxB;
    boolean enableCrop, circularCut, freeStyleCrop;
    List<LocalMedia> selectMedia;

    public static class Builder {
        private final FunctionOptions o = new FunctionOptions();

        public Builder setType(int type) { o.type = type; return this; }
        public Builder setSelectMode(int selectMode) { o.selectMode = selectMode; return this; }
        public Builder setMaxSelectNum(int maxSelectNum) { o.maxSelectNum = maxSelectNum; return this; }
        public Builder setSelectMedia(List<LocalMedia> selectMedia) { o.selectMedia = selectMedia; return this; }
        public Builder setMaxB(int maxB) { o.maxB = maxB; return this; }
        public Builder setEnableCrop(boolean enableCrop) { o.enableCrop = enableCrop; return this; }
        public Builder setCircularCut(boolean circularCut) { o.circularCut = circularCut; return this; }
        public Builder setFreeStyleCrop(boolean freeStyleCrop) { o.freeStyleCrop = freeStyleCrop; return this; }
        public FunctionOptions create() { return o; }
    }
}
