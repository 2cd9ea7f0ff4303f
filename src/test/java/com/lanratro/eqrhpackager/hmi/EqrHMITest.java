package com.lanratro.eqrhpackager.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanratro.eqrhpackager.controller.EqrhHMIControler;
import com.lanratro.eqrhpackager.data.Configuration;
import com.lanratro.eqrhpackager.data.PackagerProperties;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the packager as its main does, in the tests' working folder under target/.
 */
public class EqrHMITest {

  EqrHMI window;

  @Before
  public void writeSettings() throws Exception {
    FileUtils.deleteDirectory(new File("ws-start"));
    write("config/properties.json", "{\"MANUAL_NAME\": \"QRH\", \"PN\": \"PN-JSON\", \"WORKING_SPACE_PATH\": \"ws-start\","
        + " \"OUTPUT_PATH\": \"out\", \"SIGN_LEVEL\": false, \"CERTIF_PWD\": \"secret\"}");
  }

  @After
  public void closeWindow() {
    window.dispose();
  }

  static void write(String path, String content) throws Exception {
    Path file = Path.of(path);
    Files.createDirectories(file.toAbsolutePath().getParent());
    Files.writeString(file, content);
  }

  void start(String... args) throws Exception {
    EqrHMI.main(args);
    for (Frame frame : Frame.getFrames()) {
      if (frame instanceof EqrHMI && frame.isVisible()) {
        window = (EqrHMI) frame;
      }
    }
  }

  String shown(String property) {
    return window.textFields.get(property).getText();
  }

  @Test
  public void startShowsTheSettingsAndLocksWhatTheOrderGives() throws Exception {
    write("ws-order/configuration.json", "{\"aircraftModelPrefix\": \"A3\", \"customProcedureFamilies\": []}");
    write("order.properties", "PN=PN-ORDER\nWORKING_SPACE_PATH=ws-order\nSIGN_LEVEL=true\nCERTIF_PWD=pwd\n");
    start("order.properties");

    assertEquals("QRH", shown(EqrhHMIControler.MANUALNAME));
    assertEquals("PN-ORDER", shown(EqrhHMIControler.PN));
    assertEquals("ws-order", shown(EqrhHMIControler.WORKINGSPACEPATH));
    assertEquals("pwd", shown(EqrhHMIControler.CERTIF_PWD));
    assertTrue(window.checkBoxes.get(EqrhHMIControler.BT_SIGN).isSelected());
    assertFalse(window.textFields.get(EqrhHMIControler.PN).isEnabled());
    assertFalse(window.textFields.get(EqrhHMIControler.WORKINGSPACEPATH).isEnabled());
    assertFalse(window.textFields.get(EqrhHMIControler.CERTIF_PWD).isEnabled());
    assertFalse(window.checkBoxes.get(EqrhHMIControler.BT_SIGN).isEnabled());
    // What the order leaves alone stays editable
    assertTrue(window.textFields.get(EqrhHMIControler.OUTPUTPATH).isEnabled());
    assertTrue(window.textFields.get(EqrhHMIControler.CERTIF_PATH).isEnabled());
    // The configuration is read from the working space that the order gives
    Configuration conf = (Configuration) window.controller.getModel(Configuration.class.getName());
    assertEquals("A3", conf.getAircraftModelPrefix());
  }

  @Test
  public void editsInTheWindowReachTheProperties() throws Exception {
    // No order, and no configuration.json in the working space
    start();
    assertTrue(window.textFields.get(EqrhHMIControler.PN).isEnabled());
    Configuration conf = (Configuration) window.controller.getModel(Configuration.class.getName());
    assertTrue(conf.getCustomProcedureFamilies().isEmpty());

    window.textFields.get(EqrhHMIControler.TARGETPLATFORM).setText("HW-2");
    window.textFields.get(EqrhHMIControler.WORKINGSPACEPATH).setText("ws-edit");
    window.textFields.get(EqrhHMIControler.CERTIF_PWD).setText("typed");
    window.checkBoxes.get(EqrhHMIControler.BT_SIGN).doClick();
    window.confLoadBox.doClick();

    PackagerProperties props = (PackagerProperties) window.controller.getModel(PackagerProperties.class.getName());
    assertEquals("HW-2", props.getTargetPlatform());
    assertEquals("ws-edit", props.getWorkingSpacePath());
    assertEquals("typed", props.getCertificatePassword());
    assertTrue(props.getSignLvl());
    assertTrue(window.controller.getConfigurationRequested());
  }
}
