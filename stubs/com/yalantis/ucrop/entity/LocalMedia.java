// Stub: stands in for com.yalantis.ucrop.entity.LocalMedia (picture picker's ucrop fork, not served).
// One picked or remote media item: file path, upload (compressed) path, type 1 image / 2 video, id, duration in ms.
package com.yalantis.ucrop.entity;

public class LocalMedia {
    private String id;
    private String path;
    private String compressPath;
    private int type;
    private long duration;

    public LocalMedia() {
    }

    public LocalMedia(int type, String id, String path, String compressPath) {
        this.type = type;
        this.id = id;
        this.path = path;
        this.compressPath = compressPath;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
