package com.lanratro.eqrhpackager.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratro.eqrhpackager.controller.EqrhHMIControler;
import com.lanratro.eqrhpackager.data.PackagerProperties;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The end of a build exits the process, so the build runs in a JVM of its own, started by main.
 */
public class ProgressBoxTest {

  @Test
  public void buildThatThrowsEndsWithTheUnmanagedError() throws Exception {
    // The same java and class path as this test, so main below runs with the same classes.
    File java = new File(System.getProperty("java.home"), "bin/java");
    Process build = new ProcessBuilder(java.getPath(), "-cp", System.getProperty("java.class.path"),
        ProgressBoxTest.class.getName()).redirectErrorStream(true).redirectOutput(new File("progress.log"))
        .start();
    // Waits at most 60 seconds for the build to end the process.
    boolean ended = build.waitFor(60, TimeUnit.SECONDS);
    // A build that hangs leaves no process behind
    build.destroyForcibly();
    assertTrue(ended);
    // System.exit(-1)
    assertEquals(255, build.exitValue());
  }

  public static void main(String[] args) throws Exception {
    // A licence file with no key block makes the licence check throw
    File licence = new File("progress/license.txt");
    licence.getParentFile().mkdirs();
    Files.writeString(licence.toPath(), "no licence\n");
    EqrhHMIControler controller = new EqrhHMIControler();
    // The licence file written above is passed as the licence path.
    controller.addModel(new PackagerProperties("QRH", "QRH", "FD", "PN1", "manual", "output", "progress", "HW1",
        "lsbm", licence.getPath(), null, false, "", ""));
    // Closes each message box that the build's end shows
    Thread closer = new Thread(() -> {
      while (true) {
        for (Window window : Window.getWindows()) {
          // The progress box stays up; only the message boxes the build ends with are closed,
          // checked every 200 ms.
          if (window instanceof JDialog && !(window instanceof ProgressBox) && window.isVisible()) {
            window.dispose();
          }
        }
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    // A daemon thread does not keep the JVM alive; the build's exit ends it.
    closer.setDaemon(true);
    closer.start();
    // Swing components are made and shown on the event thread; main then returns and the open
    // window keeps the JVM running.
    SwingUtilities.invokeLater(() -> {
      ProgressBox box = new ProgressBox(null, controller);
      box.initComponents();
      box.setVisible(true);
    });
  }
}
