/*
 * Plain bean for a contact's location that Jackson fills from JSON, skipping unknown keys; it has
 * no logic beyond getters and setters.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Where a contact is (from the contact's geo data). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationJDO {
    /**
     * Links the location to its contact; nothing here checks that it is set.
     */
    private String contactID;
    private String city;
    private String state;
    private String country;
    /**
     * Kept as the raw string that was set; it is not parsed or checked here.
     */
    private String timeZone;
    /**
     * Primitive doubles, so a location without coordinates reads 0.0 for both, the same as a real
     * point at 0, 0.
     */
    private double latitude;
    private double longitude;
    /** Static map image of the location, cached with it (location_table.location_uri). */
    private String locationUri;

    /**
     * No-arg constructor that Jackson needs to build the object before calling the setters.
     */
    public LocationJDO() {
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocationUri() {
        return locationUri;
    }

    public void setLocationUri(String locationUri) {
        this.locationUri = locationUri;
    }

}
