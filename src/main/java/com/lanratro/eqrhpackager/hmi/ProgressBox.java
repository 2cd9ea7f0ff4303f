/*
 * Shows a modal progress dialog while a data-load build runs as a background task, then reports
 * the task's integer result code. The constructor only stores the parent and the controller;
 * initComponents must be called afterwards to build the label, the scrolling log and the progress
 * bar, and to start the task. Status text reaches the dialog through an Informable callback that
 * updates both the label and the log. Progress values arrive through a property listener on the
 * task. When the task finishes, its result code selects an error dialog (or nothing for 0), is
 * handed to the controller, and the dialog disposes itself.
 */
package com.lanratro.eqrhpackager.hmi;

import com.lanratro.eqrhpackager.controller.EqrhHMIControler;
import com.lanratro.eqrhpackager.tools.BuildDataLoad;
import com.lanratro.eqrhpackager.tools.Informable;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ProgressBox extends JDialog {

  /**
   * Shows the latest status message, or "Error: " followed by the code after a failure.
   */
  private JLabel label;
  private JProgressBar progressBar;
  /**
   * Accumulates every status message and the final error text, one per line.
   */
  private JTextArea textArea;
  /**
   * Passed to the task, and receives the final error code in done().
   */
  private EqrhHMIControler controller;
  /**
   * Holds this dialog so the task's done() override, where this refers to the task, can dispose
   * it.
   */
  private JDialog box;

  /**
   * The dialog is modal to the parent, but no components are created here, so initComponents must
   * be called before the dialog is shown.
   */
  public ProgressBox(JFrame parent, EqrhHMIControler controll) {
    super(parent, true);
    this.controller = controll;
  }

  /**
   * Builds the components first, then wires the callback and the listener, and starts the task
   * last; initComponents does not make the dialog visible itself.
   */
  public void initComponents() {
    box = this;
    // The callback reads label and textArea when it is invoked, so both must be assigned before
    // the task starts, which only happens at the end of this method.
    Informable processProgress = new Informable() {
      public void messageChanged(String message) {
        label.setText(message);
        textArea.append(message + "\n");
      }
    };

    label = new JLabel("");
    // The content pane's BorderLayout puts the label at the top, the log (added without a
    // constraint) in the center, and the bar at the bottom.
    add(label, BorderLayout.NORTH);
    textArea = new JTextArea(10, 50);
    add(new JScrollPane(textArea));
    progressBar = new JProgressBar();
    // Draws the percentage text over the bar.
    progressBar.setStringPainted(true);
    add(progressBar, BorderLayout.SOUTH);
    setResizable(false);
    // A new 1x1 ARGB image has all pixels zero, so the window gets a transparent icon in place of
    // the platform default.
    Image icon = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
    this.setIconImage(icon);
    // pack() must come before centering so the final size is known; passing null to
    // setLocationRelativeTo centers the dialog on the screen.
    pack();
    setLocationRelativeTo(null);

    // The task receives the controller and the callback; its Integer result is read in done() and
    // mapped to messages below.
    BuildDataLoad loadData = new BuildDataLoad(controller, processProgress) {
      // Runs once the task has finished: it interprets the result, reports it, passes it on and
      // closes the dialog.
      protected void done() {
        int errCode = 0;
        try {
          // get() returns the task's result; if it throws, or returns null so that intValue()
          // fails, the switch is skipped and control goes to the catch block.
          errCode = get().intValue();
          // Every nonzero case shows an error dialog and sets the label to "Error: " plus the
          // code; for example -31 gives "Error: -31" and logs the configuration signing message.
          switch (errCode) {
            case -99: {
              JOptionPane.showMessageDialog(null,
                  "Invalid eQRH license. Please contact Northwind Aero support.",
                  "Error with license",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error in the licence processing\n");
              break;
            }
            // Shows the same dialog and log line as -99; only the code in the label differs.
            case -92: {
              JOptionPane.showMessageDialog(null,
                  "Invalid eQRH license. Please contact Northwind Aero support.",
                  "Error with license",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error in the licence processing\n");
              break;
            }
            // -91 and -90 fall into one block, so both produce identical messages apart from the
            // code shown in the label.
            case -91:
            case -90: {
              JOptionPane.showMessageDialog(null,
                  "Invalid eQRH license. Please contact Northwind Aero support.",
                  "Error with license file",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error license file not found or unreadable\n");
              break;
            }
            case -31: {
              JOptionPane.showMessageDialog(null,
                  "Error when signing the configuration load\nPlease check the certificate and password and try again.",
                  "Basic Trust signature error",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error when signing the conf load.\n");
              break;
            }
            case -30: {
              JOptionPane.showMessageDialog(null,
                  "Error when signing the QRH load\nPlease check the certificate and password and try again.",
                  "Basic Trust signature error",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error when signing QRH load\n");
              break;
            }
            case -25: {
              JOptionPane.showMessageDialog(null,
                  "Error when copying load from working directory to output directory",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error when copying load from working directory to output directory\n");
              break;
            }
            case -24: {
              JOptionPane.showMessageDialog(null,
                  "Error on LSBM load building",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error on LSBM load building\n");
              break;
            }
            case -23: {
              JOptionPane.showMessageDialog(null,
                  "Error on eqrh-conf.xml copy",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error, impossible to copy from eqrh-conf.xml to working dir\n");
              break;
            }
            case -22: {
              JOptionPane.showMessageDialog(null,
                  "Error on even.txt copy",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("The preparation of data has an issue, impossible to copy from even.txt to working dir\n");
              break;
            }
            case -21: {
              JOptionPane.showMessageDialog(null,
                  "Error on configuration.json copy",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("The preparation of data has an issue, impossible to copy from configuration.json to working dir\n");
              break;
            }
            case -20: {
              JOptionPane.showMessageDialog(null,
                  "Error PN folder already exists in Output directory",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error destination PN folder already exists in Output directory, please remove it if you want to generate a load with this PN\n");
              break;
            }
            case -9: {
              JOptionPane.showMessageDialog(null,
                  "Error to copy load to Output directory",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error when Copying load to Output directory\n");
              break;
            }
            case -8: {
              JOptionPane.showMessageDialog(null,
                  "Error when packaging load with LSBM",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error when building load wirh LSBM\n");
              break;
            }
            case -7: {
              JOptionPane.showMessageDialog(null,
                  "The preparation of data has an issue, impossible to copy from eqrh-data.xml to working directory",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Impossible to copy eqrh-data.xml file\n");
              break;
            }
            case -6: {
              JOptionPane.showMessageDialog(null,
                  "The preparation of data has an issue, impossible to copy from even.txt to working directory",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Impossible to copy even.txt file\n");
              break;
            }
            case -5: {
              JOptionPane.showMessageDialog(null,
                  "The preparation of data has an issue, impossible to convert images",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error in image conversion\n");
              break;
            }
            case -4: {
              JOptionPane.showMessageDialog(null,
                  "The preparation of data has an issue, impossible to copy from to source folder to destination folder",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Error on loads preparation\n");
              break;
            }
            // -1 is also the code the catch block reports when the result cannot be read, but that
            // path shows a different dialog.
            case -1: {
              JOptionPane.showMessageDialog(null,
                  "Unmanaged error !!",
                  "Error when building load",
                  JOptionPane.ERROR_MESSAGE);
              label.setText("Error: " + errCode);
              textArea.append("Unexpected error\n");
              break;
            }
            // Success: no dialog and no log line are produced, and the code 0 is still passed to
            // the controller below.
            case 0: {
              break;
            }
            // Any code not listed, positive or negative, is reported with its numeric value in the
            // log and in the dialog title; for example 5 logs "Processing stopped with errCode=5".
            default: {
              label.setText("Unmanaged errorCode");
              textArea.append("Processing stopped with errCode=" + errCode + "\n");
              JOptionPane.showMessageDialog(null,
                  "Unmanaged errorCode", "Processing stopped with errCode=" + errCode,
                  JOptionPane.ERROR_MESSAGE);
              break;
            }

          } //switch
        } catch (Exception e) {
          // Replaces any code already read, so the controller sees -1 when the result could not be
          // obtained or handled.
          errCode = -1;
          // Unlike the switch cases, this path leaves the label and the log unchanged.
          JOptionPane.showMessageDialog(getParent(),
              "Error", "Search", JOptionPane.ERROR_MESSAGE);
        }
        // Runs on every path so the controller always receives a code and the dialog always
        // closes; on the exception path that code is -1 (unmanaged error).
        controller.setBuildErrCode(errCode);
        box.dispose();
      }


    };
    // Forwards only the task's "progress" property; the cast expects an Integer, which the bar
    // shows within its default range of 0 to 100.
    PropertyChangeListener aPropertyChangeListen = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if ("progress".equals(evt.getPropertyName())) {
          progressBar.setValue((Integer) evt.getNewValue());
        }

      }
    };
    // Registered before execute() so that no progress event is missed.
    loadData.addPropertyChangeListener(aPropertyChangeListen);
    loadData.execute();
  }

}
