/*
 * Bundles the inputs of one upload job and is Serializable, so it can be stored or passed as a
 * whole. Values are set only through the five-argument constructor, since there are no setters,
 * and the no-argument form leaves every field null.
 */
package com.dalsanix.anywhereworks.object;

import app.util2.FileUploader.AccessLevel;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One queued upload: the files, who they are shared with, tags, access level and sender. */
public class UploadJDO implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<String> fileUris;
    private ArrayList<EntityJDO> userEntities;
    private ArrayList<String> listTags;
    /**
     * AccessLevel is the type nested in FileUploader; Java serialization of this object works only
     * if that type and EntityJDO are Serializable.
     */
    private AccessLevel awFileUploadType;
    private String senderName;

    public UploadJDO() {
    }

    /**
     * The three lists are kept by reference, not copied, so later changes to them show through the
     * getters.
     */
    public UploadJDO(ArrayList<String> fileUris, ArrayList<EntityJDO> userEntities, ArrayList<String> listTags, AccessLevel awFileUploadType, String senderName) {
        this.fileUris = fileUris;
        this.userEntities = userEntities;
        this.listTags = listTags;
        this.awFileUploadType = awFileUploadType;
        this.senderName = senderName;
    }

    public ArrayList<String> getFileUris() {
        return fileUris;
    }

    public ArrayList<EntityJDO> getUserEntities() {
        return userEntities;
    }

    public ArrayList<String> getListTags() {
        return listTags;
    }

    public AccessLevel getAwFileUploadType() {
        return awFileUploadType;
    }

    public String getSenderName() {
        return senderName;
    }

}
