/*
 * Builds the QRH and configuration loads from files that setUp writes in the working folder, and
 * checks the files and return codes each step produces. Each test gets a new controller,
 * properties and configuration, joined in setUp as the start joins them. build calls a single
 * private step by reflection and returns its code, where 0 is success and negative values mark the
 * failed stage.
 */
package com.lanratro.eqrhpackager.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanratro.eqrhpackager.controller.EqrhHMIControler;
import com.lanratro.eqrhpackager.data.Configuration;
import com.lanratro.eqrhpackager.data.PackagerProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Builds the loads with the LSBM stand-in of stubs/lsbm, in the tests' working folder under target/.
 */
public class BuildDataLoadTest {

	EqrhHMIControler controller = new EqrhHMIControler();
	/**
	 * The PN is given in lower case here, yet the output folders are named PN1, while the saved
	 * properties keep "pn1". No certificate is set, and SIGN_LEVEL is false.
	 */
	PackagerProperties props = new PackagerProperties("QRH", "QRH-A320", "FD", "pn1", "manual", "output", "workspace",
			"HW1", "../../stubs/lsbm", "config/license.txt", null, false, "", "");
	Configuration conf = new Configuration();

	@Before
	public void setUp() throws Exception {
		// config is removed too, so no license.txt exists until a test writes one.
		for (String dir : new String[] { "manual", "output", "workspace", "config" }) {
			FileUtils.deleteDirectory(new File(dir));
		}
		// An empty file in config, which the QRH build copies next to the load in output/PN1.
		write("config/even.txt", "");
		// A minimal manual: a start file and one CGM illustration, which the build converts to
		// PNG.
		write("manual/start.xml", "<qrh/>");
		write("manual/DATA/ILLUS/a.cgm", "BEGMF 'a';\nENDMF;\n");
		new File("output").mkdirs();
		conf.setCustomProcedureFamilies(new ArrayList<>());
		conf.setConfigurationPN("CONF1");
		// As the start joins them
		controller.addModel(props);
		controller.addModel(conf);
		// Sets the name that the window's build method takes from the manual field, which names
		// the QRH zip.
		controller.setqRHName("QRH-A320");
	}

	static void write(String path, String content) throws Exception {
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
	}

	/**
	 * Steps are looked up with no parameters, and setAccessible lets them be called whatever their
	 * visibility; the message consumer discards progress text.
	 */
	int build(String step) throws Exception {
		Method method = BuildDataLoad.class.getDeclaredMethod(step);
		method.setAccessible(true);
		return (Integer) method.invoke(new BuildDataLoad(controller, message -> {
		}));
	}

	@Test
	public void licenceRefusesMissingFileOrNoKey() throws Exception {
		BuildDataLoad worker = new BuildDataLoad(controller, message -> {
		});
		// With no licence file, the whole build stops with -99.
		assertEquals(-99, worker.doInBackground().intValue());
		write("config/license.txt", "-----BEGIN PUBLIC KEY-----\nbm8ga2V5\n-----END PUBLIC KEY-----\n"
				+ "-----BEGIN LICENSE-----\nOwner\n1\neQRH\n01012100\nc2ln\n-----END LICENSE-----\n");
		// A licence with a key block that does not verify also gives -99, which the controller
		// keeps as its error code, and output/PN1 is never made.
		assertEquals(-99, worker.doInBackground().intValue());
		assertEquals(-99, controller.getBuildErrCode());
		assertFalse(new File("output/PN1").exists());
	}

	@Test
	public void qrhLoadIsBuiltAndCopiedToTheOutput() throws Exception {
		assertEquals(0, build("buildQRHLoad"));

		assertTrue(new File("output/PN1.zip").exists());
		File qrhZip = new File("output/PN1/QRH-A320.zip");
		// The zip holds the converted PNG and not the source CGM.
		assertTrue(ZipUtil.containsEntry(qrhZip, "DATA/ILLUS/a.png"));
		assertFalse(ZipUtil.containsEntry(qrhZip, "DATA/ILLUS/a.cgm"));
		assertTrue(new File("output/PN1/even.txt").exists());
		String data = Files.readString(new File("output/PN1/eqrh-data.xml").toPath());
		assertTrue(data.contains("<IdentPN>PN1</IdentPN>"));
		assertTrue(data.contains("<FunctionalDesignationHardware>HW1</FunctionalDesignationHardware>"));
		assertTrue(Files.readString(new File("output/PN1/PN1.luh").toPath()).contains("FILE=QRH-A320.zip"));
		// With SIGN_LEVEL false, no signature file is written.
		assertFalse(new File("output/PN1/PN1.luh.sig").exists());
		// The working space is cleaned, and the properties saved
		assertFalse(new File("workspace/QRH/QRH-A320").exists());
		assertFalse(new File("workspace/PNPLOAD").exists());
		assertFalse(new File("workspace/PN1").exists());
		assertEquals("pn1", ToolBox.readPropertiesFromJson(new File("config/properties.json")).getpN());
	}

	@Test
	public void signedLoadHasItsSignatureOrStops() throws Exception {
		write("cert.p12", "certificate");
		props.setSignLvl(true);
		props.setCertificatePath(new File("cert.p12").getAbsolutePath());
		props.setCertificatePassword("pwd");
		assertEquals(0, build("buildQRHLoad"));
		// With an existing certificate file and a password, the .sig file is written and is not
		// empty.
		assertTrue(new File("output/PN1/PN1.luh.sig").length() > 0);

		props.setCertificatePath(new File("missing.p12").getAbsolutePath());
		// A missing certificate path stops the step with -30.
		assertEquals(-30, build("buildQRHLoad"));
	}

	@Test
	public void configurationLoadIsBuiltOnce() throws Exception {
		// The working space that the QRH load, built first, leaves behind
		new File("workspace").mkdirs();
		conf.setAircraftModelPrefix("A3");
		assertEquals(0, build("buildConfLoad"));

		File confZip = new File("output/CONF1/EQRHCONF.zip");
		String savedJson = new String(ZipUtil.unpackEntry(confZip, "configuration.json"), "UTF-8");
		// The zip carries the configuration serialized to JSON, including the prefix set above.
		assertTrue(savedJson.contains("\"aircraftModelPrefix\": \"A3\""));
		String xml = Files.readString(new File("output/CONF1/eqrh-conf.xml").toPath());
		assertTrue(xml.contains("<IdentPN>CONF1</IdentPN>"));
		assertTrue(new File("output/CONF1/CONF1.luh").exists());
		// A second build of the same PN is refused
		assertEquals(-20, build("buildConfLoad"));
	}

	@Test
	public void qrhLoadStopsOnEachFailedStep() throws Exception {
		props.setManualInputPath("no-manual");
		// Each failing stage has its own code: -4 for a missing manual folder, -5 for a file in
		// EXTOBJ that is not a valid metafile, and -8 for a missing LSBM path.
		assertEquals(-4, build("buildQRHLoad"));

		props.setManualInputPath("manual");
		write("manual/DATA/EXTOBJ/b.cgm", "no metafile");
		assertEquals(-5, build("buildQRHLoad"));

		// The bad file is removed so that the next run passes the conversion and reaches the LSBM
		// stage.
		new File("manual/DATA/EXTOBJ/b.cgm").delete();
		props.setLsbmPath("no-lsbm");
		assertEquals(-8, build("buildQRHLoad"));
		assertFalse(new File("output/PN1").exists());
	}
}
