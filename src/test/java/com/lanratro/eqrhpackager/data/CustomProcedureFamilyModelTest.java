/*
 * Drives the family table model by column index over a list it shares, so every added, removed or
 * edited row shows directly in families. Columns 3 and 4 map to Style, column 5 to the sub-tab
 * background, column 7 to the mandatory manual, and column 9 to the template.
 */
package com.lanratro.eqrhpackager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CustomProcedureFamilyModelTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty list and row 0
	 * is its first added row.
	 */
	List<CustomProcedureFamily> families = new ArrayList<>();
	CustomProcedureFamilyModel model = new CustomProcedureFamilyModel(families);

	@Test
	public void styleCellsCreateTheMissingStyles() {
		model.addRow(new CustomProcedureFamily());
		model.addRow(new CustomProcedureFamily());
		// A row with no Style yet reads as an empty string.
		assertEquals("", model.getValueAt(0, 3));
		model.setValueAt("red", 0, 3);
		model.setValueAt("blue", 1, 4);
		model.setValueAt("green", 1, 5);
		// An existing Style keeps its other value
		model.setValueAt("white", 0, 4);

		assertEquals("red", families.get(0).getStyle().getColor());
		assertEquals("white", families.get(0).getStyle().getBackground());
		assertNull(families.get(1).getStyle().getColor());
		assertEquals("blue", model.getValueAt(1, 4));
		assertEquals("green", families.get(1).getStyleSubtab().getBackground());
		assertEquals("green", model.getValueAt(1, 5));
	}

	@Test
	public void templateShowsDefaultForNone() {
		model.addRow(new CustomProcedureFamily());
		// A null template reads as "default", and writing "default" back stores null.
		assertEquals("default", model.getValueAt(0, 9));
		model.setValueAt("compact", 0, 9);
		assertEquals("compact", families.get(0).getTemplate());
		model.setValueAt("default", 0, 9);
		assertNull(families.get(0).getTemplate());
	}

	@Test
	public void removeRowOutOfRangeChangesNothing() {
		model.addRow(new CustomProcedureFamily());
		model.removeRow(1);
		model.removeRow(-1);
		assertEquals(1, model.getRowCount());
		model.removeRow(0);
		assertEquals(0, families.size());
	}

	@Test
	public void blankMandatoryManualIsStoredAsNull() {
		model.addRow(new CustomProcedureFamily());
		// Blank input such as spaces and a tab is stored as null, while other text keeps its
		// surrounding spaces.
		model.setValueAt(" \t", 0, 7);
		assertNull(families.get(0).getMandatoryManual());
		model.setValueAt(" A ", 0, 7);
		assertEquals(" A ", model.getValueAt(0, 7));
	}
}
