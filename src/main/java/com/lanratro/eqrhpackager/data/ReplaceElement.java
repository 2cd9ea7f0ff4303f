/*
 * Pairs a string to replace with its replacement, read from the JSON keys "replace" and "by".
 * Configuration keeps a list of these pairs under each key for debug replacements.
 */
package com.lanratro.eqrhpackager.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReplaceElement {

	@SerializedName("replace")
	@Expose
	private String replace;

	@SerializedName("by")
	@Expose
	private String by;

	public ReplaceElement()
	{
	}
	
	public ReplaceElement(String replace, String by) {
		this.replace = replace;
		this.by = by;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

}
