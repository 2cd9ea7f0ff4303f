/*
 * Tests the ToolBox helpers: JSON round trips of Configuration and PackagerProperties, CGM to PNG
 * conversion inside a folder, part number rules, file-name extension handling, and reading text
 * from XML child elements. The tests write into the folders "json" and "illus" under the working
 * directory, and those files stay on disk after the run.
 */
package com.lanratro.eqrhpackager.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanratro.eqrhpackager.data.Configuration;
import com.lanratro.eqrhpackager.data.CustomProcedureFamily;
import com.lanratro.eqrhpackager.data.CustomProceduresByAircraft;
import com.lanratro.eqrhpackager.data.PackagerProperties;
import com.lanratro.eqrhpackager.data.Style;
import com.lanratro.eqrhpackager.data.StyleSubtab;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.w3c.dom.Element;

public class ToolBoxTest {

	@Test
	public void bothModelsGoThroughJsonAndBack() throws Exception {
		File dir = new File("json");
		dir.mkdirs();
		Style style = new Style();
		style.setColor("red");
		style.setBackgroundColor("blue");
		List<CustomProcedureFamily> items = new ArrayList<>();
		items.add(new CustomProcedureFamily("PSL1", "CUST", style, new StyleSubtab("green"), 2, "Title", true, "M1", null));
		List<CustomProceduresByAircraft> families = new ArrayList<>();
		families.add(new CustomProceduresByAircraft("A320", items));
		Configuration conf = new Configuration();
		conf.setCustomProcedureFamilies(families);
		conf.setDateFormat("yyyy-MM-dd");
		File confFile = new File(dir, "configuration.json");
		ToolBox.writeConfigurationFromJson(confFile, conf);

		String json = Files.readString(confFile.toPath());
		assertTrue(json.contains("\"style-subtab\": {\n            \"background\": \"green\""));
		assertTrue(json.contains("\"color\": \"red\""));
		CustomProcedureFamily read = ToolBox.readConfigurationFromJson(confFile).getCustomProcedureFamilies().get(0)
				.getCustomProcedureFamilyItems().get(0);
		assertEquals("red", read.getStyle().getColor());
		// The value set through setBackgroundColor comes back through getBackground, so both name
		// the same property.
		assertEquals("blue", read.getStyle().getBackground());
		assertEquals("green", read.getStyleSubtab().getBackground());
		assertEquals("M1", read.getMandatoryManual());

		// The boolean true is written under the key SIGN_LEVEL and read back through getSignLvl;
		// the null eleventh argument is not checked.
		PackagerProperties props = new PackagerProperties("T", "QRH", "FD", "PN1", "in", "out", "ws", "HW", "lsbm",
				"lic", null, true, "cert", "pwd");
		File propFile = new File(dir, "properties.json");
		ToolBox.writePropertiesFromJson(propFile, props);
		assertTrue(Files.readString(propFile.toPath()).contains("\"SIGN_LEVEL\": true"));
		PackagerProperties readProps = ToolBox.readPropertiesFromJson(propFile);
		assertEquals("PN1", readProps.getpN());
		assertEquals("ws", readProps.getWorkingSpacePath());
		assertEquals("pwd", readProps.getCertificatePassword());
		assertTrue(readProps.getSignLvl());
	}

	@Test
	public void cgmIllustrationsBecomePngOrStopTheConversion() throws Exception {
		File dir = new File("illus");
		// The folder is cleared first, so a b.cgm left by an earlier run cannot make the first
		// conversion return -1.
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
		Files.writeString(new File(dir, "a.cgm").toPath(), "BEGMF 'a';\nENDMF;\n");
		Files.writeString(new File(dir, "notes.txt").toPath(), "left alone");

		// A return of 0 means each .cgm was replaced by a non-empty .png with the same base name
		// and then deleted, while other files stay.
		assertEquals(0, ToolBox.convertCgmToPng(dir));
		assertTrue(new File(dir, "a.png").length() > 0);
		assertFalse(new File(dir, "a.cgm").exists());
		assertTrue(new File(dir, "notes.txt").exists());

		Files.writeString(new File(dir, "b.cgm").toPath(), "no metafile");
		// The text in b.cgm is not a metafile, so the whole conversion reports -1.
		assertEquals(-1, ToolBox.convertCgmToPng(dir));
		// A folder that is not there has nothing to convert
		assertEquals(0, ToolBox.convertCgmToPng(new File("no-such-folder")));
	}

	@Test
	public void partNumberRules() {
		// 0x41 ^ 0x42 ^ 0x43 = 0x40, placed between the prefix and the fixed part
		assertEquals("AB40C", ToolBox.processPartNumber("AB", "C"));
		// An empty input yields the two-character code "00".
		assertEquals("00", ToolBox.generateCC(""));
		// Prefixes take letters of either case and digits, but reject a hyphen and the empty
		// string.
		assertTrue(ToolBox.checkPnPrefix("Ab12"));
		assertFalse(ToolBox.checkPnPrefix("AB-12"));
		assertFalse(ToolBox.checkPnPrefix(""));
		assertTrue(ToolBox.checkPnSuffix("AB-12"));
		// Suffixes allow a hyphen, but each of I, O, Q, Z, the string "abq" and an underscore
		// makes the check fail.
		for (String excluded : new String[] { "I", "O", "Q", "Z", "abq" }) {
			assertFalse(excluded, ToolBox.checkPnSuffix("AB" + excluded));
		}
		assertFalse(ToolBox.checkPnSuffix("AB_1"));
	}

	@Test
	public void fileNameRules() {
		assertEquals("a\\b\\c", ToolBox.removeExtension("a\\b\\c.jpg"));
		assertEquals("a.b/c", ToolBox.removeExtension("a.b/c"));
		assertNull(ToolBox.removeExtension(null));
		// 3 is the position of the dot in "a/b.c".
		assertEquals(3, ToolBox.indexOfExtension("a/b.c"));
		assertEquals(-1, ToolBox.indexOfExtension("a.b\\c"));
	}

	@Test
	public void xmlNodeRules() throws Exception {
		String xml = "<load><IdentPN>PN1</IdentPN><IdentPN>PN2</IdentPN><Amendment/><Outer><Inner>x</Inner></Outer></load>";
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
		// Of two IdentPN elements, the first one's text is returned.
		assertEquals("PN1", ToolBox.getStringFromXMLNode("IdentPN", root));
		// An element with no children yields null, the same as a missing element.
		assertNull(ToolBox.getStringFromXMLNode("Amendment", root));
		assertNull(ToolBox.getStringFromXMLNode("Missing", root));
		// The first child of Outer is an element, which has no value
		assertNull(ToolBox.getStringFromXMLNode("Outer", root));
	}
}
