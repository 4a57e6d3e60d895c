/*
 * Describes one business line of the account and moves it between JSON through Jackson, Android
 * Parcels, and independent copies made by cloneObject. The HIPAA flag binds to the JSON key
 * isHIPPA through the annotated accessors. selected is picker state only: Jackson ignores it and
 * the parcel does not carry it. writeToParcel and the Parcel constructor must handle the ten
 * stored fields in the same order.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A business line (asset account) of the account: number, title, type, whether active, recorded, primary. Room table asset_accounts_table. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetAccount implements Parcelable {
    private String assetAccountId;
    private String accountNo;
    private String title;
    private String type;
    private boolean assetActive;
    /**
     * Boxed, so a value that never arrived (null) can be told apart from false;
     * isCallRecordEnabled folds null into false.
     */
    private Boolean callRecordEnabled;
    private boolean primary;
    private String countryCode;
    private String timeZone;
    private boolean hippa;
    /**
     * Ignored by Jackson in both directions, and writeToParcel leaves it out, so an object read
     * back from a Parcel always starts unselected.
     */
    @JsonIgnore
    private boolean selected;

    public AssetAccount() {
    }

    /** True for a line under HIPAA rules (no SMS sharing of its messages). */
    @JsonProperty("isHIPPA")
    public boolean isHIPPA() {
        return hippa;
    }

    /**
     * The same JsonProperty name on the setter makes reading and writing use the one key isHIPPA;
     * without it Jackson would derive a property name from the accessor names and the server's key
     * would not bind.
     */
    @JsonProperty("isHIPPA")
    public void setHIPPA(boolean hippa) {
        this.hippa = hippa;
    }

    /** Same as isAssetActive: the line is among the account's active assets. */
    @JsonIgnore
    public boolean isActive() {
        return assetActive;
    }

    /** Whether the line is ticked in a picker list; not stored or sent. */
    @JsonIgnore
    public boolean isSelected() {
        return selected;
    }

    @JsonIgnore
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** A field-by-field copy, so each list can keep its own selection. */
    public AssetAccount cloneObject() {
        // Every field is a String, a primitive or a Boolean, all immutable, so this shallow copy
        // shares no mutable state with the original. selected is copied as well, so the copy
        // starts with the same tick and can change it without touching the original.
        AssetAccount copy = new AssetAccount();
        copy.assetAccountId = assetAccountId;
        copy.accountNo = accountNo;
        copy.title = title;
        copy.type = type;
        copy.assetActive = assetActive;
        copy.callRecordEnabled = callRecordEnabled;
        copy.primary = primary;
        copy.countryCode = countryCode;
        copy.timeZone = timeZone;
        copy.hippa = hippa;
        copy.selected = selected;
        return copy;
    }

    /** True when calls on this line are recorded. */
    public boolean isCallRecordEnabled() {
        // null, meaning no value was received, counts as not recorded.
        return callRecordEnabled != null && callRecordEnabled;
    }

    /**
     * The primitive overload always stores a non-null value; the boxed overload below can store
     * null, which isCallRecordEnabled then reads as false.
     */
    public void setCallRecordEnabled(boolean callRecordEnabled) {
        this.callRecordEnabled = callRecordEnabled;
    }

    public String getAssetAccountId() {
        return assetAccountId;
    }

    public void setAssetAccountId(String assetAccountId) {
        this.assetAccountId = assetAccountId;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAssetActive() {
        return assetActive;
    }

    public void setAssetActive(boolean assetActive) {
        this.assetActive = assetActive;
    }

    public void setCallRecordEnabled(Boolean callRecordEnabled) {
        this.callRecordEnabled = callRecordEnabled;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null strings and the null callRecordEnabled
        // come back as null on reading.
        dest.writeValue(assetAccountId);
        dest.writeValue(accountNo);
        dest.writeValue(title);
        dest.writeValue(type);
        // The primitive booleans are boxed here, and the reader casts them back to Boolean.
        dest.writeValue(assetActive);
        dest.writeValue(callRecordEnabled);
        dest.writeValue(primary);
        dest.writeValue(countryCode);
        dest.writeValue(timeZone);
        dest.writeValue(hippa);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them; adding or moving a field on
     * one side only shifts every later value and breaks the casts.
     */
    protected AssetAccount(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        assetAccountId = (String) in.readValue(loader);
        accountNo = (String) in.readValue(loader);
        title = (String) in.readValue(loader);
        type = (String) in.readValue(loader);
        Boolean assetActiveValue = (Boolean) in.readValue(loader);
        // Falls back to false if the parcel held null for this flag; the same holds for primary
        // and hippa below.
        assetActive = assetActiveValue != null ? assetActiveValue : false;
        // Unlike the primitive flags, callRecordEnabled keeps a null as null.
        callRecordEnabled = (Boolean) in.readValue(loader);
        Boolean primaryValue = (Boolean) in.readValue(loader);
        primary = primaryValue != null ? primaryValue : false;
        countryCode = (String) in.readValue(loader);
        timeZone = (String) in.readValue(loader);
        Boolean hippaValue = (Boolean) in.readValue(loader);
        hippa = hippaValue != null && hippaValue;
    }

    /**
     * Android rebuilds the object through this CREATOR, which calls the Parcel constructor.
     */
    public static final Creator<AssetAccount> CREATOR = new Creator<AssetAccount>() {
        @Override
        public AssetAccount createFromParcel(Parcel in) {
            return new AssetAccount(in);
        }

        @Override
        public AssetAccount[] newArray(int size) {
            return new AssetAccount[size];
        }
    };
}
