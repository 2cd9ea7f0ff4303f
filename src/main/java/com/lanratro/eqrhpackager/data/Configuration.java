/*
 * Holds the application settings that Gson reads from and writes to JSON, each annotated field
 * under its @SerializedName key. When Gson builds the object through the no-argument constructor,
 * the field initializers run first, so keys missing from the JSON keep their defaults: width 100,
 * consultationMode false, keyboardCustom and brightnessOption true, and empty debug maps. The full
 * constructor overwrites every field with its argument, nulls included. Only two accessors
 * normalise values: the width setter turns 0 into null and its getter turns null into 100, and the
 * consultation setter ignores null.
 */
package com.lanratro.eqrhpackager.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class Configuration {

	@SerializedName("aircraftModelPrefix")
	@Expose
	private String aircraftModelPrefix;
	@SerializedName("limitNCLLandscapeWidth")
	@Expose
	private Integer limitNCLLandscapeWidth = 100;
	@SerializedName("consultationMode")
	@Expose
	private Boolean consultationMode = false;
	@SerializedName("autoUpdatePath")
	@Expose
	private String autoUpdatePath;
	@SerializedName("aircraftInitXmlPath")
	@Expose
	private String aircraftInitXmlPath;
	@SerializedName("keyboardCustom")
	@Expose
	private Boolean keyboardCustom = true;
	@SerializedName("brightnessOption")
	@Expose
	private Boolean brightnessOption = true;
	@SerializedName("customProcedureFamilies")
	@Expose
	private List<CustomProceduresByAircraft> customProcedureFamilies;
	@SerializedName("tracingPaperDebugMode")
	@Expose
	private Boolean tracingPaperDebugMode;

	/**
	 * Starts as an empty map rather than null, so the getter returns a usable map unless the JSON,
	 * the setter or the full constructor supplies null.
	 */
	@SerializedName("tracingPaperDebugRemove")
	@Expose
	private HashMap<String, RemoveElement> tracingPaperDebugRemove = new HashMap<>();

	/**
	 * Each key maps to a list of replace/by pairs; it starts empty for the same reason as the
	 * remove map.
	 */
	@SerializedName("tracingPaperDebugReplace")
	@Expose
	private HashMap<String, List<ReplaceElement>> tracingPaperDebugReplace = new HashMap<>();

	private String ConfigurationPN = "";

	@SerializedName("dateFormat")
	@Expose
	private String dateFormat;

	@SerializedName("sleepMode")
	@Expose
	private Boolean sleepMode;

	@SerializedName("reportRecipient")
	@Expose
	private String reportRecipient;

	public Configuration() {
	}

	/**
	 * Assigns arguments directly and skips the setters' checks, so a width of 0 is stored and
	 * returned as 0, and a null consultationMode stays null; ConfigurationPN keeps its
	 * empty-string default.
	 */
	public Configuration(String aircraftModelPrefix, Integer limitNCLLandscapeWidth, Boolean consultationMode,
			String autoUpdatePath, String aircraftInitXmlPath, Boolean keyboardCustom, Boolean brightnessOption,
			List<CustomProceduresByAircraft> pCustomProcedureFamilies,
			Boolean tracingPaperDebugMode, HashMap<String, RemoveElement> tracingPaperDebugRemove,
			HashMap<String, List<ReplaceElement>> tracingPaperDebugReplace, String pDateFormat, Boolean pSleepMode,
			String pReportRecipient) {
		super();
		this.aircraftModelPrefix = aircraftModelPrefix;
		this.limitNCLLandscapeWidth = limitNCLLandscapeWidth;
		this.consultationMode = consultationMode;
		this.autoUpdatePath = autoUpdatePath;
		this.aircraftInitXmlPath = aircraftInitXmlPath;
		this.keyboardCustom = keyboardCustom;
		this.brightnessOption = brightnessOption;
		this.customProcedureFamilies = pCustomProcedureFamilies;
		this.tracingPaperDebugMode = tracingPaperDebugMode;
		this.tracingPaperDebugRemove = tracingPaperDebugRemove;
		this.tracingPaperDebugReplace = tracingPaperDebugReplace;
		this.dateFormat = pDateFormat;
		this.sleepMode = pSleepMode;
		this.reportRecipient = pReportRecipient;
	}

	public String getAircraftModelPrefix() {
		return aircraftModelPrefix;
	}

	public void setAircraftModelPrefix(String aircraftModelPrefix) {
		this.aircraftModelPrefix = aircraftModelPrefix;
	}

	/**
	 * Null falls back to 100, e.g. after setLimitNCLLandscapeWidth(0) stored null, this returns
	 * 100 rather than 0.
	 */
	public Integer getLimitNCLLandscapeWidth() {
		if (limitNCLLandscapeWidth != null)
			return limitNCLLandscapeWidth;
		else
			return 100;
	}

	public void setLimitNCLLandscapeWidth(Integer limitNCLLandscapeWidth) {
		// Both null and 0 mean "unset" and become null, which the getter reads as 100; any other
		// value, negatives included, is stored as given.
		if (limitNCLLandscapeWidth != null && limitNCLLandscapeWidth != 0)
			this.limitNCLLandscapeWidth = limitNCLLandscapeWidth;
		else
			this.limitNCLLandscapeWidth = null;
	}

	public Boolean getConsultationMode() {
		return consultationMode;
	}

	public void setConsultationMode(Boolean consultationMode) {
		// A null argument is ignored and the previous value, false by default, is kept.
		if (consultationMode != null)
			this.consultationMode = consultationMode;
	}

	public String getAutoUpdatePath() {
		return autoUpdatePath;
	}

	public void setAutoUpdatePath(String autoUpdatePath) {
		this.autoUpdatePath = autoUpdatePath;
	}

	public String getAircraftInitXmlPath() {
		return aircraftInitXmlPath;
	}

	public void setAircraftInitXmlPath(String aircraftInitXmlPath) {
		this.aircraftInitXmlPath = aircraftInitXmlPath;
	}

	public Boolean getKeyboardCustom() {
		return keyboardCustom;
	}

	public void setKeyboardCustom(Boolean keyboardCustom) {
		this.keyboardCustom = keyboardCustom;
	}

	public Boolean getBrightnessOption() {
		return brightnessOption;
	}

	public void setBrightnessOption(Boolean brightnessOption) {
		this.brightnessOption = brightnessOption;
	}

	public Boolean getTracingPaperDebugMode() {
		return tracingPaperDebugMode;
	}

	public void setTracingPaperDebugMode(Boolean tracingPaperDebugMode) {
		this.tracingPaperDebugMode = tracingPaperDebugMode;
	}

	/**
	 * Returns the live map, so changes made by the caller change this configuration.
	 */
	public HashMap<String, RemoveElement> getTracingPaperDebugRemove() {
		return tracingPaperDebugRemove;
	}

	public void setTracingPaperDebugRemove(HashMap<String, RemoveElement> tracingPaperDebugRemove) {
		this.tracingPaperDebugRemove = tracingPaperDebugRemove;
	}

	public HashMap<String, List<ReplaceElement>> getTracingPaperDebugReplace() {
		return tracingPaperDebugReplace;
	}

	public void setTracingPaperDebugReplace(HashMap<String, List<ReplaceElement>> tracingPaperDebugReplace) {
		this.tracingPaperDebugReplace = tracingPaperDebugReplace;
	}

	public String getConfigurationPN() {
		return ConfigurationPN;
	}

	public void setConfigurationPN(String configurationPN) {
		ConfigurationPN = configurationPN;
	}

	public List<CustomProceduresByAircraft> getCustomProcedureFamilies() {
		return customProcedureFamilies;
	}

	public void setCustomProcedureFamilies(List<CustomProceduresByAircraft> customProcedureFamilies) {
		this.customProcedureFamilies = customProcedureFamilies;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public Boolean getSleepMode() {
		return sleepMode;
	}

	public void setSleepMode(Boolean pSleepMode) {
		this.sleepMode = pSleepMode;
	}

	public String getReportRecipient() {
		return reportRecipient;
	}

	public void setReportRecipient(String reportRecipient) {
		this.reportRecipient = reportRecipient;
	}
}
