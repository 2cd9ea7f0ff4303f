/*
 * Callback that carries status text messages; ProgressBox shows each one.
 */
package com.lanratro.eqrhpackager.tools;

public interface Informable {
  public void messageChanged(String message);

}
