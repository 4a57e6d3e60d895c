/*
 * Reads the credentials block of the remote config with Jackson bound straight to the private
 * fields. The JsonAutoDetect settings turn off getter, is-getter and setter detection and let
 * fields of any visibility match, so each JSON key must equal a field name exactly, upper case and
 * underscores included. Unknown keys are ignored, and a key that is absent leaves its field null.
 * Only getters are offered, so the object is not changed after parsing.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The app credentials of the remote config (keys as in the config JSON); SERVICE_ACCOUNT is a JSON object. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AndroidCredentialsConfigJDO {
    /**
     * Renaming a field changes the JSON key it binds to, because binding goes through the field
     * name and not the getter.
     */
    private String GOOGLE_MAP_API_KEY;
    private String SENTRY_DNS;
    private String UXCAM_KEY;
    private String WEBSOCKET_API_KEY;
    private String ANYWHERE_WORKS_API_KEY;
    private String ADAPTIVEYOU_API_KEY;
    private String FULL_HISTORY_API_KEY;
    private String FULL_AUTH_DOMAIN;
    private String FULL_AUTH_CLIENT_ID;
    private String FULL_AUTH_CLIENT_SECRET;
    /**
     * Typed as Object, so Jackson fills it with whatever shape the JSON holds, a Map for a JSON
     * object; callers have to cast or convert it themselves.
     */
    private Object SERVICE_ACCOUNT;

    /**
     * Jackson builds the object through this constructor and then writes the fields directly.
     */
    public AndroidCredentialsConfigJDO() {
    }

    public String getGOOGLE_MAP_API_KEY() {
        return GOOGLE_MAP_API_KEY;
    }

    public String getSENTRY_DNS() {
        return SENTRY_DNS;
    }

    public String getUXCAM_KEY() {
        return UXCAM_KEY;
    }

    public String getWEBSOCKET_API_KEY() {
        return WEBSOCKET_API_KEY;
    }

    public String getANYWHERE_WORKS_API_KEY() {
        return ANYWHERE_WORKS_API_KEY;
    }

    public String getADAPTIVEYOU_API_KEY() {
        return ADAPTIVEYOU_API_KEY;
    }

    public String getFULL_HISTORY_API_KEY() {
        return FULL_HISTORY_API_KEY;
    }

    public String getFULL_AUTH_DOMAIN() {
        return FULL_AUTH_DOMAIN;
    }

    public String getFULL_AUTH_CLIENT_ID() {
        return FULL_AUTH_CLIENT_ID;
    }

    public String getFULL_AUTH_CLIENT_SECRET() {
        return FULL_AUTH_CLIENT_SECRET;
    }

    public Object getSERVICE_ACCOUNT() {
        return SERVICE_ACCOUNT;
    }

}
