/*
 * Runs the real main against files written in the working folder, then finds the window it shows.
 * Tests read and drive the window through its package-private maps, spinner, combo box and tabs.
 * main reads config/properties.json, so writeSettings must run before each start. closeWindow
 * disposes the window so that the next start picks the new one.
 */
package com.lanratro.eqrhpackager.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanratro.eqrhpackager.controller.EqrhHMIControler;
import com.lanratro.eqrhpackager.data.Configuration;
import com.lanratro.eqrhpackager.data.CustomProcedureFamily;
import com.lanratro.eqrhpackager.data.DateFormatEnum;
import com.lanratro.eqrhpackager.data.PackagerProperties;
import com.lanratro.eqrhpackager.tools.ToolBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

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
    // Removing ws-start ensures that a configuration.json left by an earlier test is not read
    // again.
    FileUtils.deleteDirectory(new File("ws-start"));
    // The JSON sets PN to PN-JSON, the working space to ws-start and SIGN_LEVEL to false, which
    // the order test then overrides.
    write("config/properties.json", "{\"MANUAL_NAME\": \"QRH\", \"PN\": \"PN-JSON\", \"WORKING_SPACE_PATH\": \"ws-start\","
        + " \"OUTPUT_PATH\": \"out\", \"SIGN_LEVEL\": false, \"CERTIF_PWD\": \"secret\"}");
  }

  @After
  public void closeWindow() {
    // A disposed frame is no longer visible, so the isVisible check in start skips windows from
    // earlier tests.
    window.dispose();
  }

  static void write(String path, String content) throws Exception {
    Path file = Path.of(path);
    // toAbsolutePath is needed because a bare name such as order.properties has no parent, so
    // getParent would return null.
    Files.createDirectories(file.toAbsolutePath().getParent());
    Files.writeString(file, content);
  }

  void start(String... args) throws Exception {
    // main returns once the window is visible, so the loop can find it; if several were visible,
    // the last one listed would be kept.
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
    // The order leaves OUTPUT_PATH and CERTIF_PATH out, which the checks below use to show that
    // only ordered fields are locked.
    write("order.properties", "PN=PN-ORDER\nWORKING_SPACE_PATH=ws-order\nSIGN_LEVEL=true\nCERTIF_PWD=pwd\n");
    start("order.properties");

    assertEquals("QRH", shown(EqrhHMIControler.MANUALNAME));
    // PN-ORDER replaces the PN-JSON of the properties file.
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
    // A3 comes from ws-order, because ws-start was deleted before the test and the order moved the
    // working space.
    assertEquals("A3", conf.getAircraftModelPrefix());
  }

  @Test
  public void editsInTheWindowReachTheProperties() throws Exception {
    // No order, and no configuration.json in the working space
    start();
    assertTrue(window.textFields.get(EqrhHMIControler.PN).isEnabled());
    Configuration conf = (Configuration) window.controller.getModel(Configuration.class.getName());
    assertTrue(conf.getCustomProcedureFamilies().isEmpty());

    // With displaying false, setText reaches the controller through the document listener, just as
    // typing would.
    window.textFields.get(EqrhHMIControler.TARGETPLATFORM).setText("HW-2");
    window.textFields.get(EqrhHMIControler.WORKINGSPACEPATH).setText("ws-edit");
    window.textFields.get(EqrhHMIControler.CERTIF_PWD).setText("typed");
    // doClick fires an action event, so the box goes from false to true and the controller hears
    // it, unlike with setSelected.
    window.checkBoxes.get(EqrhHMIControler.BT_SIGN).doClick();
    window.confLoadBox.doClick();

    PackagerProperties props = (PackagerProperties) window.controller.getModel(PackagerProperties.class.getName());
    assertEquals("HW-2", props.getTargetPlatform());
    assertEquals("ws-edit", props.getWorkingSpacePath());
    assertEquals("typed", props.getCertificatePassword());
    assertTrue(props.getSignLvl());
    assertTrue(window.controller.getConfigurationRequested());
  }

  /**
   * Two aircraft families: A320 with rows P1 and P2, and A330 with P3. The date pattern matches
   * ALTERNATIVE_DATE.
   */
  static final String TWO_FAMILIES = "{\"aircraftModelPrefix\": \"A3\", \"limitNCLLandscapeWidth\": 120,"
      + " \"dateFormat\": \"yyyy-MM-dd\", \"sleepMode\": true, \"ConfigurationPN\": \"CONF1\", \"customProcedureFamilies\": ["
      + "{\"aircraftFamilyName\": \"A320\", \"customProcedureFamilyItems\": [{\"pslcode\": \"P1\"}, {\"pslcode\": \"P2\"}]},"
      + "{\"aircraftFamilyName\": \"A330\", \"customProcedureFamilyItems\": [{\"pslcode\": \"P3\"}]}]}";

  @Test
  public void configurationPanelShowsTheConfigurationAndATabAFamily() throws Exception {
    write("ws-start/configuration.json", TWO_FAMILIES);
    start();

    assertEquals("A3", shown(EqrhHMIControler.AIRCRAFTMODELPREFIX));
    assertEquals("CONF1", shown(EqrhHMIControler.CONFIGURATIONPN));
    assertEquals(120, window.limitNCLLandscapeWidthSpinner.getValue());
    assertEquals(DateFormatEnum.ALTERNATIVE_DATE, window.dateFormatBox.getSelectedItem());
    assertTrue(window.checkBoxes.get(EqrhHMIControler.SLEEP_MODE).isSelected());
    assertEquals(2, window.familyTabs.getTabCount());
    assertEquals("A320", window.familyTabs.getTitleAt(0));
    // Column 0 shows the pslcode of a row.
    assertEquals("P2", window.familyTables.get("A320").getValueAt(1, 0));
    assertEquals("P3", window.familyTables.get("A330").getValueAt(0, 0));

    // A second display of the same configuration replaces the tables' models, and adds no tab
    Configuration conf = (Configuration) window.controller.getModel(Configuration.class.getName());
    // Removing P1 from the live list and pushing the model again makes showFamilies swap the A320
    // table's model, leaving P2 as the only row.
    conf.getCustomProcedureFamilies().get(0).getCustomProcedureFamilyItems().remove(0);
    window.controller.modelUpdated(conf);
    assertEquals(2, window.familyTabs.getTabCount());
    assertEquals(1, window.familyTables.get("A320").getRowCount());
  }

  @Test
  public void configurationEditsAreSavedInTheWorkingSpace() throws Exception {
    write("ws-start/configuration.json", TWO_FAMILIES);
    start();

    window.textFields.get(EqrhHMIControler.REPORT_RECIPIENT).setText("ops@example.com");
    // A programmatic setValue fires the change listener, and with displaying false the value
    // reaches the controller.
    window.limitNCLLandscapeWidthSpinner.setValue(150);
    window.dateFormatBox.setSelectedItem(DateFormatEnum.DEFAULT_DATE);
    window.checkBoxes.get(EqrhHMIControler.CONSULTATIONMODE).doClick();
    JTable table = window.familyTables.get("A320");
    table.setValueAt("NEW", 0, 0);
    // Selecting row 1 (P2) and removing it, then adding a blank row, gives two rows: NEW and a row
    // whose pslcode is null.
    table.setRowSelectionInterval(1, 1);
    clickInTab("Remove row");
    clickInTab("Add row");
    // The controller writes to ws-start/configuration.json, the working space set by the
    // properties file.
    window.controller.saveConfiguration();

    Configuration saved = ToolBox.readConfigurationFromJson(new File("ws-start/configuration.json"));
    assertEquals("ops@example.com", saved.getReportRecipient());
    assertEquals(150, saved.getLimitNCLLandscapeWidth().intValue());
    // DEFAULT_DATE was selected, so its pattern "dd MMM yyyy" is what gets saved.
    assertEquals("dd MMM yyyy", saved.getDateFormat());
    assertTrue(saved.getConsultationMode());
    List<CustomProcedureFamily> rows = saved.getCustomProcedureFamilies().get(0).getCustomProcedureFamilyItems();
    assertEquals(2, rows.size());
    assertEquals("NEW", rows.get(0).getPslcode());
    assertNull(rows.get(1).getPslcode());
  }

  // Clicks a row button of the first tab
  void clickInTab(String text) {
    // In the tab panel, the scroll pane was added first and the row buttons second, so
    // getComponent(1) is the button panel of the first tab.
    Container rowButtons = (Container) ((Container) window.familyTabs.getComponentAt(0)).getComponent(1);
    for (Component button : rowButtons.getComponents()) {
      if (text.equals(((JButton) button).getText())) {
        ((JButton) button).doClick();
      }
    }
  }
}
