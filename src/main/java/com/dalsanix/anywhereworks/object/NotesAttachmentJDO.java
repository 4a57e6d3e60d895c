/*
 * Bean for one note attachment, filled by Jackson and Serializable, so it can travel inside an
 * InteractionNote's parcelled list.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/** A file attached to an interaction note. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotesAttachmentJDO implements Serializable {
    /**
     * Fixed so the serialized form stays readable between builds while the fields stay compatible;
     * change it only when they do not.
     */
    private static final long serialVersionUID = 1L;
    private String fileUrl;
    private String fileName;
    private String contentType;

    public NotesAttachmentJDO() {
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
