package com.tms.shivaproject.coop;

/**
 * A popup of the co-op tournament in its config: its title and text.
 */
public class Popup {

	private String Title;
	private String Text;

	@Override
	public String toString() {
		return "Popup [Title=" + Title + ", Text=" + Text + "]";
	}
}
