package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An uploaded file as the upload service reports it, passed on unchanged as an "attachmentLinks"
 * entry of a new feed post. Jackson keeps every field it reads and writes them back in order.
 */
public class UploadFeedsAttachmentJDO {

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public UploadFeedsAttachmentJDO() {
    }

    @JsonAnyGetter
    public Map<String, Object> getFields() {
        return fields;
    }

    @JsonAnySetter
    public void setField(String name, Object value) {
        fields.put(name, value);
    }
}
