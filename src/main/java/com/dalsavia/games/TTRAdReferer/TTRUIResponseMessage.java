package com.dalsavia.games.TTRAdReferer;

import o.u2eeu354;
import o.ubb43;
import o.uc2a4;

/**
 * Activity result for the UI: id, status and message, turned into a string by getJsonData.
 */
public class TTRUIResponseMessage {

	public TTRUIResponseMessage(String aid, String status, String msg) {
		super();
		this.aid = aid;
		this.status = status;
		this.msg = msg;
	}

	@u2eeu354(鷭 = "aid")
	String aid;
	@u2eeu354(鷭 = "status")
	String status;
	@u2eeu354(鷭 = "msg")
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
	 * Returns null when conversion throws, so callers must handle a null result.
	 */
	String getJsonData() {

		try {
			uc2a4 gson = new uc2a4();
			TTRUIResponseMessage ttrUIresponse = this;
			if (ttrUIresponse == null) {
				return uc2a4.鷭(ubb43.鷭);
			}
			return gson.鷭(ttrUIresponse, ttrUIresponse.getClass());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
