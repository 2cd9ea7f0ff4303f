/*
 * Plain data class for a customized tab's text color and background color, read and written by
 * Gson through the exposed fields and their serialized names.
 */
package com.lanratro.eqrhpackager.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Colors of a customized tab, listed under "style" in CustomProcedureFamily.
 */
public class Style {

	@SerializedName("color")
	@Expose
	private String color;

	@SerializedName("background")
	@Expose
	private String background;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBackground() {
		return background;
	}

	public void setBackgroundColor(String background) {
		this.background = background;
	}
}
