/*
 * Reports the SMS block state read from JSON. Getter and setter detection are turned off and field
 * visibility is ANY, so Jackson reads and writes the private fields directly, which is the only
 * way values get in since no setters exist.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Whether SMS is blocked for the brand, with the registration link and the text to show. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SmsBlockJDO {
    /**
     * Stays false when the JSON omits it, but an explicit null is written straight into this
     * Boolean, so getSmsBlocked can return null.
     */
    private Boolean smsBlocked = false;
    private String registerLink;
    private String description;

    public SmsBlockJDO() {
    }

    public Boolean getSmsBlocked() {
        return smsBlocked;
    }

    public String getRegisterLink() {
        return registerLink;
    }

    public String getDescription() {
        return description;
    }

}
