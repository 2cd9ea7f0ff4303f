/*
 * An empty type with no fields; Configuration maps string keys to its instances.
 */
package com.lanratro.eqrhpackager.data;

public class RemoveElement {
}
