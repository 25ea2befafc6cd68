package com.dalsavia.games.TTRAdReferer;

import com.google.gson.annotations.SerializedName;

/**
 * Wire form of an API reply. Every field arrives as an encoded string.
 * TTRNetworkInformer.decodeApiResponse decodes each one before parsing the numeric fields.
 */
public class TTRApiEncodedResponse {

    /**
     * The annotation values are the JSON keys matched against the server reply. Java field names
     * can change, but these strings must stay as the server sends them.
     */
    @SerializedName(value = "activityCount")
    private String activityCount;
    @SerializedName(value = "activityId")
    private String activityId;
    @SerializedName(value = "rewardQty")
    private String rewardQty;
    @SerializedName(value = "rewardType")
    private String rewardType;
    @SerializedName(value = "status")
    private String status;
    @SerializedName(value = "statusCode")
    private String statusCode;
    @SerializedName(value = "statusDescription")
    private String statusDescription;

     String getStatusCode() {
        return statusCode;
    }

     void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

     String getStatus() {
        return status;
    }

     void setStatus(String status) {this.status = status;  }

     String getStatusDescription() {
        return statusDescription;
    }

     void setStatusDescription(String statusDescription) {this.statusDescription = statusDescription; }

     String getActivityId() {
        return activityId;
    }

     void setActivityId(String activityId) {
        this.activityId = activityId;
    }

     String getActivityCount() {
        return activityCount;
    }

     void setActivityCount(String activityCount) {
        this.activityCount = activityCount;
    }

     String getRewardType() {
        return rewardType;
    }

     void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    String getRewardQty() {
        return rewardQty;
    }

     void setRewardQty(String rewardQty) {
        this.rewardQty = rewardQty;
    }
}
