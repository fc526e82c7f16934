package com.brirono.xbs.bean;

/**
 * A stored file: fileContent is its url. oldFileContent and fileStatus ("add", "edit") tell the
 * server what changed when a file is replaced.
 */
public class SysFileMeta extends BaseBean {

    private String fileContent;
    private String oldFileContent;
    private String fileStatus;

    /**
     * Leaves all three fields null.
     */
    public SysFileMeta() {
    }

    /**
     * Sets only the url; oldFileContent and fileStatus stay null.
     */
    public SysFileMeta(String fileContent) {
        this.fileContent = fileContent;
    }

    /**
     * Full form for a replacement: the new url, the url it replaces, and the status string.
     */
    public SysFileMeta(String fileContent, String oldFileContent, String fileStatus) {
        this.fileContent = fileContent;
        this.oldFileContent = oldFileContent;
        this.fileStatus = fileStatus;
    }

    public String getFileContent() {
        return fileContent;
    }

    /**
     * Only fileContent can change after construction, because the other two fields have no setter.
     */
    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }
}
