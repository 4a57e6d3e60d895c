/*
 * Groups the streams, roles and accounts read from one response into three lists. Each list starts
 * empty rather than null, so readers can loop over it at once. The getters return the live lists,
 * so adding to a returned list changes this object, and the setters replace a list by reference,
 * null included.
 */
package com.dalsanix.anywhereworks.object;

import java.util.ArrayList;
import java.util.List;

/** The collabs (streams), accounts and roles parsed from one response. */
public class AwCollection {
    /**
     * Starting empty means a response with no streams still yields a list of size 0.
     */
    private ArrayList<StreamJDO> streamJDOList = new ArrayList<>();
    private ArrayList<RoleJDONew> roleJDOList = new ArrayList<>();
    private ArrayList<AWAccountJDO> awAccountJDOList = new ArrayList<>();

    public AwCollection() {
    }

    public ArrayList<StreamJDO> getStreamJDOList() {
        return streamJDOList;
    }

    public void setStreamJDOList(ArrayList<StreamJDO> streamJDOList) {
        this.streamJDOList = streamJDOList;
    }

    public ArrayList<RoleJDONew> getRoleJDOList() {
        return roleJDOList;
    }

    public void setRoleJDOList(ArrayList<RoleJDONew> roleJDOList) {
        this.roleJDOList = roleJDOList;
    }

    public ArrayList<AWAccountJDO> getAwAccountJDOList() {
        return awAccountJDOList;
    }

    public void setAwAccountJDOList(ArrayList<AWAccountJDO> awAccountJDOList) {
        this.awAccountJDOList = awAccountJDOList;
    }
}
