/*
 * Holds the campaign settings as a lazily created singleton whose fields Gson fills, so the
 * capitalised field names are the JSON keys. CoopConfigBuilder replaces the public instance field
 * with a new object whenever it parses JSON. isPresent marks whether a usable config has been
 * loaded, and an instance made by getInstance starts with it false.
 */
package com.tms.shivaproject.coop;

import java.util.List;

public class CoopConfig {

	/**
	 * Appended to the shared and per-user server keys, so a different id reads and writes
	 * different counters.
	 */
	private String Id;
	private String TaskType;
	private String TaskQuantity;
	private List<Tires> Tires;
	/**
	 * Start and end are kept as dd-MM-yyyy text for CoopBridge to parse; text in any other form
	 * makes the campaign count as absent.
	 */
	private String StartDate;
	private String EndDate;
	/**
	 * Download sources for the files that CoopConfigBuilder.coopDownloader writes to the plist and
	 * image paths.
	 */
	private String PlistUrl;
	private String SpriteUrl;

	private String TaskUserQuantity;
	private String CoopText;
	private Popup RegularPopup;
	private Popup VictoryPopup;
	private Popup DefeatPopup;
	private Popup IntroPopup;

	public Popup getRegularPopup() {
		return RegularPopup;
	}

	public void setRegularPopup(Popup regularPopup) {
		RegularPopup = regularPopup;
	}

	public Popup getVictoryPopup() {
		return VictoryPopup;
	}

	public void setVictoryPopup(Popup victoryPopup) {
		VictoryPopup = victoryPopup;
	}

	public Popup getDefeatPopup() {
		return DefeatPopup;
	}

	public void setDefeatPopup(Popup defeatPopup) {
		DefeatPopup = defeatPopup;
	}

	public Popup getIntroPopup() {
		return IntroPopup;
	}

	public void setIntroPopup(Popup introPopup) {
		IntroPopup = introPopup;
	}

	/**
	 * CoopConfigBuilder assigns instance directly after each parse, so a caller holding an earlier
	 * reference keeps the old object.
	 */
	public static synchronized CoopConfig getInstance() {
		if (instance == null) {
			instance = new CoopConfig();
		}
		return instance;
	}

	public static CoopConfig instance = null;
	/**
	 * Gson writes this field into the cached file and reads it back, but buildCoopCofigFromString
	 * sets it true after every successful parse anyway.
	 */
	private boolean isPresent = false;

	public boolean isPresent() {
		return isPresent;
	}

	public void setPresent(boolean isPresent) {
		this.isPresent = isPresent;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTaskType() {
		return TaskType;
	}

	public void setTaskType(String taskType) {
		TaskType = taskType;
	}

	public String getTaskQuantity() {
		return TaskQuantity;
	}

	public void setTaskQuantity(String taskQuantity) {
		TaskQuantity = taskQuantity;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public List<Tires> getTires() {
		return Tires;
	}

	@Override
	public String toString() {
		return "CoopConfig [Id=" + Id + ", TaskType=" + TaskType
				+ ", TaskQuantity=" + TaskQuantity + ", Tires=" + Tires
				+ ", StartDate=" + StartDate + ", EndDate=" + EndDate
				+ ", PlistUrl=" + PlistUrl + ", SpriteUrl=" + SpriteUrl
				+ ", TaskUserQuantity=" + TaskUserQuantity
				+ ", RegularPopup=" + RegularPopup + ", VictoryPopup="
				+ VictoryPopup + ", DefeatPopup=" + DefeatPopup
				+ ", IntroPopup=" + IntroPopup
				+ ", CoopText=" + CoopText + ", isPresent=" + isPresent + "]";
	}

	public void setTires(List<Tires> tires) {
		this.Tires = tires;
	}

	public String getPlistUrl() {
		return PlistUrl;
	}

	public void setPlistUrl(String plistUrl) {
		PlistUrl = plistUrl;
	}

	public String getSpriteUrl() {
		return SpriteUrl;
	}

	public void setSpriteUrl(String spriteUrl) {
		SpriteUrl = spriteUrl;
	}

	public String getCoopText() {
		return CoopText;
	}

	public void setCoopText(String coopText) {
		CoopText = coopText;
	}

	public String getTaskUserQuantity() {
		return TaskUserQuantity;
	}

	public void setTaskUserQuantity(String taskUserQuantity) {
		TaskUserQuantity = taskUserQuantity;
	}

}
