/*
 * Groups a list of custom procedure families under an aircraft family name. The no-argument
 * constructor sets the name to an empty string but leaves the list null until it is set.
 */
package com.lanratro.eqrhpackager.data;

import java.util.List;

public class CustomProceduresByAircraft {
	private String aircraftFamilyName;
	private List<CustomProcedureFamily> customProcedureFamilyItems;

	public CustomProceduresByAircraft() {
		this.aircraftFamilyName = "";
	}

	public CustomProceduresByAircraft(String pAircraftFamilyName, List<CustomProcedureFamily> pList) {
		this.aircraftFamilyName = pAircraftFamilyName;
		this.customProcedureFamilyItems = pList;
	}

	public String getAircraftFamilyName() {
		return aircraftFamilyName;
	}

	public void setAircraftFamilyName(String aircraftFamilyName) {
		this.aircraftFamilyName = aircraftFamilyName;
	}

	public List<CustomProcedureFamily> getCustomProcedureFamilyItems() {
		return customProcedureFamilyItems;
	}

	/**
	 * Despite its different name, this is the setter paired with getCustomProcedureFamilyItems; it
	 * stores the given list reference.
	 */
	public void setCustomProcedureFamilyList(List<CustomProcedureFamily> customProcedureFamilyItems) {
		this.customProcedureFamilyItems = customProcedureFamilyItems;
	}
}
