/*
 * Carries the parameters of one interaction-history query as a mutable bean. A caller fills it
 * through the setters, and other code reads it back through the getters; it has no logic of its
 * own.
 */
package com.dalsanix.anywhereworks.object;


/** Query of the interaction history API: account, customer, label, page size, time window and flags. */
public class FullHistoryParamJDO {
    private String accountNumber;
    private String uniquePin;
    private String customerId;
    private String label;
    /**
     * A primitive, so it reads 0 until setSize is called; nothing here checks that it is positive.
     */
    private int size;
    /**
     * Boxed Long rather than long, so the window bounds can stay null when not set, unlike size.
     */
    private Long fromDate;
    private Long toDate;
    private boolean callConclusion;
    /**
     * Starts true, while callConclusion starts false; a caller must call
     * setNeedReadInteraction(false) to turn it off.
     */
    private boolean needReadInteraction = true;

    public FullHistoryParamJDO() {
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getUniquePin() {
        return uniquePin;
    }

    public void setUniquePin(String uniquePin) {
        this.uniquePin = uniquePin;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Long getFromDate() {
        return fromDate;
    }

    public void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    public Long getToDate() {
        return toDate;
    }

    public void setToDate(Long toDate) {
        this.toDate = toDate;
    }

    public boolean isCallConclusion() {
        return callConclusion;
    }

    public void setCallConclusion(boolean callConclusion) {
        this.callConclusion = callConclusion;
    }

    public boolean isNeedReadInteraction() {
        return needReadInteraction;
    }

    public void setNeedReadInteraction(boolean needReadInteraction) {
        this.needReadInteraction = needReadInteraction;
    }

}
