/*
 * Holds the settings of one packaging run: load type, manual name, designation, PN, input, output,
 * working-space and log paths, target platform, LSBM path, license file, and signing certificate
 * options. Gson maps each field to an upper-case JSON key. The no-argument constructor leaves
 * every field null, and the full constructor assigns each field from its argument.
 */
package com.lanratro.eqrhpackager.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackagerProperties {

	@SerializedName("LOAD_TYPE")
	@Expose
	private String loadType;
	@SerializedName("MANUAL_NAME")
	@Expose
	private String manualName;
	@SerializedName("FUNC_DESIG")
	@Expose
	private String funDesig;
	/**
	 * Serialised under the key "PN"; its getter is getpN and its setter is setPN.
	 */
	@SerializedName("PN")
	@Expose
	private String PN;
	@SerializedName("MANUAL_INPUT_PATH")
	@Expose
	private String manualInputPath;
	@SerializedName("OUTPUT_PATH")
	@Expose
	private String outputPath;
	@SerializedName("WORKING_SPACE_PATH")
	@Expose
	private String workingSpacePath;
	@SerializedName("TARGET_PLATFORM")
	@Expose
	private String targetPlatform;
	@SerializedName("LSBM_PATH")
	@Expose
	private String lsbmPath;
	@SerializedName("LICENSE_FILE")
	@Expose
	private String licenseFile;
	@SerializedName("LOG_PATH")
	@Expose
	private String logPath;
	/**
	 * A boxed Boolean that stays null when the JSON lacks SIGN_LEVEL or after the no-argument
	 * constructor, so callers that unbox it need to check for null first.
	 */
	@SerializedName("SIGN_LEVEL")
	@Expose
	private Boolean signLvl;
	@SerializedName("CERTIF_PATH")
	@Expose
	private String certificatePath;
	/**
	 * Kept and serialised under CERTIF_PWD the same way as the other string settings.
	 */
	@SerializedName("CERTIF_PWD")
	@Expose
	private String certificatePassword;

	/**
	 * Leaves every field null, which is the state Gson fills from the keys present in the JSON.
	 */
	public PackagerProperties() {
		super();
	}

	/**
	 * Each argument maps, in order, to the field of the same meaning.
	 */
	public PackagerProperties(String loadType, String manualName, String funDesig, String pN, String manualInputPath,
			String outputPath, String workingSpacePath, String targetPlatform, String lsbmPath, String licenseFile,
			String pLogPath, boolean pSignLevel, String pCertifPath, String pCertifPwd) {
		super();
		this.loadType = loadType;
		this.manualName = manualName;
		this.funDesig = funDesig;
		this.PN = pN;
		this.manualInputPath = manualInputPath;
		this.outputPath = outputPath;
		this.workingSpacePath = workingSpacePath;
		this.targetPlatform = targetPlatform;
		this.lsbmPath = lsbmPath;
		this.licenseFile = licenseFile;
		this.logPath = pLogPath;
		// pSignLevel is a primitive boolean that is autoboxed here, so this constructor never
		// leaves signLvl null.
		this.signLvl = pSignLevel;
		this.certificatePath = pCertifPath;
		this.certificatePassword = pCertifPwd;
	}

	public String getLoadType() {
		return loadType;
	}

	public void setLoadType(String loadType) {
		this.loadType = loadType;
	}

	public String getManualName() {
		return manualName;
	}

	public void setManualName(String manualName) {
		this.manualName = manualName;
	}

	public String getFunDesig() {
		return funDesig;
	}

	public void setFunDesig(String funDesig) {
		this.funDesig = funDesig;
	}

	/**
	 * Reads the PN field; note the lower-case p in the name, which differs from the setter setPN.
	 */
	public String getpN() {
		return PN;
	}

	public void setPN(String pN) {
		this.PN = pN;
	}

	public String getManualInputPath() {
		return manualInputPath;
	}

	public void setManualInputPath(String manualInputPath) {
		this.manualInputPath = manualInputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getWorkingSpacePath() {
		return workingSpacePath;
	}

	public void setWorkingSpacePath(String workingSpacePath) {
		this.workingSpacePath = workingSpacePath;
	}

	public String getTargetPlatform() {
		return targetPlatform;
	}

	public void setTargetPlatform(String targetPlatform) {
		this.targetPlatform = targetPlatform;
	}

	public String getLsbmPath() {
		return lsbmPath;
	}

	public void setLsbmPath(String lsbmPath) {
		this.lsbmPath = lsbmPath;
	}

	public String getLicenseFile() {
		return licenseFile;
	}

	public void setLicenseFile(String licenseFile) {
		this.licenseFile = licenseFile;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public Boolean getSignLvl() {
		return signLvl;
	}

	public void setSignLvl(Boolean signLvl) {
		this.signLvl = signLvl;
	}

	public String getCertificatePath() {
		return certificatePath;
	}

	public void setCertificatePath(String certificatePath) {
		this.certificatePath = certificatePath;
	}

	public String getCertificatePassword() {
		return certificatePassword;
	}

	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}
}
