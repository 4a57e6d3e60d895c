/*
 * Reads the feature switches and a few settings of the remote config, with Jackson binding by
 * field name only, since getters and setters are hidden from detection, and ignoring unknown keys.
 * Every switch starts at false and call_recording_duration at 0, so a key missing from the JSON
 * keeps that default, while serverClientID stays null. Callers read the values through the
 * getters.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The feature switches of the remote config (JSON keys as the field names); a missing switch is off. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AppConfigJDO {
    /**
     * The switches are boxed Boolean, so an explicit JSON null replaces the false default with
     * null; code that unboxes a getter, as in an if, has to allow for that.
     */
    private Boolean inboxEnabled = false;
    private Boolean chatEnabled = false;
    private Boolean phoneEnabled = false;
    private Boolean moreEnabled = false;
    private Boolean updateEnabled = false;
    private Boolean customerEnabled = false;
    private Boolean reminderEnabled = false;
    private Boolean sentryEnabled = false;
    private Boolean forwardSmsEnabled = false;
    private Boolean invitePeopleEnabled = false;
    private Boolean smartLookEnabled = false;
    private Boolean publishStatusEventEnabled = false;
    private Boolean credentialManagerFallBackFlowEnabled = false;
    /**
     * The JSON key is call_recording_duration with underscores, since it has to match the field
     * name exactly.
     */
    private Integer call_recording_duration = 0;
    private String serverClientID;

    /**
     * Jackson builds the object here, so the field defaults are in place before any key is
     * applied.
     */
    public AppConfigJDO() {
    }

    public Boolean getInboxEnabled() {
        return inboxEnabled;
    }

    public Boolean getChatEnabled() {
        return chatEnabled;
    }

    public Boolean getPhoneEnabled() {
        return phoneEnabled;
    }

    public Boolean getMoreEnabled() {
        return moreEnabled;
    }

    public Boolean getUpdateEnabled() {
        return updateEnabled;
    }

    public Boolean getCustomerEnabled() {
        return customerEnabled;
    }

    public Boolean getReminderEnabled() {
        return reminderEnabled;
    }

    public Boolean getSentryEnabled() {
        return sentryEnabled;
    }

    public Boolean getForwardSmsEnabled() {
        return forwardSmsEnabled;
    }

    public Boolean getInvitePeopleEnabled() {
        return invitePeopleEnabled;
    }

    public Boolean getSmartLookEnabled() {
        return smartLookEnabled;
    }

    public Boolean getPublishStatusEventEnabled() {
        return publishStatusEventEnabled;
    }

    public Boolean getCredentialManagerFallBackFlowEnabled() {
        return credentialManagerFallBackFlowEnabled;
    }

    public Integer getCall_recording_duration() {
        return call_recording_duration;
    }

    public String getServerClientID() {
        return serverClientID;
    }

}
