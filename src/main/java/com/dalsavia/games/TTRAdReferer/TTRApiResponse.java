package com.dalsavia.games.TTRAdReferer;

/**
 * An API reply once TTRNetworkInformer has decoded its fields.
 */
public class TTRApiResponse {

    private Integer statusCode;
    private String status;
    private String statusDescription;
    private String rewardType;
    private String activityId;
    private Integer rewardQty;
    private Long activityCount;

    Integer getStatusCode() {
        return statusCode;
    }

    void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    String getStatus() {
        return status;
    }

    void setStatus(String status) {
        this.status = status;
    }

    String getStatusDescription() {
        return statusDescription;
    }

    void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    String getRewardType() {
        return rewardType;
    }

    void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    String getActivityId() {
        return activityId;
    }

    void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    Integer getRewardQty() {
        return rewardQty;
    }

    void setRewardQty(Integer rewardQty) {
        this.rewardQty = rewardQty;
    }

    Long getActivityCount() {
        return activityCount;
    }

    void setActivityCount(Long activityCount) {
        this.activityCount = activityCount;
    }
}
