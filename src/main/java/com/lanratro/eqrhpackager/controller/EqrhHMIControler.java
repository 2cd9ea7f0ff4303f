/*
 * Connects the packager screens to two model objects, a Configuration and a PackagerProperties.
 * Each changeElement method passes a property name and a value to the inherited setModelProperty,
 * which calls the matching "set" + name method by reflection on every registered model. In the
 * other direction, modelUpdated reads each field of such a model and sends one event per field to
 * all registered views, and updateState sends the seven read-only flags held here. The same string
 * constants serve both as setter suffixes and as event names, so a view and a model line up only
 * through these strings. saveConfiguration and saveProperties write the registered models to JSON
 * through ToolBox, so the models must be added with addModel before either is called.
 */
package com.lanratro.eqrhpackager.controller;

import com.lanratro.eqrhpackager.data.Configuration;
import com.lanratro.eqrhpackager.data.CustomProcedureFamily;
import com.lanratro.eqrhpackager.data.CustomProceduresByAircraft;
import com.lanratro.eqrhpackager.data.PackagerProperties;
import com.lanratro.eqrhpackager.tools.ToolBox;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.List;

public class EqrhHMIControler extends AbstractController {    
   
    /**
     * Copy of the last workspace path given to changeElementWorkingSpacePath or
     * setWorkingDirectory; saveConfiguration does not read it and takes the path from the
     * PackagerProperties model instead.
     */
    private String workingDirectory = "" ;
    
    /**
     * This field, qRHName and configurationRequested are only stored and returned through their
     * accessors; no logic in this class reads them.
     */
    private int buildErrCode = 0 ;
    
    private String qRHName = "" ;
    
    private Boolean configurationRequested = false ;
    
    /**
     * The FromOrder flags are read only by updateState, which sends each one to the views under
     * its matching READONLY event name; for example, isPnFromOrder is sent as PN_READONLY.
     */
    private boolean isPnFromOrder = false ;
    
    private boolean isManualLocFromOrder = false ;
    
    private boolean isOuputPathFromOrder = false ;
    
    private boolean isWorkSpaceFromOrder = false ;
    
    /**
     * The READONLY names are used only as event names in updateState and never reach
     * setModelProperty, so no model setter is ever built from them.
     */
    public static final String MANUALLOC_READONLY = "ManualLoc_readonly"; 
    
    public static final String PN_READONLY = "PN_readonly";
    
    public static final String OUTPUTPATH_READONLY = "ouput_readonly";
    
    public static final String WS_READONLY = "workspace_readonly";
    
    private boolean isBTSignatureFromOrder = false ;
    
    private boolean isCertificatePathFromOrder = false ;
    
    private boolean isCertificatePwdFromOrder = false ;
    
    public static final String BT_READONLY = "basictrust_readonly"; 
    
    public static final String CERTIFPATH_READONLY = "CertifPath_readonly";
    
    public static final String CERTIFPWD_READONLY = "CertifPwd_readonly";
    
    /**
     * Besides naming the event, this string forms the setter name setSignLvl, which pairs with
     * getSignLvl read in modelUpdated.
     */
    public static final String BT_SIGN = "SignLvl";
    
    public static final String CERTIF_PATH = "CertificatePath";
    
    public static final String CERTIF_PWD = "CertificatePassword";
    
    /**
     * Each Configuration property name is appended to "set" to find the model setter, so
     * AircraftModelPrefix gives setAircraftModelPrefix, and the same string is the event name
     * views receive from modelUpdated.
     */
    public static final String AIRCRAFTMODELPREFIX = "AircraftModelPrefix";
    
    public static final String LIMITNCLLANDSCAPEWIDTH = "LimitNCLLandscapeWidth";
    
    public static final String CONSULTATIONMODE = "ConsultationMode";
    
    public static final String AUTOUPDATEPATH = "AutoUpdatePath";
    
    public static final String AIRCRAFTINITXMLPATH = "AircraftInitXmlPath";
    
    public static final String KEYBOARDCUSTOM = "KeyboardCustom";
    
    public static final String BRIGHTNESSOPTION = "BrightnessOption";
    
    public static final String CUSTOMPROCEDUREFAMILIES = "CustomProcedureFamilies";
    
    public static final String CONFIGURATIONPN = "ConfigurationPN";
    
    public static final String DATE_FORMAT = "DateFormat";
    
    public static final String SLEEP_MODE = "SleepMode";
    
    public static final String REPORT_RECIPIENT = "ReportRecipient";
    
    private String logPath;
    
    /**
     * PackagerProperties names work the same way; for example, PN gives the setter setPN and the
     * event name "PN".
     */
    public static final String LOADTYPE = "LoadType";
    
    public static final String MANUALNAME = "ManualName";
    
    public static final String FUNDESIG = "FunDesig";
    
    public static final String PN = "PN";
    
    public static final String MANUALINPUTPATH = "ManualInputPath";
    
    public static final String OUTPUTPATH = "OutputPath";
    
    public static final String WORKINGSPACEPATH = "WorkingSpacePath";
    
    public static final String TARGETPLATFORM = "TargetPlatform";
    
    public static final String LSBMPATH = "LsbmPath";
    
    public static final String LICENSEFILE = "LicenseFile";
    
    public void changeElementAircraftModelPrefix(String newText) {
        // Every changeElement call reaches all registered models, and a model without a matching
        // public setter is skipped silently. A null value also changes nothing, because
        // newValue.getClass() throws inside the try and the exception is swallowed.
        this.setModelProperty(AIRCRAFTMODELPREFIX, newText);
    }
    
    public void changeElementLimitNCLLandscapeWidth(int newValue) {
        // The int is boxed to an Integer before the call, so the reflective lookup searches for a
        // setLimitNCLLandscapeWidth method whose parameter type is exactly Integer.
        this.setModelProperty(LIMITNCLLANDSCAPEWIDTH, newValue);
    }
    
    public void changeElementConsultationMode(Boolean val) {
        this.setModelProperty(CONSULTATIONMODE, val);
    }
    
    public void changeElementAutoUpdatePath(String newValue) {
        this.setModelProperty(AUTOUPDATEPATH, newValue);
    }
    
    public void changeElementAircraftinitxmlpath(String newValue) {
        this.setModelProperty(AIRCRAFTINITXMLPATH, newValue);
    }
    
    public void changeElementKeyboardCustom(Boolean val) {
        this.setModelProperty(KEYBOARDCUSTOM, val);
    }
    
    public void changeElementBrightnessOption(Boolean val) {
        this.setModelProperty(BRIGHTNESSOPTION, val);
    }
    
    /**
     * Unlike the other changeElement methods, the property name here is the caller's aircraft
     * family name, which matches the event names modelUpdated sends for custom procedure families.
     */
    public void changeElementCustomProcFamilies(String pAircraftFamilyName, List<CustomProcedureFamily> families) {
        // The setter is looked up as "set" + family name, with the list's runtime class as its
        // exact parameter type.
        this.setModelProperty(pAircraftFamilyName, families);
    }
    
    public void changeElementConfigurationPN(String newValue) {
        this.setModelProperty(CONFIGURATIONPN, newValue);
    }
    
    public void changeDateFormat(String newValue) {
        this.setModelProperty(DATE_FORMAT, newValue);
    }
    
    public void changeElementSleepMode(Boolean newValue) {
        this.setModelProperty(SLEEP_MODE, newValue);
    }
    
    public void changeElementReportRecipient(String newValue) {
        this.setModelProperty(REPORT_RECIPIENT, newValue);
    }
    
    public void changeElementLoadType(String newValue) {
        this.setModelProperty(LOADTYPE, newValue);
    }
    
    public void changeElementManualName(String newValue) {
        this.setModelProperty(MANUALNAME, newValue);
    }
    
    public void changeElementFunDesig(String newValue) {
        this.setModelProperty(FUNDESIG, newValue);
    }
    
    public void changeElementPN(String newValue) {
        this.setModelProperty(PN, newValue);
    }
    
    public void changeElementManualInputPath(String newValue) {
        this.setModelProperty(MANUALINPUTPATH, newValue);
    }
    
    public void changeElementOutputPath(String newValue) {
        this.setModelProperty(OUTPUTPATH, newValue);
    }
    
    public void changeElementWorkingSpacePath(String newValue) {
        // The workspace path is cached here before the models are updated, so getWorkingDirectory
        // returns the new path even if no model accepts it.
        this.workingDirectory = newValue ;
        this.setModelProperty(WORKINGSPACEPATH, newValue);
    }
    
    public void changeElementTargetPlatform(String newValue) {
        this.setModelProperty(TARGETPLATFORM, newValue);
    }
    
    public void changeElementLsbmPath(String newValue) {
        this.setModelProperty(LSBMPATH, newValue);
    }
    
    public void changeElementLicenseFile(String newValue) {
        this.setModelProperty(LICENSEFILE, newValue);
    }
    
    public void changeElementSignLevel(Boolean newValue) {
        this.setModelProperty(BT_SIGN, newValue);
    }
    
    public void changeElementCertifPath(String newValue) {
        this.setModelProperty(CERTIF_PATH, newValue);
    }
    
    public void changeElementCertifPwd(String newValue) {
        this.setModelProperty(CERTIF_PWD, newValue);
    }
    
    /**
     * This method will be called when a model has been modified, 
     * to notify the views of its content.
     * 
     * @param model the modified models.
     */
    public void modelUpdated(Object model) {
        // The two checks are independent and compare class names, so a model of any other class
        // sends no events at all.
        if (model.getClass().getName() == Configuration.class.getName()) {
            Configuration confToDisplay = (Configuration) model;
            // The old value is only a placeholder. These events go straight to each view's
            // modelPropertyChange without passing through a PropertyChangeSupport, so an old value
            // equal to the new value does not stop an event, and every field is resent on each
            // call.
            this.propertyChange(new PropertyChangeEvent(confToDisplay, AIRCRAFTMODELPREFIX, "", confToDisplay.getAircraftModelPrefix()));
            this.propertyChange(new PropertyChangeEvent(confToDisplay, LIMITNCLLANDSCAPEWIDTH, "", confToDisplay.getLimitNCLLandscapeWidth()));
            this.propertyChange(new PropertyChangeEvent(confToDisplay, CONSULTATIONMODE, "", confToDisplay.getConsultationMode()));
            this.propertyChange(new PropertyChangeEvent(confToDisplay, AUTOUPDATEPATH, "", confToDisplay.getAutoUpdatePath()));
            this.propertyChange(new PropertyChangeEvent(confToDisplay, AIRCRAFTINITXMLPATH, "", confToDisplay.getAircraftInitXmlPath()));
            this.propertyChange(new PropertyChangeEvent(confToDisplay, KEYBOARDCUSTOM, "", confToDisplay.getKeyboardCustom()));
            this.propertyChange(new PropertyChangeEvent(confToDisplay, BRIGHTNESSOPTION, "", confToDisplay.getBrightnessOption()));
            // One event per aircraft family, named by the family name rather than a constant,
            // carrying that family's procedure items; with no families, no event is sent here.
            for (CustomProceduresByAircraft custom : confToDisplay.getCustomProcedureFamilies()) {
                this.propertyChange(new PropertyChangeEvent(confToDisplay, custom.getAircraftFamilyName(), "", custom.getCustomProcedureFamilyItems()));
            }
            this.propertyChange(new PropertyChangeEvent(confToDisplay, CONFIGURATIONPN, "", confToDisplay.getConfigurationPN()));
            this.propertyChange(new PropertyChangeEvent(confToDisplay, DATE_FORMAT, "", confToDisplay.getDateFormat()));
            this.propertyChange(new PropertyChangeEvent(confToDisplay, SLEEP_MODE, "", confToDisplay.getSleepMode()));
            this.propertyChange(new PropertyChangeEvent(confToDisplay, REPORT_RECIPIENT, "", confToDisplay.getReportRecipient()));
        }
        if (model.getClass().getName() == PackagerProperties.class.getName()) {
            PackagerProperties propToDisplay = (PackagerProperties) model;
            this.propertyChange(new PropertyChangeEvent(propToDisplay, LOADTYPE, "", propToDisplay.getLoadType()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, MANUALNAME, "", propToDisplay.getManualName()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, FUNDESIG, "", propToDisplay.getFunDesig()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, PN, "", propToDisplay.getpN()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, MANUALINPUTPATH, "", propToDisplay.getManualInputPath()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, OUTPUTPATH, "", propToDisplay.getOutputPath()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, WORKINGSPACEPATH, "", propToDisplay.getWorkingSpacePath()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, TARGETPLATFORM, "", propToDisplay.getTargetPlatform()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, LSBMPATH, "", propToDisplay.getLsbmPath()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, LICENSEFILE, "", propToDisplay.getLicenseFile()));
            // The placeholder old value is false rather than "" because this property is a flag.
            this.propertyChange(new PropertyChangeEvent(propToDisplay, BT_SIGN, false, propToDisplay.getSignLvl()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, CERTIF_PATH, "", propToDisplay.getCertificatePath()));
            this.propertyChange(new PropertyChangeEvent(propToDisplay, CERTIF_PWD, "", propToDisplay.getCertificatePassword()));
        }
    }
    
    /**
     * This method notifies the views of the read-only flags, so that all concerned TextField 
     * are made uneditable by the user if flag is set.
     * 
     */
    public void updateState() {
        // The controller itself is the event source here, not a model. Each call resends all seven
        // flags whatever their values, with false as the placeholder old value.
        this.propertyChange(new PropertyChangeEvent(this, MANUALLOC_READONLY, false, isManualLocFromOrder));
        this.propertyChange(new PropertyChangeEvent(this, OUTPUTPATH_READONLY, false, isOuputPathFromOrder));
        this.propertyChange(new PropertyChangeEvent(this, PN_READONLY, false, isPnFromOrder));
        this.propertyChange(new PropertyChangeEvent(this, WS_READONLY, false, isWorkSpaceFromOrder));
        this.propertyChange(new PropertyChangeEvent(this, BT_READONLY, false, isBTSignatureFromOrder));
        this.propertyChange(new PropertyChangeEvent(this, CERTIFPATH_READONLY, false, isCertificatePathFromOrder));
        this.propertyChange(new PropertyChangeEvent(this, CERTIFPWD_READONLY, false, isCertificatePwdFromOrder));
    }
    
    /**
     * This method is used to save the actual configuration state into a json file.
     * 
     */
    public void saveConfiguration() {
        // The target directory comes from the registered PackagerProperties model, and both models
        // must be registered. If no PackagerProperties is registered, getModel returns null and
        // the getWorkingSpacePath call throws a NullPointerException.
        File dirToSave = new File(((PackagerProperties) getModel(PackagerProperties.class.getName())).getWorkingSpacePath());
        // For example, a workspace path of "/ws" gives the file "/ws/configuration.json".
        File jsonFile = new File(dirToSave.getPath() + "/configuration.json");
        ToolBox.writeConfigurationFromJson(jsonFile, (Configuration) getModel(Configuration.class.getName()));
    }
    
    /**
     * This method is used to save the actual properties state into a json file.
     * 
     */
    public void saveProperties() {
        // A relative path, so java.io.File resolves it against the process working directory, not
        // against the workspace path.
        File jsonFile = new File("config/properties.json");
        // The cast is applied to whatever getModel returns, which is null when no
        // PackagerProperties model is registered.
        ToolBox.writePropertiesFromJson(jsonFile, (PackagerProperties) getModel(PackagerProperties.class.getName()));
    }
    
    /**
     * @return the workingDirectory
     */
    public String getWorkingDirectory() {
        // Reflects the last value set by either changeElementWorkingSpacePath or
        // setWorkingDirectory, whichever ran last.
        return workingDirectory;
    }

    /**
     * @param workingDirectory the workingDirectory to set
     */
    public void setWorkingDirectory(String workingDirectory) {
        // Updates only this cached copy: no model setter is called and no view is notified.
        this.workingDirectory = workingDirectory;
    }

    /**
     * @return the buildErrCode
     */
    public int getBuildErrCode() {
        return buildErrCode;
    }

    /**
     * @param buildErrCode the buildErrCode to set
     */
    public void setBuildErrCode(int buildErrCode) {
        // Stored only, with no check on the value and no event sent.
        this.buildErrCode = buildErrCode;
    }

    /**
     * @return the qRHName
     */
    public String getqRHName() {
        return qRHName;
    }

    /**
     * @param qRHName the qRHName to set
     */
    public void setqRHName(String qRHName) {
        this.qRHName = qRHName;
    }

    /**
     * @return the configurationRequested
     */
    public Boolean getConfigurationRequested() {
        return configurationRequested;
    }

    /**
     * @param configurationRequested the configurationRequested to set
     */
    public void setConfigurationRequested(Boolean configurationRequested) {
        // Boxed Boolean, so a caller may store null here, and code that unboxes the returned value
        // would then throw.
        this.configurationRequested = configurationRequested;
    }

    /**
     * @return the isPnFromOrder
     */
    public boolean isPnFromOrder() {
        return isPnFromOrder;
    }

    /**
     * @param isPnFromOrder the isPnFromOrder to set
     */
    public void setPnFromOrder(boolean isPnFromOrder) {
        // Changing a flag sends no event; views see the new read-only state only when updateState
        // is called next.
        this.isPnFromOrder = isPnFromOrder;
    }

    /**
     * @return the isManualLocFromOrder
     */
    public boolean isManualLocFromOrder() {
        return isManualLocFromOrder;
    }

    /**
     * @param isManualLocFromOrder the isManualLocFromOrder to set
     */
    public void setManualLocFromOrder(boolean isManualLocFromOrder) {
        // Sent as MANUALLOC_READONLY by updateState.
        this.isManualLocFromOrder = isManualLocFromOrder;
    }

    /**
     * @return the isOuputPathFromOrder
     */
    public boolean isOuputPathFromOrder() {
        return isOuputPathFromOrder;
    }

    /**
     * @param isOuputPathFromOrder the isOuputPathFromOrder to set
     */
    public void setOuputPathFromOrder(boolean isOuputPathFromOrder) {
        // Sent as OUTPUTPATH_READONLY by updateState.
        this.isOuputPathFromOrder = isOuputPathFromOrder;
    }

    /**
     * @return the isWorkSpaceFromOrder
     */
    public boolean isWorkSpaceFromOrder() {
        return isWorkSpaceFromOrder;
    }

    /**
     * @param isWorkSpaceFromOrder the isWorkSpaceFromOrder to set
     */
    public void setWorkSpaceFromOrder(boolean isWorkSpaceFromOrder) {
        // Sent as WS_READONLY by updateState.
        this.isWorkSpaceFromOrder = isWorkSpaceFromOrder;
    }

    /**
     * @return the isBTSignatureFromOrder
     */
    public boolean isBTSignatureFromOrder() {
        return isBTSignatureFromOrder;
    }

    /**
     * @param isBTSignatureFromOrder the isBTSignatureFromOrder to set
     */
    public void setBTSignatureFromOrder(boolean isBTSignatureFromOrder) {
        // Sent as BT_READONLY by updateState.
        this.isBTSignatureFromOrder = isBTSignatureFromOrder;
    }

    /**
     * @return the isCertificatePathFromOrder
     */
    public boolean isCertificatePathFromOrder() {
        return isCertificatePathFromOrder;
    }

    /**
     * @param isCertificatePathFromOrder the isCertificatePathFromOrder to set
     */
    public void setCertificatePathFromOrder(boolean isCertificatePathFromOrder) {
        // Sent as CERTIFPATH_READONLY by updateState.
        this.isCertificatePathFromOrder = isCertificatePathFromOrder;
    }

    /**
     * @return the isCertificatePwdFromOrder
     */
    public boolean isCertificatePwdFromOrder() {
        return isCertificatePwdFromOrder;
    }

    /**
     * @param isCertificatePwdFromOrder the isCertificatePwdFromOrder to set
     */
    public void setCertificatePwdFromOrder(boolean isCertificatePwdFromOrder) {
        // Sent as CERTIFPWD_READONLY by updateState.
        this.isCertificatePwdFromOrder = isCertificatePwdFromOrder;
    }
}
