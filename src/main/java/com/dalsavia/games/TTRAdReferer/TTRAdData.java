package com.dalsavia.games.TTRAdReferer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TTRAdData
{
    @SerializedName(value = "actions")
    List<TTRAction> actions = new ArrayList<TTRAction>();

    public List<TTRAction> getActions()
    {
        return actions;
    }

    public void setActions(List<TTRAction> actions)
    {
        this.actions = actions;
    }

    public String toString()
    {
        return "actions" + actions.size() + "-" + actions.toString();
    }

    /**
     * Returns the first action whose aid is numerically equal to the argument, so "07" matches
     * "7". Returns null when aid is null or nothing matches.
     */
    public TTRAction getAction(String aid)
    {
        if(aid == null){
            return null;
        }
        // Both ids are parsed with parseInt, so a non-numeric aid here or in any action throws
        // NumberFormatException to the caller.
        Integer aid_i = Integer.parseInt(aid);
        for(TTRAction action:actions){
            Integer ttr_aid = Integer.parseInt(action.getAid());
            if(ttr_aid.intValue() == aid_i.intValue()){
                return action;
            }
        }
        return null;
    }

    /**
     * Serializes the argument, not this object. Null data gives the JSON text "null". Any Gson
     * exception is printed and null is returned.
     */
    String getJsondata(TTRAdData data)
    {
        String jsonString = null;
        try {
            Gson gson = new Gson();
            jsonString = gson.toJson(data);
        }catch(Exception e){
            e.printStackTrace();
        }
        return jsonString;
    }

}
