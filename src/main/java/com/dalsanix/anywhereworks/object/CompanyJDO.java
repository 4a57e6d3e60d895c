/*
 * Holds the company profile as a Serializable bean, so the whole object, its lists included, can
 * go through Java serialization as a single value. The lists start empty, the getters return them
 * live, and the setters replace them by reference. Working hours are kept twice, in
 * mWorkingHourList and in mWorkingHoursSortedList; nothing here derives one from the other or
 * keeps the two in step.
 */
package com.dalsanix.anywhereworks.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The company details: name, address, time zone, emails, phone numbers and working hours (or open 24x7). */
public class CompanyJDO implements Serializable {
    /**
     * Fixed at 1 so that forms serialized before a compatible change can still be read; changing
     * it makes those earlier copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String mCompanyName;
    private String mAddress;
    private String mCity;
    private String mState;
    private String mCountry;
    private String mTimeZone;
    private String mProfileUrl;
    /**
     * A primitive boolean, so it is false until it is set; its getter is named
     * getMIs24Bar7Enabled, not an is-prefixed name.
     */
    private boolean mIs24Bar7Enabled;
    private ArrayList<String> mEmailList = new ArrayList<>();
    private ArrayList<String> mPhoneNumberList = new ArrayList<>();
    /**
     * Serializing the company also serializes every WorkingHourJDO in both lists, which works only
     * if that class is Serializable too, or writing throws NotSerializableException.
     */
    private ArrayList<WorkingHourJDO> mWorkingHourList = new ArrayList<>();
    /**
     * Nothing in this class fills or sorts this list; it holds whatever the setter or a caller
     * puts in it.
     */
    private ArrayList<WorkingHourJDO> mWorkingHoursSortedList = new ArrayList<>();

    /**
     * Every field keeps its default here: strings null, the 24x7 flag false, and the four lists
     * empty.
     */
    public CompanyJDO() {
    }

    public String getMCompanyName() {
        return mCompanyName;
    }

    public void setMCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public String getMAddress() {
        return mAddress;
    }

    public void setMAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getMCity() {
        return mCity;
    }

    public void setMCity(String mCity) {
        this.mCity = mCity;
    }

    public String getMState() {
        return mState;
    }

    public void setMState(String mState) {
        this.mState = mState;
    }

    public String getMCountry() {
        return mCountry;
    }

    public void setMCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public String getMTimeZone() {
        return mTimeZone;
    }

    public void setMTimeZone(String mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public String getMProfileUrl() {
        return mProfileUrl;
    }

    public void setMProfileUrl(String mProfileUrl) {
        this.mProfileUrl = mProfileUrl;
    }

    public boolean getMIs24Bar7Enabled() {
        return mIs24Bar7Enabled;
    }

    public void setMIs24Bar7Enabled(boolean mIs24Bar7Enabled) {
        this.mIs24Bar7Enabled = mIs24Bar7Enabled;
    }

    public ArrayList<String> getMEmailList() {
        return mEmailList;
    }

    public void setMEmailList(ArrayList<String> mEmailList) {
        this.mEmailList = mEmailList;
    }

    public ArrayList<String> getMPhoneNumberList() {
        return mPhoneNumberList;
    }

    public void setMPhoneNumberList(ArrayList<String> mPhoneNumberList) {
        this.mPhoneNumberList = mPhoneNumberList;
    }

    public ArrayList<WorkingHourJDO> getMWorkingHourList() {
        return mWorkingHourList;
    }

    public void setMWorkingHourList(ArrayList<WorkingHourJDO> mWorkingHourList) {
        this.mWorkingHourList = mWorkingHourList;
    }

    public ArrayList<WorkingHourJDO> getMWorkingHoursSortedList() {
        return mWorkingHoursSortedList;
    }

    public void setMWorkingHoursSortedList(ArrayList<WorkingHourJDO> mWorkingHoursSortedList) {
        this.mWorkingHoursSortedList = mWorkingHoursSortedList;
    }

}
