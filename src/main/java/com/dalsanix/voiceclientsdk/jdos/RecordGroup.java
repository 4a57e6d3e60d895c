package com.dalsanix.voiceclientsdk.jdos;

import java.util.ArrayList;
import java.util.List;

/** Calls of one caller (key = caller id) grouped together in the recent-calls list. */
public class RecordGroup {
    private List<ContactInfo> items;
    private String key;

    public RecordGroup() {
    }

    public RecordGroup(List<ContactInfo> items, String key) {
        this.items = items != null ? items : new ArrayList<>();
        this.key = key;
    }

    /** The calls of the group (the same list as getItems). */
    public List<ContactInfo> getCallLogs() {
        return items;
    }

    /** The calls of the group (the same list as getItems). */
    public List<ContactInfo> getRecords() {
        return items;
    }

    public List<ContactInfo> getItems() {
        return items;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
