/*
 * Holds an activity id, status and message for the UI and turns them into JSON with Gson under the
 * keys aid, status and msg.
 */
package com.dalsavia.games.TTRAdReferer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TTRUIResponseMessage {

	public TTRUIResponseMessage(String aid, String status, String msg) {
		super();
		this.aid = aid;
		this.status = status;
		this.msg = msg;
	}

	@SerializedName(value = "aid")
	String aid;
	@SerializedName(value = "status")
	String status;
	@SerializedName(value = "msg")
	String msg;
	

	String getAid() {
		return aid;
	}

	void setAid(String aid) {
		this.aid = aid;
	}

	String getStatus() {
		return status;
	}

	void setStatus(String status) {
		this.status = status;
	}

	String getMsg() {
		return msg;
	}

	void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Gson's default setup leaves null fields out, so msg null gives {"aid":"a1","status":"ok"};
	 * if serialisation throws, the trace is printed and null is returned.
	 */
	String getJsonData() {

		try {
			Gson gson = new Gson();
			return gson.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
