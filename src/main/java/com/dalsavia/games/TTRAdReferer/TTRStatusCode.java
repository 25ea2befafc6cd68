/*
 * Result codes, each with a numeric code, a status name and a readable message. Only
 * DATA_ENTRY_SUCCESSFUL, REDEEM_SUCCESSFUL and REDEEM_ELIGIBLE carry 200, and every other constant
 * carries 100, so the number tells success from failure but not which failure occurred.
 */
package com.dalsavia.games.TTRAdReferer;

public enum TTRStatusCode {
    GAME_VERSION_NOT_FOUND(100, "GAME_VERSION_NOT_FOUND", "Game version not set in the Store"),
    DATA_ENTRY_SUCCESSFUL (200, "DATA_ENTRY_SUCCESSFUL", "Data Entry Operation was Successful."),
    DATA_ENTRY_UNSUCCESSFUL (100, "DATA_ENTRY_UNSUCCESSFUL", "Data Entry Operation was Unsuccessful."),
    KEY_NOT_FOUND (100, "KEY_NOT_FOUND", "Key not found in Store"),

    REDEEM_ACTIVITY_KEY_NOT_FOUND (100, "REDEEM_ACTIVITY_KEY_NOT_FOUND", "Activity Key Not Found for the User."),
    REDEEM_ACTIVITY_TARGET_NOT_ACHIEVED (100, "REDEEM_ACTIVITY_TARGET_NOT_ACHIEVED", "User has not achived the Target Activity Count."),
    REDEEM_SUCCESSFUL (200, "REDEEM_SUCCESSFUL", "Redeem was Successful."),
    REDEEM_DATE_EXPIRED (100, "REDEEM_DATE_EXPIRED", "Redeem Date Validity Expired."),
    REDEEM_AREA_INVALID (100, "REDEEM_AREA_INVALID", "Redeem Not Available in the Locality."),
    REDEEM_ALREADY_AWARDED (100, "REDEEM_ALREADY_AWARDED", "This Activity has already been Redeemed."),
    REDEEM_ELIGIBLE(200, "REDEEM_ELIGIBLE", "Redeem Eligibility Successful."),
    REDEEM_BEYOND_ELIGIBLITY(100,"REDEEM_BEYOND_ELIGIBLITY", "Cannot Redeem More than eligibility."),
    REDEEM_BEYOND_MAXIMUM_LIMIT (100, "REDEEM_BEYOND_MAXIMUM_LIMIT", "Redeem More than Maximum Redemption Limit."),
    REDEEM_UNSUCCESSFUL (100, "REDEEM_UNSUCCESSFUL", "Redeem Failed.")

    ;


    /**
     * Each constant's status string is spelled exactly as its constant name, so it can be compared
     * with name() or passed to valueOf to recover the constant.
     */
    private int statusCode;
    private String status, statusMessage;

    private TTRStatusCode(int statusCode, String status, String statusMessage) {
        this.statusCode = statusCode;
        this.status = status;
        this.statusMessage = statusMessage;
    }
    public final int getStatusCode() {
        return this.statusCode;
    }
    public final String getStatus() {
        return this.status;
    }
    public final String getStatusMessage() {
        return this.statusMessage;
    }

}
