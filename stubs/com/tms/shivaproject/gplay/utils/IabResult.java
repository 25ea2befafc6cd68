/*
 * Stand-in for the Google Play in-app billing helper's result (a billing service's helper, not
 * rebuilt): a billing response code (0 is OK) and its message.
 */
package com.tms.shivaproject.gplay.utils;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Shows the numeric code; the helper's result shows the code's description.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
