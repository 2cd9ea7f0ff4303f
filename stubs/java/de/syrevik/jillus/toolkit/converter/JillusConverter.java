/*
 * Stand-in for the outside CGM renderer, which no registry serves. It checks that the input is a
 * CGM metafile and writes a blank PNG in place of the rendered illustration.
 */
package de.syrevik.jillus.toolkit.converter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class JillusConverter {

	public void convert2PNG(InputStream in, OutputStream out, PNGConverterOptions options) throws IOException {
		byte[] cgm = in.readAllBytes();
		// A binary metafile opens with BEGIN METAFILE (class 0, id 1); a clear-text one with BEGMF.
		boolean binary = cgm.length >= 2 && cgm[0] == 0 && (cgm[1] & 0xE0) == 0x20;
		boolean clearText = new String(cgm, StandardCharsets.US_ASCII).trim().toUpperCase().startsWith("BEGMF");
		if (!binary && !clearText) {
			throw new IOException("Not a CGM metafile");
		}
		ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", out);
	}
}
