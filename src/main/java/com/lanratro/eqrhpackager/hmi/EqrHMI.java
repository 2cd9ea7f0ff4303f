/*
 * Starts the packager and shows its main window, where the user edits the settings and starts a
 * build. main reads the properties JSON and an optional order file, then reads the configuration
 * from the working space those settings name. It passes both models to the controller, registers
 * the window as its view, pushes every value once and finally the read-only state. Each field or
 * box is registered by the property name the controller sends. Its listener hands user edits to
 * the controller, while modelPropertyChange raises displaying so that values it writes are not
 * sent back as edits.
 */
package com.lanratro.eqrhpackager.hmi;

import com.lanratro.eqrhpackager.controller.EqrhHMIControler;
import com.lanratro.eqrhpackager.data.Configuration;
import com.lanratro.eqrhpackager.data.CustomProcedureFamily;
import com.lanratro.eqrhpackager.data.CustomProcedureFamilyModel;
import com.lanratro.eqrhpackager.data.DateFormatEnum;
import com.lanratro.eqrhpackager.data.PackagerProperties;
import com.lanratro.eqrhpackager.tools.ToolBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Main window of the packager. It shows the values that the controller sends and hands every
 * edit of the user back to the controller.
 */
public class EqrHMI extends JFrame {

  /**
   * Package-private so that tests in this package can reach the models through the window.
   */
  EqrhHMIControler controller;
  // The fields and boxes, by the property name that the controller sends for them
  Map<String, JTextComponent> textFields = new HashMap<String, JTextComponent>();
  /**
   * Boxes made by addCheckBox; modelPropertyChange sets them from Boolean events, and anything but
   * TRUE clears them.
   */
  Map<String, JCheckBox> checkBoxes = new HashMap<String, JCheckBox>();
  // The component that each read-only event of updateState locks
  private Map<String, JComponent> readOnlyFields = new HashMap<String, JComponent>();
  // True while a value of the models is displayed, so that it is not sent back as an edit
  private boolean displaying = false;
  /**
   * Only tells the controller whether a build should also make the configuration load; no model
   * event ever sets it.
   */
  JCheckBox confLoadBox = new JCheckBox("Build the configuration load too");
  // The configuration panel, shown by the Configuration... button
  JPanel configurationPanel = new JPanel(new BorderLayout());
  /**
   * Starts at 100, allows 0 to 10000 in steps of 1, and holds Integer values, which the cast in
   * its listener relies on.
   */
  JSpinner limitNCLLandscapeWidthSpinner = new JSpinner(new SpinnerNumberModel(100, 0, 10000, 1));
  /**
   * Lists every DateFormatEnum; the controller gets the chosen constant's pattern, not the
   * constant.
   */
  JComboBox<DateFormatEnum> dateFormatBox = new JComboBox<DateFormatEnum>(DateFormatEnum.values());
  // One tab a custom procedure family, and its table by family name
  JTabbedPane familyTabs = new JTabbedPane();
  /**
   * Lets a later event for the same aircraft family swap the model of its existing table instead
   * of adding a second tab.
   */
  Map<String, JTable> familyTables = new HashMap<String, JTable>();

  public EqrHMI(EqrhHMIControler controll) {
    super("eQRH Packager");
    this.controller = controll;

    // Zero rows with two columns means any number of rows, so each helper must add exactly a label
    // then a field to keep the pairs aligned.
    JPanel propertiesPanel = new JPanel(new GridLayout(0, 2, 5, 2));
    // GridLayout gives every cell the largest preferred size, so the 30 columns asked for here set
    // the width of the whole grid.
    addTextField(propertiesPanel, "Load type", EqrhHMIControler.LOADTYPE, new JTextField(30), controller::changeElementLoadType);
    addTextField(propertiesPanel, "Manual name", EqrhHMIControler.MANUALNAME, new JTextField(), controller::changeElementManualName);
    addTextField(propertiesPanel, "Functional designation", EqrhHMIControler.FUNDESIG, new JTextField(), controller::changeElementFunDesig);
    addTextField(propertiesPanel, "Part number", EqrhHMIControler.PN, new JTextField(), controller::changeElementPN);
    addTextField(propertiesPanel, "Manual input path", EqrhHMIControler.MANUALINPUTPATH, new JTextField(), controller::changeElementManualInputPath);
    addTextField(propertiesPanel, "Output path", EqrhHMIControler.OUTPUTPATH, new JTextField(), controller::changeElementOutputPath);
    addTextField(propertiesPanel, "Working space path", EqrhHMIControler.WORKINGSPACEPATH, new JTextField(), controller::changeElementWorkingSpacePath);
    addTextField(propertiesPanel, "Target platform", EqrhHMIControler.TARGETPLATFORM, new JTextField(), controller::changeElementTargetPlatform);
    addTextField(propertiesPanel, "LSBM path", EqrhHMIControler.LSBMPATH, new JTextField(), controller::changeElementLsbmPath);
    addTextField(propertiesPanel, "License file", EqrhHMIControler.LICENSEFILE, new JTextField(), controller::changeElementLicenseFile);
    addCheckBox(propertiesPanel, "Basic Trust signature", EqrhHMIControler.BT_SIGN, controller::changeElementSignLevel);
    addTextField(propertiesPanel, "Certificate path", EqrhHMIControler.CERTIF_PATH, new JTextField(), controller::changeElementCertifPath);
    // A JPasswordField is still a JTextComponent, so getText in the document listener sends the
    // password to the controller as plain text.
    addTextField(propertiesPanel, "Certificate password", EqrhHMIControler.CERTIF_PWD, new JPasswordField(), controller::changeElementCertifPwd);

    // Must run after the fields are added; before that, textFields.get would return null and the
    // lock events would find no component.
    readOnlyFields.put(EqrhHMIControler.PN_READONLY, textFields.get(EqrhHMIControler.PN));
    readOnlyFields.put(EqrhHMIControler.MANUALLOC_READONLY, textFields.get(EqrhHMIControler.MANUALINPUTPATH));
    readOnlyFields.put(EqrhHMIControler.OUTPUTPATH_READONLY, textFields.get(EqrhHMIControler.OUTPUTPATH));
    readOnlyFields.put(EqrhHMIControler.WS_READONLY, textFields.get(EqrhHMIControler.WORKINGSPACEPATH));
    readOnlyFields.put(EqrhHMIControler.BT_READONLY, checkBoxes.get(EqrhHMIControler.BT_SIGN));
    readOnlyFields.put(EqrhHMIControler.CERTIFPATH_READONLY, textFields.get(EqrhHMIControler.CERTIF_PATH));
    readOnlyFields.put(EqrhHMIControler.CERTIFPWD_READONLY, textFields.get(EqrhHMIControler.CERTIF_PWD));

    JPanel configurationFields = new JPanel(new GridLayout(0, 2, 5, 2));
    addTextField(configurationFields, "Configuration PN", EqrhHMIControler.CONFIGURATIONPN, new JTextField(), controller::changeElementConfigurationPN);
    addTextField(configurationFields, "Aircraft model prefix", EqrhHMIControler.AIRCRAFTMODELPREFIX, new JTextField(), controller::changeElementAircraftModelPrefix);
    configurationFields.add(new JLabel("NCL landscape width limit"));
    configurationFields.add(limitNCLLandscapeWidthSpinner);
    // setValue in modelPropertyChange also fires this listener, so the displaying check keeps a
    // displayed value from coming back as an edit.
    limitNCLLandscapeWidthSpinner.addChangeListener(e -> {
      if (!displaying) {
        controller.changeElementLimitNCLLandscapeWidth((Integer) limitNCLLandscapeWidthSpinner.getValue());
      }
    });
    addTextField(configurationFields, "Auto update path", EqrhHMIControler.AUTOUPDATEPATH, new JTextField(), controller::changeElementAutoUpdatePath);
    addTextField(configurationFields, "Aircraft init XML path", EqrhHMIControler.AIRCRAFTINITXMLPATH, new JTextField(), controller::changeElementAircraftinitxmlpath);
    addTextField(configurationFields, "Report recipient", EqrhHMIControler.REPORT_RECIPIENT, new JTextField(), controller::changeElementReportRecipient);
    configurationFields.add(new JLabel("Date format"));
    configurationFields.add(dateFormatBox);
    // A JComboBox also fires action events on programmatic selection, including
    // setSelectedIndex(-1), so only user choices get past the displaying check.
    dateFormatBox.addActionListener(e -> {
      if (!displaying) {
        controller.changeDateFormat(((DateFormatEnum) dateFormatBox.getSelectedItem()).getPattern());
      }
    });
    addCheckBox(configurationFields, "Consultation mode", EqrhHMIControler.CONSULTATIONMODE, controller::changeElementConsultationMode);
    addCheckBox(configurationFields, "Keyboard custom", EqrhHMIControler.KEYBOARDCUSTOM, controller::changeElementKeyboardCustom);
    addCheckBox(configurationFields, "Brightness option", EqrhHMIControler.BRIGHTNESSOPTION, controller::changeElementBrightnessOption);
    addCheckBox(configurationFields, "Sleep mode", EqrhHMIControler.SLEEP_MODE, controller::changeElementSleepMode);
    configurationPanel.add(configurationFields, BorderLayout.NORTH);
    configurationPanel.add(familyTabs, BorderLayout.CENTER);

    // Only this window sets the flag, so the box shows the user's last choice and not the
    // controller's state.
    confLoadBox.addActionListener(e -> controller.setConfigurationRequested(confLoadBox.isSelected()));
    JButton configurationButton = new JButton("Configuration...");
    // Every click makes a new dialog around the same configurationPanel, so its fields and family
    // tabs keep their contents between openings.
    configurationButton.addActionListener(e -> new ConfigurationDialog(this, configurationPanel).setVisible(true));
    JButton buildButton = new JButton("Build");
    buildButton.addActionListener(e -> build());
    JButton exitButton = new JButton("Exit");
    exitButton.addActionListener(e -> ToolBox.closeApplication());
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonsPanel.add(configurationButton);
    buttonsPanel.add(confLoadBox);
    buttonsPanel.add(buildButton);
    buttonsPanel.add(exitButton);

    // Closing goes through the confirmation of ToolBox.closeApplication
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // With DO_NOTHING_ON_CLOSE, this listener is the only effect of the close button, and it
    // routes to the same exit as the Exit button.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        ToolBox.closeApplication();
      }
    });
    // pack sizes the window to the property grid and buttons; setLocationRelativeTo(null) then
    // centres it on the screen.
    getContentPane().add(propertiesPanel, BorderLayout.CENTER);
    getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(null);
  }

  /**
   * Registers the field under propertyName, which modelPropertyChange uses to display values, and
   * forwards each text change to change.
   */
  private void addTextField(JPanel panel, String label, String propertyName, JTextComponent field, Consumer<String> change) {
    panel.add(new JLabel(label));
    panel.add(field);
    textFields.put(propertyName, field);
    // setText("PN1") on a field holding "X" fires removeUpdate with "" and then insertUpdate with
    // "PN1". While displaying, both are skipped; otherwise the controller gets every step of the
    // edit.
    field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
        if (!displaying) {
          change.accept(field.getText());
        }
      }
    });
  }

  /**
   * No displaying check is needed here, because modelPropertyChange uses setSelected, which fires
   * no action event.
   */
  private void addCheckBox(JPanel panel, String label, String propertyName, Consumer<Boolean> change) {
    JCheckBox box = new JCheckBox();
    panel.add(new JLabel(label));
    panel.add(box);
    checkBoxes.put(propertyName, box);
    // Action events come from the user only, not from setSelected
    box.addActionListener(e -> change.accept(box.isSelected()));
  }

  /**
   * Shows the custom procedure families of an aircraft family in its tab, made at its first event.
   */
  private void showFamilies(String aircraftFamilyName, List<CustomProcedureFamily> families) {
    // A new model wraps the list on every event, so the table shows the list's current rows even
    // when another list replaces it.
    CustomProcedureFamilyModel tableModel = new CustomProcedureFamilyModel(families);
    // On a repeat event, only the model is swapped, and the tab and its buttons built on the first
    // event stay as they were.
    if (familyTables.containsKey(aircraftFamilyName)) {
      familyTables.get(aircraftFamilyName).setModel(tableModel);
      return;
    }
    JTable table = new JTable(tableModel);
    familyTables.put(aircraftFamilyName, table);
    JButton addButton = new JButton("Add row");
    // The listener reads table.getModel() at click time instead of capturing tableModel, so after
    // a swap it edits the current list and not a stale one.
    addButton.addActionListener(e -> ((CustomProcedureFamilyModel) table.getModel()).addRow(new CustomProcedureFamily()));
    JButton removeButton = new JButton("Remove row");
    // With no row selected, getSelectedRow returns -1, and removeRow then leaves the rows as they
    // are.
    removeButton.addActionListener(e -> ((CustomProcedureFamilyModel) table.getModel()).removeRow(table.getSelectedRow()));
    JPanel rowButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    rowButtons.add(addButton);
    rowButtons.add(removeButton);
    JPanel tab = new JPanel(new BorderLayout());
    tab.add(new JScrollPane(table), BorderLayout.CENTER);
    tab.add(rowButtons, BorderLayout.SOUTH);
    // Tabs are titled by aircraft family name and follow the order of each family's first event.
    familyTabs.addTab(aircraftFamilyName, tab);
  }

  /**
   * Builds the loads: the QRH folder and its zip are named after the manual.
   */
  private void build() {
    // Reads the manual name at click time, so the build uses the field's current text even if the
    // controller has not displayed it.
    controller.setqRHName(textFields.get(EqrhHMIControler.MANUALNAME).getText());
    // The box is built with initComponents before being shown; the build itself is left to
    // ProgressBox and the controller.
    ProgressBox progressBox = new ProgressBox(this, controller);
    progressBox.initComponents();
    progressBox.setVisible(true);
  }

  /**
   * Displays a value sent by the controller; names that this window does not display are ignored.
   *
   * @param evt the property and its new value
   */
  @SuppressWarnings("unchecked")
  public void modelPropertyChange(PropertyChangeEvent evt) {
    // Checks the names in a fixed order, so a name found in textFields is never treated as a box,
    // a lock, or a family list.
    String name = evt.getPropertyName();
    Object value = evt.getNewValue();
    // Must be set before any setter below, because the setters fire the listeners that would
    // otherwise send the value back.
    displaying = true;
    if (textFields.containsKey(name)) {
      // A null value clears the field instead of showing "null".
      textFields.get(name).setText(value == null ? "" : value.toString());
    } else if (checkBoxes.containsKey(name)) {
      checkBoxes.get(name).setSelected(Boolean.TRUE.equals(value));
    } else if (readOnlyFields.containsKey(name)) {
      // TRUE locks the component; false, null or any other value unlocks it.
      readOnlyFields.get(name).setEnabled(!Boolean.TRUE.equals(value));
    } else if (EqrhHMIControler.LIMITNCLLANDSCAPEWIDTH.equals(name)) {
      limitNCLLandscapeWidthSpinner.setValue(value);
    } else if (EqrhHMIControler.DATE_FORMAT.equals(name)) {
      // Clearing first means a pattern no constant has leaves nothing selected instead of the
      // previous format. For example, "yyyy-MM-dd" selects ALTERNATIVE_DATE.
      dateFormatBox.setSelectedIndex(-1);
      // There is no break, so if two constants shared a pattern the last one would stay selected.
      for (DateFormatEnum format : DateFormatEnum.values()) {
        if (format.getPattern().equals(value)) {
          dateFormatBox.setSelectedItem(format);
        }
      }
    } else if (value instanceof List) {
      // The custom procedure families of one aircraft family, named after it
      showFamilies(name, (List<CustomProcedureFamily>) value);
    }
    // Cleared only after the setters return, so listeners fired synchronously by them still see
    // displaying as true.
    displaying = false;
  }

  /**
   * Starts the packager from the project root: config/properties.json holds the settings, and an
   * optional order file given as first argument fixes some of them.
   */
  public static void main(String[] args) throws IOException {
    // The path is relative to the working directory, so the program must start from the project
    // root.
    PackagerProperties props = ToolBox.readPropertiesFromJson(new File("config/properties.json"));
    // Without a log path, ToolBox keeps whatever logger it has; with one, the file is opened in
    // append mode, so earlier runs stay in it.
    if (props.getLogPath() != null && !props.getLogPath().isEmpty()) {
      Logger logger = Logger.getLogger(EqrHMI.class.getName());
      FileHandler logFile = new FileHandler(props.getLogPath(), true);
      logFile.setFormatter(new SimpleFormatter());
      logger.addHandler(logFile);
      ToolBox.setLogger(logger);
    }
    EqrhHMIControler controller = new EqrhHMIControler();
    controller.addModel(props);
    // The order is applied before the configuration is read, so an order's WORKING_SPACE_PATH
    // decides which configuration.json is loaded.
    if (args.length > 0) {
      applyOrder(controller, ToolBox.readPropertyFile(new File(args[0])));
    }

    Configuration conf = ToolBox.readConfigurationFromJson(new File(props.getWorkingSpacePath() + "/configuration.json"));
    // With no configuration in the working space, an empty Configuration with an empty family list
    // is used, so no family tab is made.
    if (conf == null) {
      conf = new Configuration();
      conf.setCustomProcedureFamilies(new ArrayList<>());
    }
    controller.addModel(conf);

    // The window is registered as a view before the models are pushed, so it receives these first
    // values; updateState runs last so its locks apply to fields already filled.
    EqrHMI window = new EqrHMI(controller);
    controller.addView(window);
    controller.modelUpdated(props);
    controller.modelUpdated(conf);
    controller.updateState();
    window.setVisible(true);
  }

  /**
   * Each value of the order replaces the setting of the same name, which the user can't edit then.
   */
  private static void applyOrder(EqrhHMIControler controller, Properties order) {
    // A null order applies nothing and locks nothing.
    if (order == null) {
      return;
    }
    applyOrderValue(order, "PN", controller::changeElementPN, controller::setPnFromOrder);
    applyOrderValue(order, "MANUAL_INPUT_PATH", controller::changeElementManualInputPath, controller::setManualLocFromOrder);
    applyOrderValue(order, "OUTPUT_PATH", controller::changeElementOutputPath, controller::setOuputPathFromOrder);
    applyOrderValue(order, "WORKING_SPACE_PATH", controller::changeElementWorkingSpacePath, controller::setWorkSpaceFromOrder);
    // Boolean.valueOf gives true only for "true" in any case, so "SIGN_LEVEL=yes" sets no
    // signature yet still locks the box.
    applyOrderValue(order, "SIGN_LEVEL", value -> controller.changeElementSignLevel(Boolean.valueOf(value)), controller::setBTSignatureFromOrder);
    applyOrderValue(order, "CERTIF_PATH", controller::changeElementCertifPath, controller::setCertificatePathFromOrder);
    applyOrderValue(order, "CERTIF_PWD", controller::changeElementCertifPwd, controller::setCertificatePwdFromOrder);
  }

  /**
   * Only a missing key is skipped. A key with an empty value, such as "PN=", still sets the value
   * to "" and locks the field.
   */
  private static void applyOrderValue(Properties order, String key, Consumer<String> change, Consumer<Boolean> fromOrder) {
    String value = order.getProperty(key);
    if (value != null) {
      // The value is set before the lock flag, so the controller already holds the order's value
      // when the field becomes read-only.
      change.accept(value);
      fromOrder.accept(true);
    }
  }
}
