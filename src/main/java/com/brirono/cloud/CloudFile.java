/*
 * Holds one file through an upload. The type tag and local path are fixed at construction, and
 * fileContent stays null until CloudManager writes the uploaded address into it.
 */
package com.brirono.cloud;

/**
 * A file the booking screens upload: fileType tags it ("photo", "mp3"), path is the local file,
 * fileContent the address it got once uploaded.
 */
public class CloudFile {

    private final String fileType;
    private final String path;
    /**
     * Null until a successful upload sets it.
     */
    private String fileContent;

    public CloudFile(String fileType, String path) {
        this.fileType = fileType;
        this.path = path;
    }

    public String getFileType() {
        return fileType;
    }

    public String getPath() {
        return path;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }
}
