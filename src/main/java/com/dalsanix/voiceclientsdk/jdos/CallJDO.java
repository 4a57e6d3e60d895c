/*
 * Carries the fields of a call request as a Jackson bean. Each field has a getter and setter named
 * after it, so the JSON property names keep the snake_case of the fields, such as req_id and
 * to_number.
 */
package com.dalsanix.voiceclientsdk.jdos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Body of a call request: request id, brand, business line, from and to numbers and the contact called (JSON names as the fields). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallJDO {
    /**
     * Unknown JSON properties are ignored because of the class annotation, so JSON with extra keys
     * still maps onto these six fields, and any key that is absent leaves its field null.
     */
    private String req_id;
    private String brand_id;
    private String business_number;
    private String from_number;
    private String to_number;
    private String contact_id;

    public CallJDO() {
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBusiness_number() {
        return business_number;
    }

    public void setBusiness_number(String business_number) {
        this.business_number = business_number;
    }

    public String getFrom_number() {
        return from_number;
    }

    public void setFrom_number(String from_number) {
        this.from_number = from_number;
    }

    public String getTo_number() {
        return to_number;
    }

    public void setTo_number(String to_number) {
        this.to_number = to_number;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

}
