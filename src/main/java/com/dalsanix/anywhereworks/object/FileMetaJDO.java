/*
 * Carries a local file's name, MIME type and size as a plain holder, with no parsing or parcelling
 * of its own.
 */
package com.dalsanix.anywhereworks.object;


/** Name, MIME type and size of a local file to upload. */
public class FileMetaJDO {
    private String fileName;
    private String MIMEType;
    /**
     * A float holds whole numbers exactly only up to 16,777,216, so larger sizes get rounded.
     */
    private float fileSize;

    public FileMetaJDO() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMIMEType() {
        return MIMEType;
    }

    public void setMIMEType(String MIMEType) {
        this.MIMEType = MIMEType;
    }

    public float getFileSize() {
        return fileSize;
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

}
