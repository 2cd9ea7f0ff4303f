package com.lanratro.eqrhpackager.hmi;

import com.lanratro.eqrhpackager.tools.ToolBox;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Modal dialog wrapping a caller-supplied panel. Enter moves focus forward like Tab, and closing
 * goes only through the window listeners below.
 */
public class ConfigurationDialog extends JDialog {
  JFrame eqrhMainWindow;
  Boolean actionEventWasSent;
  JPanel contentPane;

  public ConfigurationDialog(JFrame frmEqrhParent, JPanel jPanel) {
    super(frmEqrhParent, "Configuration Load Information", true);

    // Copy the default set of forward traversal keys to a new set
    Set forwardKeys = getFocusTraversalKeys(
        KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
    // The set returned by getFocusTraversalKeys cannot be modified, so it is copied before Enter
    // is added.
    Set newForwardKeys = new HashSet(forwardKeys);
    // Add the keystroke we want to be able to use to
    // traverse the Component forward to the new set
    newForwardKeys.add(
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    // Update the focus traversal keys with the modified set
    this.setFocusTraversalKeys(
        KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
        newForwardKeys);

    // Listeners run in the order they were added, so ToolBox.closeConfigurationWindows runs before
    // the focus restore below.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        ToolBox.closeConfigurationWindows((JDialog) e.getWindow());
      }
    });

    this.eqrhMainWindow = frmEqrhParent;
    // Stays false here, so closing the window always makes the parent focusable again.
    this.actionEventWasSent = false;

    //Closing is handled by the window listeners
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    //add window listener
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        if (!actionEventWasSent) {
          // Gives focus back to the parent when the dialog is closed without an action event
          // having been sent.
          eqrhMainWindow.setFocusable(true);
        }
      }
    });

    contentPane = jPanel;
    contentPane.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Calls mouseReleased rather than mouseClicked, but the MouseAdapter versions do nothing,
        // so only the focus grab below has an effect.
        super.mouseReleased(e);
        // Clicking an empty area takes focus away from the input fields.
        contentPane.grabFocus();
      }
    });

    getContentPane().add(jPanel);
    getContentPane().setBackground(Color.WHITE);

    // Size and placement of the window.
    this.setSize(800, 620);
    this.setBackground(Color.WHITE);
    this.setResizable(false);
    this.setLocationRelativeTo(frmEqrhParent);
  }

}
