/*
 * Describes one customised procedure tab: its code and custom code, title, style and subtab style,
 * offset from the last tab, mandatory flags and template. Gson maps each field to a JSON key.
 * CustomProcedureFamilyModel edits these objects in place through the setters, and
 * setMandatoryManual is the only setter that normalises its input.
 */
package com.lanratro.eqrhpackager.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomProcedureFamily {

	@SerializedName("pslcode")
	@Expose
	private String pslcode;
	@SerializedName("customPslcode")
	@Expose
	private String customPslcode;
	@SerializedName("style")
	@Expose
	private Style style;
	/**
	 * The JSON key is hyphenated and differs from the field name.
	 */
	@SerializedName("style-subtab")
	@Expose
	private StyleSubtab styleSubtab;
	@SerializedName("positionFromLastTab")
	@Expose
	private Integer positionFromLastTab;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("mandatory")
	@Expose
	private Boolean mandatory;
	@SerializedName("mandatoryManual")
	@Expose
	private String mandatoryManual;
	@SerializedName("template")
	@Expose
	private String template;

	public CustomProcedureFamily() {

	}

	/**
	 * Stores pMandatoryManual as given, so a blank string is kept here, unlike through
	 * setMandatoryManual.
	 */
	public CustomProcedureFamily(String pslcode, String customPslcode, Style style, StyleSubtab styleSubtab,
			Integer pPositionFromLastTab, String title, Boolean mandatory, String pMandatoryManual, String template) {
		super();
		this.pslcode = pslcode;
		this.customPslcode = customPslcode;
		this.style = style;
		this.styleSubtab = styleSubtab;
		this.positionFromLastTab = pPositionFromLastTab;
		this.title = title;
		this.mandatory = mandatory;
		this.template = template;
		this.mandatoryManual = pMandatoryManual;
	}

	public String getPslcode() {
		return pslcode;
	}

	public void setPslcode(String pslcode) {
		this.pslcode = pslcode;
	}

	public String getCustomPslcode() {
		return customPslcode;
	}

	public void setCustomPslcode(String customPslcode) {
		this.customPslcode = customPslcode;
	}

	public StyleSubtab getStyleSubtab() {
		return styleSubtab;
	}

	public void setStyleSubtab(StyleSubtab styleSubtab) {
		this.styleSubtab = styleSubtab;
	}

	public Integer getPositionFromLastTab() {
		return positionFromLastTab;
	}

	public void setPositionFromLastTab(Integer positionFromLastTab) {
		this.positionFromLastTab = positionFromLastTab;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(Boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getMandatoryManual() {
		return mandatoryManual;
	}

	public void setMandatoryManual(String mandatoryManual) {
		// Strips all whitespace only to test for blankness: "  " becomes null, while " A 1 " is
		// stored unchanged with its spaces. A null argument throws NullPointerException from
		// replaceAll.
		this.mandatoryManual = mandatoryManual
				.replaceAll("\\s+", "")
				.isEmpty() ? null : mandatoryManual;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}
}
