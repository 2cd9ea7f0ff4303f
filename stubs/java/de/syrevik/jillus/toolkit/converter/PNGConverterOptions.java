/*
 * Stand-in for the outside CGM renderer's PNG options, which no registry serves: it only holds
 * the members that the packager calls.
 */
package de.syrevik.jillus.toolkit.converter;

public class PNGConverterOptions {

	private int imageMode;

	public void setImageMode(int imageMode) {
		this.imageMode = imageMode;
	}
}
