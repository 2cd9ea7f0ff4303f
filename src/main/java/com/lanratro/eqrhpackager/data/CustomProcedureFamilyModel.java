/*
 * Shows a list of CustomProcedureFamily objects as an editable Swing table, one row per family and
 * one column per header. It wraps the caller's list without copying it. Cell edits, addRow and
 * removeRow therefore change that list and its family objects directly, then fire the matching
 * table events so views refresh. getColumnClass tells JTable which editor to use, and setValueAt's
 * casts rely on those types.
 */
package com.lanratro.eqrhpackager.data;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CustomProcedureFamilyModel extends AbstractTableModel {


	static final long serialVersionUID = 5013937628330398639L;

	/**
	 * The header order fixes the column indices, which must match the cases in getColumnClass,
	 * getValueAt and setValueAt.
	 */
	private final String[] entetes = { "PSL Code", "Customized Tab Name", "Customized Title", "Style.color",
			"Style.background", "Style.SubTab.color", "Mandatory Tab", "Mandatory manual", "Left Offset From Last Tab",
			"Tab Format" };
	private List<CustomProcedureFamily> custoFamilies;

	public CustomProcedureFamilyModel(List<CustomProcedureFamily> customProcedureFamilies) {
		super();
		this.custoFamilies = customProcedureFamilies;
	}

	@Override
	public int getColumnCount() {
		return entetes.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return entetes[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			// Boolean makes JTable use a checkbox, so setValueAt receives a Boolean for this
			// column.
			return Boolean.class;
		case 7:
			return String.class;
		case 8:
			// Integer makes JTable parse numeric input, so setValueAt receives an Integer here.
			return Integer.class;
		case 9:
			return String.class;

		default:
			return Object.class;
		}
	}

	// Number of rows
	public int getRowCount() {
		// A null list shows as an empty table instead of throwing.
		if (this.custoFamilies != null)
			return this.custoFamilies.size();
		else
			return 0;
	}

	// Value for one cell
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return this.custoFamilies.get(rowIndex).getPslcode();
		case 1:
			return this.custoFamilies.get(rowIndex).getCustomPslcode();
		case 2:
			return this.custoFamilies.get(rowIndex).getTitle();
		case 3:
			// A family without a Style shows an empty string rather than failing on the missing
			// object.
			if (this.custoFamilies.get(rowIndex).getStyle() != null)
				return this.custoFamilies.get(rowIndex).getStyle().getColor();
			else
				return "";
		case 4:
			if (this.custoFamilies.get(rowIndex).getStyle() != null)
				return this.custoFamilies.get(rowIndex).getStyle().getBackground();
			else
				return "";
		case 5:
			// Column 5 reads and writes the subtab's background value.
			if (this.custoFamilies.get(rowIndex).getStyleSubtab() != null)
				return this.custoFamilies.get(rowIndex).getStyleSubtab().getBackground();
			else
				return "";
		case 6:
			return this.custoFamilies.get(rowIndex).getMandatory();
		case 7:
			return this.custoFamilies.get(rowIndex).getMandatoryManual();
		case 8:
			return this.custoFamilies.get(rowIndex).getPositionFromLastTab();
		case 9:
			// A null template is displayed as "default", and setValueAt maps "default" back to
			// null, so the value round-trips.
			if (this.custoFamilies.get(rowIndex).getTemplate() == null)
				return "default";
			return this.custoFamilies.get(rowIndex).getTemplate();

		default:
			throw new IllegalArgumentException();
		}
	}

	public void addRow(CustomProcedureFamily custoFam) {
		this.custoFamilies.add(custoFam);
		// The new row is always the last one, e.g. a list of 3 grows to 4 and rows 3 to 3 are
		// reported inserted.
		this.fireTableRowsInserted(this.custoFamilies.size() - 1, this.custoFamilies.size() - 1);
	}

	public void removeRow(int index) {
		// Out-of-range indices such as -1 are ignored silently and no event is fired.
		if (index < 0 || index >= this.custoFamilies.size())
			return;
		this.custoFamilies.remove(index);
		this.fireTableRowsDeleted(index, index);
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		CustomProcedureFamily aFamily = this.custoFamilies.get(row);

		switch (col) {
		case 0:
			aFamily.setPslcode((String) value);
			break;
		case 1:
			aFamily.setCustomPslcode((String) value);
			break;
		case 2:
			aFamily.setTitle((String) value);
			break;
		case 3:
			// Creates a Style on first edit, so a colour can be set on a family that had none.
			if (aFamily.getStyle() != null) {
				aFamily.getStyle().setColor((String) value);
				break;
			} else {
				Style aStyle = new Style();
				aStyle.setColor((String) value);
				aFamily.setStyle(aStyle);
				break;
			}
		case 4:
			if (aFamily.getStyle() != null) {
				aFamily.getStyle().setBackgroundColor((String) value);
				break;
			} else {
				Style aStyle = new Style();
				aStyle.setBackgroundColor((String) value);
				aFamily.setStyle(aStyle);
				break;
			}
		case 5:
			if (aFamily.getStyleSubtab() != null) {
				aFamily.getStyleSubtab().setBackground((String) value);
				break;
			} else {
				// Creates the subtab style from the entered value when none exists yet.
				aFamily.setStyleSubtab(new StyleSubtab((String) value));
				break;
			}
		case 6:
			aFamily.setMandatory((Boolean) value);
			break;
		case 7:
			aFamily.setMandatoryManual((String) value);
			break;
		case 8:
			aFamily.setPositionFromLastTab((Integer) value);
			break;
		case 9:
			String templateValue = (String) value;

			if (templateValue.equals("default")) {
				aFamily.setTemplate(null);
				break;
			} else {
				aFamily.setTemplate(templateValue);
				break;
			}

		default:
			throw new IllegalArgumentException();
		}

		// Reached only after a known column is handled; an unknown column throws before any event
		// is fired.
		this.fireTableCellUpdated(row, col);
	}

	public List<CustomProcedureFamily> getCustoFamilies() {
		return custoFamilies;
	}
}
