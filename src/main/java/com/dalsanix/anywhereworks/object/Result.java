/*
 * Pairs a success flag with an error message; the no-argument constructor leaves success false and
 * the message null.
 */
package com.dalsanix.anywhereworks.object;


/** Outcome of an auth step: success, or the message of the error. */
public class Result {
    private boolean success;
    private String errorMessage;

    public Result() {
    }

    /**
     * The message is stored as given, and nothing ties a null message to success being true.
     */
    public Result(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
