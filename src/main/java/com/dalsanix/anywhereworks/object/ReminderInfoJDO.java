/*
 * Describes one reminder action: a name, the list of user ids it applies to, and a free-form
 * property value left untyped.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/** A reminder action on an interaction: its name, the users it is for and its custom properties. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReminderInfoJDO {
    private String actionName;
    private List<String> users;
    /**
     * Declared as Object, so Jackson fills it with whatever JSON shape arrives: a Map for an
     * object, a List for an array, or a String, number or Boolean.
     */
    private Object actionCustomProperty;

    public ReminderInfoJDO() {
    }

    public ReminderInfoJDO(String actionName, List<String> users, Object actionCustomProperty) {
        this.actionName = actionName;
        // The caller's list is kept as is, not copied, so later changes to it show through
        // getUsers.
        this.users = users;
        this.actionCustomProperty = actionCustomProperty;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public Object getActionCustomProperty() {
        return actionCustomProperty;
    }

    public void setActionCustomProperty(Object actionCustomProperty) {
        this.actionCustomProperty = actionCustomProperty;
    }

}
