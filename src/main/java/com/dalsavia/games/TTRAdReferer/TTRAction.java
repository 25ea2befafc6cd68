package com.dalsavia.games.TTRAdReferer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One offer of the offer wall, as the config service sends it. count and redeemed are the user's
 * own state, filled in on the device.
 */
public class TTRAction
{
    @SerializedName(value = "aid")
    String aid;
    /** Link the offer opens (a store page with a query), to which the referrer is added */
    @SerializedName(value = "data")
    String data;
    /** "type|subject|text|message": the first part says Install, Update or Invite */
    @SerializedName(value = "info")
    String info;
    @SerializedName(value = "reward_quantity")
    Integer reward_quantity;
    @SerializedName(value = "reward_type")
    String reward_type;
    /** dd/MM/yyyy */
    @SerializedName(value = "start_date")
    String start_date;
    @SerializedName(value = "end_date")
    String end_date;
    /** Countries (ISO codes) where the offer holds; "NA" or none: everywhere */
    @SerializedName(value = "geo")
    List<String> geo;
    @SerializedName(value = "count")
    int count;
    @SerializedName(value = "redeemed")
    boolean redeemed;

    public String getAid()
    {
        return aid;
    }

    public String getData()
    {
        return data;
    }

    public String getInfo()
    {
        return info;
    }

    public Integer getReward_quantity()
    {
        return reward_quantity;
    }

    public String getReward_type()
    {
        return reward_type;
    }

    public String getStart_date()
    {
        return start_date;
    }

    public String getEnd_date()
    {
        return end_date;
    }

    public List<String> getGeo()
    {
        return geo;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setRedeemed(boolean redeemed)
    {
        this.redeemed = redeemed;
    }

    public String toString()
    {
        return aid + ":" + info;
    }
}
