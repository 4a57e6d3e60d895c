package com.dalsanix.anywhereworks.object;

import java.util.ArrayList;
import java.util.List;

/** The collabs (streams) parsed from one response. */
public class AwCollection {
    private ArrayList<StreamJDO> streamJDOList = new ArrayList<>();

    public AwCollection() {
    }

    public ArrayList<StreamJDO> getStreamJDOList() {
        return streamJDOList;
    }

    public void setStreamJDOList(ArrayList<StreamJDO> streamJDOList) {
        this.streamJDOList = streamJDOList;
    }

}
