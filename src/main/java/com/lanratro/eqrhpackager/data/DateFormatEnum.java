/*
 * Offers two date patterns, each holding a UK-locale SimpleDateFormat built once in its
 * constructor. getFormattedDate formats the current moment, and toString returns the bare pattern.
 */
package com.lanratro.eqrhpackager.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public enum DateFormatEnum {

	DEFAULT_DATE("dd MMM yyyy"),
	ALTERNATIVE_DATE("yyyy-MM-dd");

	private String pattern;
	private SimpleDateFormat formatter;

	DateFormatEnum(String pPattern) {
		this.pattern = pPattern;
		this.formatter = new SimpleDateFormat(this.pattern, Locale.UK);
	}

	public String getFormattedDate() {
		return formatter.format(new Date());
	}

	public String getPattern() {
		return this.pattern;
	}

	@Override
	public String toString() {
		return this.pattern;
	}

}
