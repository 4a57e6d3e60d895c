/*
 * Holds the subject and body text for a referral email, filled by Jackson through the setters
 * while unknown JSON properties are ignored.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The subject and body of the refer-a-friend email. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferAFriend {
    /**
     * Both strings are null until set.
     */
    private String mailSubject;
    private String mailBody;

    public ReferAFriend() {
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public String getMailBody() {
        return mailBody;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

}
