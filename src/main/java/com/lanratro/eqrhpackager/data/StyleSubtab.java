package com.lanratro.eqrhpackager.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Background of a customized sub-tab, listed under "style-subtab" in CustomProcedureFamily.
 */
public class StyleSubtab {

	@SerializedName("background")
	@Expose
	private String background;

	/**
	 * The only constructor, so every caller must pass a background, null included.
	 */
	public StyleSubtab(String background) {
		this.background = background;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}
}
