/*
 * Packages a manual, and optionally a configuration, into loads on a background Swing worker,
 * after first verifying a signed license file. doInBackground calls buildLoads, which chains
 * checkLicenseValidity, buildQRHLoad and buildConfLoad, stops at the first nonzero error code and
 * stores the result in the controller. Each stage reports status text through publish, which
 * process forwards to the Informable on the event thread. The stages also advance one shared
 * progress value, which each later stage reads back with getProgress. When the worker reaches
 * DONE, the listener set up in the constructor reads the stored code and either exits the JVM or
 * leaves the application open.
 */
package com.lanratro.eqrhpackager.tools;

import com.lanratro.eqrhpackager.controller.EqrhHMIControler;
import com.lanratro.eqrhpackager.data.Configuration;
import com.lanratro.eqrhpackager.data.PackagerProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ntp.TimeInfo;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Worker which is in charge of packaging all the elements into Load
 */
public class BuildDataLoad extends SwingWorker<Integer, String> {

	/**
	 * Receives every status message passed to publish, one messageChanged call per message, on the
	 * event dispatch thread via process.
	 */
	private final Informable informable;
	// attributes
	private EqrhHMIControler controller;
	/** Property change listener to pop up the end of the computation */
	private PropertyChangeListener listener;

	/**
	 * Constructor
	 * 
	 * @param controll
	 * @param informable
	 */
	public BuildDataLoad(final EqrhHMIControler controll, final Informable informable) {
		super();
		this.informable = informable;
		// The controller supplies the models and also holds the build error code, which
		// doInBackground writes and the DONE handler reads.
		this.controller = controll;

		// Get the process information
		listener = new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent event) {
				// Progress events fall through with no action here; only the state change to DONE
				// triggers anything.
				String propName = event.getPropertyName();
				if (propName.equals("progress")) {
					// displayed by the status bar
				} else if (propName.equals("state")) {
					// Print an information if the load has well been done
					switch ((StateValue) event.getNewValue()) {
					// DONE is delivered on the event thread after doInBackground has returned, so
					// the code read from the controller is the one buildLoads produced.
					case DONE:
						switch (controller.getBuildErrCode()) {
						// Zero means every requested load was built; the modal dialog must be
						// dismissed before System.exit(0) runs.
						case 0:
							JOptionPane
							.showMessageDialog(
									null,
									"Creation of the load(s) is done, you can find the load(s) in the Output directory",
									"Load(s) done",
									JOptionPane.INFORMATION_MESSAGE);
							ToolBox.logAMessage("Application exits with errorCode 0");
							System.exit(0);
							break;
						// These codes leave the application running: -99 is what buildLoads
						// returns for any license failure, and -20 is the refusal in buildConfLoad
						// when the configuration PN folder already exists in the output directory.
						case -99:
						case -92:
						case -91:
						case -90:
						case -20:
							break;
						// Any other nonzero code, for example -5 from a failed image conversion or
						// -30 from a failed signing, logs a warning and terminates with exit
						// status -1.
						default:
							ToolBox.logAMessage("Application exits with errorCode -1",
									Level.WARNING);
							System.exit(-1);
							break;
						}
						break;
					default:
						break;
					}
				}
			}
		};
		// The listener is registered in the constructor, so it is in place before the worker can
		// be started and cannot miss the DONE transition.
		this.addPropertyChangeListener(listener);
	}

	/**
	 * Swing worker will compute the background within the doInBackGround method
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	protected Integer doInBackground() throws Exception {
		// The code is stored on the controller because the DONE handler reads it from there, not
		// from get().
		this.controller.setBuildErrCode(buildLoads());
		return controller.getBuildErrCode();
	}

	/**
	 * Check the license, then build the QRH load and the configuration load
	 * 
	 * @return errExecCode the errorCode if the build is done
	 */
	private int buildLoads() {
		int errExecCode = 0;
		// Check the licence file
		errExecCode = checkLicenseValidity();
		// Every nonzero license result (-90, -91, -92, -93 or -99) is turned into -99 here, which
		// the DONE handler treats as a case that keeps the application open.
		if (errExecCode != 0) {
			return -99;
		}

		// Build the QRH
		errExecCode = buildQRHLoad();

		// If no error and configuration required, build the conf
		if (errExecCode == 0
				&& controller.getConfigurationRequested()) {
			// The configuration load is attempted only after the manual load returned 0 and the
			// controller reports a configuration request.
			errExecCode = buildConfLoad();
		}
		// Progress math on a full run: the license check adds 8, the manual load 55 and the
		// configuration load 36, giving 99 before this sets 100; without a configuration it jumps
		// from 63 to 100. SwingWorker.setProgress throws IllegalArgumentException outside 0 to
		// 100, so new increments must keep the total in range.
		if (errExecCode == 0) {
			publish("Done.");
			setProgress(100);
		}
		return errExecCode;
	}

	/**
	 * Check the license file
	 * 
	 * @return errExecCode the errorCode if the build is done
	 */
	private int checkLicenseValidity() {
		// Returns 0 only when the license signature verifies, -90 when the file is missing, -91 on
		// a read error, -93 when the date is expired or unparsable, -99 when the signature does
		// not match, and -92 for the other failures. Progress starts at 0 here and rises by 1 per
		// stage, reaching 8 on success.
		int progressVal = 0;
		boolean verifies = false;
		PackagerProperties props = (PackagerProperties) this.controller.getModel(PackagerProperties.class.getName());

		ToolBox.logAMessage("Getting license file " + props.getLicenseFile());

		publish("Checking license file ...");
		// The whole license text is kept so that the license block can be cut out after the key
		// block has been parsed.
		String completeContent = "";
		String finalPrimaryKeyStirng = "";
		try {
			FileInputStream publicFileInput = new FileInputStream(
					props.getLicenseFile());
			// The buffer is sized from available(), and one read call fills it with the file's
			// bytes.
			byte[] keyBytes = new byte[publicFileInput.available()];
			publicFileInput.read(keyBytes);
			publicFileInput.close();
			completeContent = new String(keyBytes, "UTF-8");
			// Get the public key
			ToolBox.logAMessage("Processing license structure");
			publish("Processing license structure ...");
			// The pattern removes the key header line, whatever its count of dashes and with an
			// optional carriage return. The substring then stops at the closing marker, leaving
			// only the Base64 body of the key.
			String primaryKeyString = completeContent.replaceAll(
					"(-+BEGIN PUBLIC KEY-+\\r?\\n)", "");
			finalPrimaryKeyStirng = primaryKeyString.substring(0,
					primaryKeyString.indexOf("-----END PUBLIC KEY-----"));
			progressVal = progressVal + 1;
			setProgress(progressVal);
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// yield -90 rather than -91.
			ToolBox.logAMessage("License file (" + props.getLicenseFile()
					+ ") not found", Level.SEVERE);
			return -90;
		} catch (IOException e) {
			ToolBox.logAMessage("Error when reading license file ("
					+ props.getLicenseFile() + ") not found", Level.SEVERE);
			return -91;
		}

		ToolBox.logAMessage("Public Key is: " + finalPrimaryKeyStirng);
		// Commons Codec decodeBase64 skips characters outside the Base64 alphabet, so line breaks
		// inside the key body do not disturb decoding.
		byte[] encoded = Base64.decodeBase64(finalPrimaryKeyStirng.getBytes());
		PublicKey pubKey1;
		// Get the Public Key from the String
		try {
			// The decoded bytes must form an X.509 SubjectPublicKeyInfo encoding of an RSA key;
			// anything else raises InvalidKeySpecException and returns -92.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			pubKey1 = keyFactory
					.generatePublic(new X509EncodedKeySpec(encoded));
			progressVal = progressVal + 1;
			setProgress(progressVal);
		} catch (NoSuchAlgorithmException e1) {
			ToolBox.logAMessage("Error when getting license algorithm",
					Level.SEVERE);
			return -92;
		} catch (InvalidKeySpecException e1) {
			ToolBox.logAMessage("Error on keySpecification for license",
					Level.SEVERE);
			return -92;
		}

		// Get the license block
		String finalLicenseStirng = completeContent
				.substring(completeContent.indexOf("---BEGIN LICENSE-----") + 1,
						completeContent.indexOf("-----END LICENSE-----"));

		// Remove the license header
		String finalLicenseStirng1 = finalLicenseStirng.replaceAll(
				"(-+BEGIN LICENSE-+\\r?\\n)", "");

		// To generate temp file to calculate hash
		File file = new File(props.getWorkingSpacePath() + "\\templicense.txt");
		// The license body written below comes from the text before the end marker. The +1 starts
		// one character into the begin marker, so "--BEGIN LICENSE-----" and its line break
		// remain, and the -+ pattern strips them. What is left starts at the owner line.
		FileWriter fileWriter;
		try {
			// FileWriter writes in the platform default encoding. The file is read again line by
			// line just below, and later as raw bytes to locate the signature.
			fileWriter = new FileWriter(file);
			fileWriter.write(finalLicenseStirng1);
			fileWriter.flush();
			fileWriter.close();
			ToolBox.logAMessage(props.getWorkingSpacePath()
					+ "\\templicense.txt writed");
			progressVal = progressVal + 1;
			setProgress(progressVal);

		} catch (IOException e1) {
			ToolBox.logAMessage("Error when writing templicense",
					Level.SEVERE);
			return -92;
		}

		// Extract Information
		FileInputStream tempLicenseRead;
		StringBuffer liceseBuffer = new StringBuffer();
		try {
			tempLicenseRead = new FileInputStream(props.getWorkingSpacePath()
					+ "\\templicense.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					tempLicenseRead));

			// Read the license owner
			int startAirBit = 0;
			// With a skip count of 0, this loop reads nothing, so the owner is the first line of
			// the license body.
			for (int i = 0; i < startAirBit; i++) {
				br.readLine();
			}
			// Each field is trimmed, so leading or trailing spaces on the line never reach the
			// comparisons or the hashed text.
			String airlinename = new String(br.readLine().trim().getBytes(),
					"UTF-8");
			ToolBox.logAMessage("License owner is: " + airlinename);
			publish("License owner found as: " + airlinename);
			progressVal = progressVal + 1;
			setProgress(progressVal);

			// Check The validity of the License
			publish("Checking license validity ...");
			liceseBuffer.append(airlinename);
			// After getting the license owner, get the applications linked
			int startAppListBid = 0;

			// With zero lines skipped, the application id list is the second line of the body.
			for (int i = 0; i < startAppListBid; i++) {
				br.readLine();
			}
			String idapplist = new String(br.readLine().trim().getBytes(),
					"UTF-8");
			ToolBox.logAMessage("Application numbers found --->" + idapplist);

			int startApplist = 0;
			// With zero lines skipped, the application names are the third line.
			for (int i = 0; i < startApplist; i++) {
				br.readLine();
			}
			String appnumber = new String(br.readLine().trim().getBytes(),
					"UTF-8");
			ToolBox.logAMessage("Application names found --->" + appnumber);

			// Check the existence of eQRH in the application names
			String[] apps = appnumber.split("-");
			boolean eqrhFound = false;
			for (int iapp = 0; iapp < apps.length; iapp++) {
				if (apps[iapp].equals("eQRH")) {
					eqrhFound = true;
				}
			}
			progressVal = progressVal + 1;
			setProgress(progressVal);

			// A missing application name returns -92 after closing the reader.
			if (!eqrhFound) {
				ToolBox.logAMessage("eQRH credential not found",
						Level.SEVERE);
				br.close();
				return -92;
			} else {
				ToolBox.logAMessage("eQRH credential found");
			}

			int startLicenseDate = 0;
			// With zero lines skipped, the expiry date is the fourth line.
			for (int i = 0; i < startLicenseDate; i++) {
				br.readLine();
			}
			String readLicenseDateLine = new String(br.readLine().trim()
					.getBytes(), "UTF-8");

			// The expected pattern is a two-digit day, a two-digit month and a four-digit year,
			// with no separators.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			Boolean isDateValid = false;
			try {
				// parse reads from the start of the line. A line that does not begin with a
				// parsable date throws ParseException, which is handled as an invalid date.
				Date date = sdf.parse(readLicenseDateLine);
				ToolBox.logAMessage("License date found:"
						+ readLicenseDateLine + " => " + date.toString());

				Date currentDate = null;
				String TIME_SERVER = "time-a.nist.gov";

				ToolBox.logAMessage("Getting date from internet");
				// Network time is tried first. A null result is logged, and the local clock is
				// used instead below.
				TimeInfo timeInfo = NTPClient.getTimeFromTheNet(TIME_SERVER);
				if (timeInfo != null) {
					currentDate = new Date(timeInfo.getReturnTime());
					ToolBox.logAMessage("Internet date: " + currentDate);
				} else {
					ToolBox.logAMessage(
							"Date check using network time is not available",
							Level.WARNING);
				}

				// Reached only when the network lookup gave no result.
				if (currentDate == null) {
					// If error, take the current date of the system
					ToolBox.logAMessage("Getting local date");
					Timestamp stamp = new Timestamp(System
							.currentTimeMillis());
					currentDate = new Date(stamp.getTime());
					ToolBox.logAMessage("Local date: " + currentDate);
				}

				// Compare the dates
				if (date.after(currentDate)) {

					// The parsed date is midnight at the start of that day in the local time zone,
					// and it must be strictly after the current time. On the expiry day itself the
					// check therefore already fails.
					isDateValid = true;
				}
			} catch (ParseException e1) {
				ToolBox.logAMessage("Error invalid date format",
						Level.WARNING);
				isDateValid = false;
			}

			// An expired or unparsable date returns -93, which buildLoads reports as -99.
			if (!isDateValid) {
				ToolBox.logAMessage("License expired", Level.SEVERE);
				br.close();
				tempLicenseRead.close();
				return -93;
			} else {
				ToolBox.logAMessage("License date valid");
			}
			progressVal = progressVal + 1;
			setProgress(progressVal);
			liceseBuffer.append(readLicenseDateLine);

			// Extract the signature following the license date
			FileInputStream tempLicenseRead2 = new FileInputStream(
					props.getWorkingSpacePath() + "\\templicense.txt");
			// The temp file is read whole again so that everything after the date line can be
			// taken as the signature text.
			byte[] licensekeyBytes = new byte[tempLicenseRead2.available()];
			tempLicenseRead2.read(licensekeyBytes);
			tempLicenseRead2.close();
			String completeContent1 = new String(licensekeyBytes, "UTF-8");
			// The cut starts right after the last character of the first occurrence of the date
			// text. The trim drops the following line break, so a body ending with the date line
			// and a Base64 block leaves exactly that block.
			int finalLicenseStirng2Index = completeContent1
					.indexOf(readLicenseDateLine);
			String finalLicenseStirng2 = completeContent1.substring(
					finalLicenseStirng2Index + readLicenseDateLine.length())
					.trim();
			finalLicenseStirng2 = finalLicenseStirng2.trim();
			ToolBox.logAMessage("Digital Sign (license.ssl) processed");

			// Hash file content
			File tempHashFile = new File(props.getWorkingSpacePath()
					+ "\\temphash.txt");
			// The hashed text is the four trimmed fields joined by CRLF, with no line break after
			// the date, written in the platform default encoding. The signature check passes only
			// if the license was signed over the digest of exactly these bytes.
			FileWriter tempfileWriter = new FileWriter(tempHashFile);
			tempfileWriter.write(airlinename.trim());
			tempfileWriter.write("\r\n");
			tempfileWriter.write(idapplist.trim());
			tempfileWriter.write("\r\n");
			tempfileWriter.write(appnumber.trim());
			tempfileWriter.write("\r\n");
			tempfileWriter.write(readLicenseDateLine.trim());
			tempfileWriter.flush();
			tempfileWriter.close();

			// calculate the hash
			progressVal = progressVal + 1;
			setProgress(progressVal);

			FileInputStream readTempHash = new FileInputStream(
					props.getWorkingSpacePath() + "\\temphash.txt");
			MessageDigest messageDigest;
			try {
				messageDigest = MessageDigest.getInstance("SHA-256");
				// The temp file is fed to SHA-256 in chunks of up to 1024 bytes, using only the
				// count actually read each time.
				byte[] dataBytes = new byte[1024];
				int read = 0;
				while ((read = readTempHash.read(dataBytes)) != -1) {
					messageDigest.update(dataBytes, 0, read);
				}

				byte[] mdbytes = messageDigest.digest();
				// The verified message is the Base64 text of the digest, not the raw digest.
				// SHA256withRSA hashes those ASCII characters again before checking the RSA
				// signature against the public key.
				String sha256_Base641 = new String(Base64.encodeBase64(mdbytes));
				ToolBox.logAMessage("SHA-256 + BASE64 Value (License File) processed");
				readTempHash.close();
				// The 1024-byte array is replaced at once by the decoded signature, whose length
				// follows from the Base64 text.
				byte[] sigToVerify = new byte[1024];
				// the private key signature
				sigToVerify = Base64.decodeBase64(finalLicenseStirng2
						.getBytes());
				Signature sig;
				sig = Signature.getInstance("SHA256withRSA");
				sig.initVerify(pubKey1);
				sig.update(sha256_Base641.getBytes());
				ToolBox.logAMessage("signature verifying on going");
				// A well-formed signature that does not match makes verify return false, which
				// leads to -99 below. An encoding failure throws SignatureException and maps to
				// -92.
				verifies = sig.verify(sigToVerify);
				ToolBox.logAMessage("Signature verified: " + verifies);
				br.close();
				tempLicenseRead.close();

			} catch (NoSuchAlgorithmException e) {
				ToolBox.logAMessage("Error getting license algorithm",
						Level.SEVERE);
				br.close();
				tempLicenseRead.close();
				return -92;
			} catch (InvalidKeyException e) {
				ToolBox.logAMessage("Error with license key", Level.SEVERE);
				br.close();
				tempLicenseRead.close();
				return -92;
			} catch (SignatureException e) {
				ToolBox.logAMessage("Error with license signature",
						Level.SEVERE);
				br.close();
				tempLicenseRead.close();
				return -92;
			}

		} catch (FileNotFoundException e1) {
			// The FileNotFoundException and IOException handlers both map to -92 at this stage.
			ToolBox.logAMessage(
					"Error with file not found in license management",
					Level.SEVERE);
			return -92;
		} catch (IOException e1) {
			ToolBox.logAMessage("Error with I/O in license management",
					Level.SEVERE);
			return -92;
		}

		// Remove intermediate file : tempLicence
		file.delete();
		// The temp license and hash files are deleted only when the check gets this far; returns
		// above leave them in the working space.
		File tempLic = new File(
				props.getWorkingSpacePath() + "\\templicense.txt");
		tempLic.delete();

		// Remove the tempHash file
		File tempHash = new File(props.getWorkingSpacePath() + "\\temphash.txt");
		tempHash.delete();

		progressVal = progressVal + 1;
		setProgress(progressVal);

		// Manage the validity of the signature
		if (verifies) {
			// Only a verified signature lets the build continue.
			return 0;
		} else {
			return -99;
		}
	}

	/**
	 * Build the QRH load
	 * 
	 * @return errExecCode the errorCode if the build is done
	 */
	private int buildQRHLoad() {
		// Continues from the progress left by the license check (8 on success) and adds 55 in
		// total. Return codes are -4 for the copy, -5 for image conversion, -6 for even.txt, -7
		// for the descriptor, -8 for the build, -30 for signing and -9 for the output copy.
		int progressVal = getProgress();

		// Save the Packager properties
		publish("Saving properties ...");
		// The properties are saved before any of them are used for paths or the part number.
		this.controller.saveProperties();
		progressVal = progressVal + 5;
		setProgress(progressVal);

		PackagerProperties props = (PackagerProperties) this.controller
				.getModel(PackagerProperties.class.getName());

		// First get the part number
		publish("Getting PN information ...");
		// The PN is upper-cased, so the working folder, PNPLOAD subfolder, descriptor IdentPN,
		// .luh name and output zip name all share one casing.
		String pnPartNumber = props.getpN().toUpperCase();
		progressVal = progressVal + 5;
		setProgress(progressVal);

		// First prepare the data
		publish("Preparing QRH data ...");
		// Copy QRH content to be sure to respect structure
		String pathToQRH = props.getManualInputPath().toLowerCase()
				.replace("\\start.xml", "");
		// Lower-casing before the replace makes removing "\start.xml" insensitive to case. For
		// example, "D:\Manuals\QRH1\Start.xml" becomes "d:\manuals\qrh1", and the rest of the path
		// is lower case too.
		File srcDir = new File(pathToQRH);
		// The manual is copied to QRH/<qRHName>/ under the working space. This copy is what gets
		// zipped later and is the first folder cleared on any failure.
		File destDir = new File(props.getWorkingSpacePath() + "/QRH/"
				+ this.controller.getqRHName() + "/");
		try {
			// Copy the folder value into the working space
			FileUtils.copyDirectory(srcDir, destDir);
		} catch (IOException e) {
			ToolBox.logAMessage("The preparation of QRH has an issue, impossible to copy from "
					+ srcDir.getAbsolutePath() + " to " + destDir, Level.SEVERE);
			// Only the copied manual exists at this point, so it is the only folder cleared.
			ToolBox.clearWorkingSpace(destDir);
			return -4;
		}
		progressVal = progressVal + 5;
		setProgress(progressVal);

		// Generate the IMAGE File
		publish("Converting the Cgm to Png from ILLUS folder ...");
		// Loop on the DATA directory
		File dir = new File(destDir.getAbsolutePath()
				+ "/DATA/ILLUS/");
		ToolBox.logAMessage(dir.getAbsolutePath());

		// A nonzero result from the conversion aborts with -5 after clearing the copy. The EXTOBJ
		// folder below follows the same rule.
		int errCde = ToolBox.convertCgmToPng(dir);
		if (errCde != 0) {
			ToolBox.logAMessage("The preparation of data has an issue, impossible to convert images in "
					+ dir.getAbsolutePath(), Level.SEVERE);
			ToolBox.clearWorkingSpace(destDir);
			return -5;
		}
		progressVal = progressVal + 5;
		setProgress(progressVal);

		publish("Converting the Cgm to Png from EXTOBJ folder ...");
		// Loop on the DATA directory
		dir = new File(destDir.getAbsolutePath()
				+ "/DATA/EXTOBJ/");
		ToolBox.logAMessage(dir.getAbsolutePath());
		errCde = ToolBox.convertCgmToPng(dir);
		if (errCde != 0) {
			ToolBox.logAMessage("The preparation of data has an issue, impossible to convert images in "
					+ dir.getAbsolutePath(), Level.SEVERE);
			ToolBox.clearWorkingSpace(destDir);
			return -5;
		}
		progressVal = progressVal + 5;
		setProgress(progressVal);

		// Next generate the LOAD
		publish("Preparing data for load ...");
		// Create a PN working folder
		File pnWorkingDir = new File(props.getWorkingSpacePath() + "/"
				+ pnPartNumber + "/");
		// The mkdir result is not checked, so an existing folder of that name is reused as is.
		pnWorkingDir.mkdir();
		progressVal = progressVal + 1;
		setProgress(progressVal);

		// Zip the QRH folder
		File fileZip = new File(pnWorkingDir.getAbsolutePath() + "/"
				+ this.controller.getqRHName() + ".zip");
		ToolBox.logAMessage("Zipping the QRH " + destDir + " ...");
		// ZipUtil.pack stores the contents of the manual copy as <qRHName>.zip in the PN folder,
		// which is the input folder later handed to buildLoad.
		ZipUtil.pack(destDir, fileZip);
		ToolBox.logAMessage("... zip " + fileZip.getAbsolutePath()
				+ " finished");
		progressVal = progressVal + 1;
		setProgress(progressVal);

		// Create the folder containing the load to give to LSBM
		File dirToPNRoot = new File(props.getWorkingSpacePath() + "/PNPLOAD/");
		// PNPLOAD/<PN>/ is the output folder of buildLoad, and PNPLOAD as a whole is what is later
		// zipped and copied to the output directory.
		dirToPNRoot.mkdir();

		File dirToPNFiles = new File(dirToPNRoot.getAbsolutePath() + "/"
				+ pnPartNumber + "/");
		dirToPNFiles.mkdir();
		progressVal = progressVal + 1;
		setProgress(progressVal);

		// Get the even.txt file and copy it to the PN working folder
		try {
			// Copy the file value into the working space
			FileUtils.copyFile(new File("config/even.txt"), new File(pnWorkingDir.getAbsolutePath()
					+ "/even.txt"));
		} catch (IOException e) {
			// config/even.txt is resolved against the process working directory. Failing to copy
			// it clears all three working folders and returns -6.
			ToolBox.logAMessage(
					"The preparation of data has an issue, impossible to copy from even.txt to "
							+ pnWorkingDir.getAbsolutePath(), Level.SEVERE);
			ToolBox.clearWorkingSpace(destDir);
			ToolBox.clearWorkingSpace(dirToPNRoot);
			ToolBox.clearWorkingSpace(pnWorkingDir);
			return -6;
		}
		progressVal = progressVal + 1;
		setProgress(progressVal);
		// Generate the LoadConfigFile
		try {
			ToolBox.logAMessage("Writting eqrh-data.xml to " + pnWorkingDir.getAbsolutePath()
					+ "/eqrh-data.xml");
			// The descriptor declares the name eqrh-data, the upper-cased PN and the target
			// platform as hardware designation. Any exception while writing it returns -7.
			PrintWriter writer = new PrintWriter(pnWorkingDir.getAbsolutePath()
					+ "/eqrh-data.xml", "UTF-8");
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			writer.println("<!DOCTYPE appliconf SYSTEM \"file:///C:/DTD/LoadConfigFile.dtd\">");
			writer.println("<!-- COMMENT TO ENSURE THE FILE ENDS UP EVEN. DO NOT REMOVE. jeptcapp-bin -->");
			writer.println("<appliconf>");
			writer.println("\t<identification>");
			writer.println("\t\t<IdentName>" + "eqrh-data" + "</IdentName>");
			writer.println("\t</identification>");
			writer.println("\t<configuration>");
			writer.println("\t\t<IdentPN>" + pnPartNumber + "</IdentPN>");
			writer.println("\t\t<Amendment/>");
			writer.println("\t\t<FunctionalDesignation>");
			writer.println("\t\t\t<FunctionalDesignationHardware>"
					+ props.getTargetPlatform() + "</FunctionalDesignationHardware>");
			writer.println("\t\t\t<FunctionalDesignationSoftware>eQRH MANUAL</FunctionalDesignationSoftware>");
			writer.println("\t\t</FunctionalDesignation>");
			writer.println("\t</configuration>");
			writer.println("</appliconf>");
			writer.close();
		} catch (Exception e) {
			ToolBox.logAMessage(
					"The preparation of data has an issue, impossible to copy from eqrh-data.xml to "
							+ pnWorkingDir.getAbsolutePath(), Level.SEVERE);
			ToolBox.clearWorkingSpace(destDir);
			ToolBox.clearWorkingSpace(dirToPNRoot);
			ToolBox.clearWorkingSpace(pnWorkingDir);
			return -7;
		}
		progressVal = progressVal + 1;
		setProgress(progressVal);

		// Build the load
		publish("Building the load ...");
		progressVal = progressVal + 5;
		setProgress(progressVal);
		// buildLoad receives the getLsbmPath value, the PN folder as input, PNPLOAD/<PN> as
		// output, the PN and the target platform. A nonzero result clears the working folders and
		// returns -8.
		int errCode = ToolBox.buildLoad(props.getLsbmPath(),
				pnWorkingDir.getAbsolutePath(), dirToPNFiles.getAbsolutePath(),
				pnPartNumber, props.getTargetPlatform());
		if (errCode != 0) {
			ToolBox.clearWorkingSpace(destDir);
			ToolBox.clearWorkingSpace(dirToPNRoot);
			ToolBox.clearWorkingSpace(pnWorkingDir);
			return -8;
		} else {
			
			// Manage Signature if asked
			if (props.getSignLvl()) {
				// Signing runs only when getSignLvl is true. It targets <PN>.luh inside
				// PNPLOAD/<PN>, and any nonzero result returns -30.
				publish("Signing the load...");
				int lErrCode = ToolBox.certifyLoadWithBtSignature(props.getLsbmPath(), dirToPNFiles.getAbsolutePath() + "/" + pnPartNumber + ".luh", props.getCertificatePath(), props.getCertificatePassword() );
				if (lErrCode != 0) {
					ToolBox.logAMessage("The signature does not work (error level : "+lErrCode+"), see logs for more information", Level.WARNING);
					ToolBox.clearWorkingSpace(destDir);
					ToolBox.clearWorkingSpace(dirToPNRoot);
					ToolBox.clearWorkingSpace(pnWorkingDir);
					return -30;
				}
			}
			
			progressVal = progressVal + 5;
			setProgress(progressVal);

			// Copy the LOAD to the Output destination and clean working
			File destDirPN = new File(props.getOutputPath());

			// Zip the load folder
			File fileZipLoad = new File(destDirPN.getAbsolutePath() + "/"
					+ pnPartNumber + ".zip");
			// The output directory receives both a zip of PNPLOAD named <PN>.zip and, below, a
			// plain copy of PNPLOAD's contents, so a <PN> folder appears there as well.
			ToolBox.logAMessage("Making the LOAD in " + fileZipLoad + " ...");
			ZipUtil.pack(dirToPNRoot, fileZipLoad);
			ToolBox.logAMessage("... zip " + fileZipLoad.getAbsolutePath()
					+ " finished");

			publish("Pushing load into Output destination ...");
			try {
				ToolBox.logAMessage("Copy of "+ dirToPNRoot.getAbsolutePath() + " to " + destDirPN.getAbsolutePath());
				FileUtils.copyDirectory(dirToPNRoot, destDirPN);
				ToolBox.logAMessage("Copy finished");
			} catch (IOException e) {
				// This failure is shown in an error dialog rather than only logged, then the
				// working folders are cleared and -9 is returned.
				JOptionPane
						.showMessageDialog(
								null,
								"The preparation of data has an issue, impossible to copy from "
										+ dirToPNRoot.getAbsolutePath()
										+ " to "
										+ destDirPN.getAbsolutePath(),
								"Impossible prepare data for load",
								JOptionPane.ERROR_MESSAGE);
				ToolBox.clearWorkingSpace(destDir);
				ToolBox.clearWorkingSpace(dirToPNRoot);
				ToolBox.clearWorkingSpace(pnWorkingDir);
				return -9;
			}
			progressVal = progressVal + 5;
			setProgress(progressVal);

			publish("Cleaning ...");
			progressVal = progressVal + 5;
			setProgress(progressVal);

			// Clean the working space
			ToolBox.clearWorkingSpace(destDir);
			// The same three folders cleared on each failure are also cleared after a successful
			// build.
			ToolBox.clearWorkingSpace(dirToPNRoot);
			ToolBox.clearWorkingSpace(pnWorkingDir);
			progressVal = progressVal + 5;
			setProgress(progressVal);

			return 0;
		}
	}

	/**
	 * Build the Configuration load
	 * 
	 * @return errExecCode the errorCode if the build is done
	 */
	private int buildConfLoad() {
		// Starts from the progress left by the manual load (63 on a full run) and adds 36. Return
		// codes are -20 to -25 for the stages below and -31 for signing.
		int progressVal = getProgress();

		// Save the configuration
		publish("Saving configuration ...");
		// The configuration is saved before configuration.json is copied from the working space
		// below.
		this.controller.saveConfiguration();
		progressVal = progressVal + 5;
		setProgress(progressVal);

		PackagerProperties props = (PackagerProperties) this.controller
				.getModel(PackagerProperties.class.getName());
		Configuration config = (Configuration) this.controller
				.getModel(Configuration.class.getName());

		// First get the part number
		publish("Getting PN information ...");
		// Unlike the manual PN, the configuration PN is used exactly as stored, without
		// upper-casing.
		String pnForConf = config.getConfigurationPN();
		progressVal = progressVal + 5;
		setProgress(progressVal);

		// Check if the directory exists into the Output path. If yes, forbid
		// the build
		publish("Working space preparation ...");
		File outPutPNDir = new File(props.getOutputPath() + "/" + pnForConf
				+ "/");
		progressVal = progressVal + 5;
		setProgress(progressVal);
		// The final copy of CLOAD creates output/<PN>/, so a second build with the same PN stops
		// here with -20 before any file is written, and the DONE handler keeps the application
		// open.
		if (outPutPNDir.exists()) {
			// Forbid the creation of the directory
			ToolBox.logAMessage("The folder "
					+ outPutPNDir.getAbsolutePath()
					+ " exists in the Output directory, please remove it to be able to produce the load with PN "
					+ pnForConf, Level.SEVERE);
			return -20;
		}

		// First prepare the data
		File destDir = new File(props.getWorkingSpacePath() + "/CONF/");

		publish("Preparing load files ...");
		try {

			// Copy the configuration file into the working space
			ToolBox.logAMessage("Copying " +props.getWorkingSpacePath() + "/configuration.json to " + destDir.getAbsolutePath()
					+ "/configuration.json");
			// FileUtils.copyFile creates the missing CONF parent folder for the destination, and a
			// failure returns -21.
			FileUtils.copyFile(new File(props.getWorkingSpacePath() + "/configuration.json"), new File(destDir.getAbsolutePath()
					+ "/configuration.json"));
		} catch (IOException e) {
			ToolBox.logAMessage(
					"The preparation of data has an issue, impossible to copy from configuration.json to "
							+ destDir.getAbsolutePath(), Level.SEVERE);
			return -21;
		}

		// Get the logo.png file and copy it to the configuration folder
		try {
			ToolBox.logAMessage("Copying logo.png (if any) to "
					+ destDir.getAbsolutePath() + "/logo.png");
			// The logo is optional: a missing config/logo.png only logs a warning, and the build
			// goes on without it.
			FileUtils.copyFile(new File("config/logo.png"), new File(destDir.getAbsolutePath()
					+ "/logo.png"));
		} catch (IOException e) {
			ToolBox.logAMessage(
					"No logo.png found into config folder, no logo copied",
					Level.WARNING);
		}
		progressVal = progressVal + 1;
		setProgress(progressVal);

		// Next generate the LOAD
		// Create a PN working folder
		File pnWorkingDir = new File(props.getWorkingSpacePath() + "/PLOAD/");
		// PLOAD is the input folder for buildLoad, holding EQRHCONF.zip, even.txt and
		// eqrh-conf.xml.
		pnWorkingDir.mkdir();
		progressVal = progressVal + 1;
		setProgress(progressVal);

		// Zip the conf folder
		File fileZip = new File(pnWorkingDir.getAbsolutePath()
				+ "/EQRHCONF.zip");
		ToolBox.logAMessage("Zipping the Configuration " + destDir + " ...");
		// The zip holds configuration.json, plus logo.png when it was copied.
		ZipUtil.pack(destDir, fileZip);
		ToolBox.logAMessage("... zip " + fileZip.getAbsolutePath()
				+ " finished");
		progressVal = progressVal + 1;
		setProgress(progressVal);

		// Create the folder containing the load to give to LSBM
		File contentPath = new File(props.getWorkingSpacePath() + "/CLOAD/");
		// CLOAD/<PN> is the output folder for buildLoad, and CLOAD is what gets zipped and copied
		// to the output directory.
		contentPath.mkdir();
		progressVal = progressVal + 1;
		setProgress(progressVal);

		File dirToPNFiles = new File(props.getWorkingSpacePath() + "/CLOAD/"
				+ pnForConf);
		dirToPNFiles.mkdir();
		progressVal = progressVal + 1;
		setProgress(progressVal);

		// Get the even.txt file and copy it to the PN working folder
		try {
			ToolBox.logAMessage("Copying even.txt to "
					+ pnWorkingDir.getAbsolutePath() + "/even.txt");
			FileUtils.copyFile(new File("config/even.txt"), new File(pnWorkingDir.getAbsolutePath()
					+ "/even.txt"));
		} catch (IOException e) {
			// Failing to copy even.txt returns -22.
			ToolBox.logAMessage(
					"The preparation of data has an issue, impossible to copy from even.txt to "
							+ destDir.getAbsolutePath(), Level.SEVERE);
			return -22;
		}
		progressVal = progressVal + 1;
		setProgress(progressVal);
		// Generate the LoadConfigFile
		try {
			ToolBox.logAMessage("Writting eqrh-conf.xml to "
					+ pnWorkingDir.getAbsolutePath() + "/eqrh-conf.xml");
			// The layout matches the manual descriptor, but with the name eqrh-conf, the
			// configuration PN and a configuration software designation. Any exception returns
			// -23.
			PrintWriter writer = new PrintWriter(pnWorkingDir.getAbsolutePath()
					+ "/eqrh-conf.xml", "UTF-8");
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			writer.println("<!DOCTYPE appliconf SYSTEM \"file:///C:/DTD/LoadConfigFile.dtd\">");
			writer.println("<!-- COMMENT TO ENSURE THE FILE ENDS UP EVEN. DO NOT REMOVE. jeptcapp-bin -->");
			writer.println("<appliconf>");
			writer.println("\t<identification>");
			writer.println("\t\t<IdentName>" + "eqrh-conf" + "</IdentName>");
			writer.println("\t</identification>");
			writer.println("\t<configuration>");
			writer.println("\t\t<IdentPN>" + pnForConf + "</IdentPN>");
			writer.println("\t\t<Amendment/>");
			writer.println("\t\t<FunctionalDesignation>");
			writer.println("\t\t\t<FunctionalDesignationHardware>"
					+ props.getTargetPlatform() + "</FunctionalDesignationHardware>");
			writer.println("\t\t\t<FunctionalDesignationSoftware>eQRH CONFIG</FunctionalDesignationSoftware>");
			writer.println("\t\t</FunctionalDesignation>");
			writer.println("\t</configuration>");
			writer.println("</appliconf>");
			writer.close();
		} catch (Exception e) {
			ToolBox.logAMessage(
					"The preparation of data has an issue, impossible to copy from eqrh-conf.xml to "
							+ pnWorkingDir.getAbsolutePath(), Level.SEVERE);
			ToolBox.clearWorkingSpace(destDir);
			ToolBox.clearWorkingSpace(contentPath);
			ToolBox.clearWorkingSpace(pnWorkingDir);
			return -23;
		}

		// Build the load
		publish("Packaging load ...");
		// The arguments follow the manual load: PLOAD as input and CLOAD/<PN> as output. A nonzero
		// result clears the folders and returns -24.
		int errCode = ToolBox.buildLoad(props.getLsbmPath(),
				pnWorkingDir.getAbsolutePath(), dirToPNFiles.getAbsolutePath(),
				pnForConf, props.getTargetPlatform());
		if (errCode != 0) {
			ToolBox.clearWorkingSpace(destDir);
			ToolBox.clearWorkingSpace(contentPath);
			ToolBox.clearWorkingSpace(pnWorkingDir);
			return -24;
		} else {
			// Manage Signature if asked
			if (props.getSignLvl()) {
				// Optional signing of <PN>.luh in CLOAD/<PN>; a nonzero result returns -31.
				publish("Signing the load...");
				int lErrCode = ToolBox.certifyLoadWithBtSignature(props.getLsbmPath(), dirToPNFiles.getAbsolutePath() + "/" + pnForConf + ".luh", props.getCertificatePath(), props.getCertificatePassword() );
				if (lErrCode != 0) {
					ToolBox.logAMessage("The signature does not work (error level : "+lErrCode+"), see logs for more information", Level.WARNING);
					ToolBox.clearWorkingSpace(destDir);
					ToolBox.clearWorkingSpace(contentPath);
					ToolBox.clearWorkingSpace(pnWorkingDir);
					return -31;
				}
			}
			
			progressVal = progressVal + 5;
			setProgress(progressVal);

			// Copy the LOAD to the Output destination and clean working
			File destDirPN = new File(props.getOutputPath());

			// Zip the load folder
			File fileZipLoad = new File(destDirPN.getAbsolutePath() + "/"
					+ pnForConf + ".zip");
			ToolBox.logAMessage("Making the LOAD in " + fileZipLoad + " ...");
			// CLOAD is zipped to output/<PN>.zip and also copied into the output directory, which
			// creates the output/<PN>/ folder that the earlier existence check looks for.
			ZipUtil.pack(contentPath, fileZipLoad);
			ToolBox.logAMessage("... zip " + fileZipLoad.getAbsolutePath()
					+ " finished");

			publish("Pushing load into Output destination ...");
			try {

				ToolBox.logAMessage("Copy of "+ contentPath.getAbsolutePath() + " to " + destDirPN.getAbsolutePath());
				FileUtils.copyDirectory(contentPath, destDirPN);
				ToolBox.logAMessage("Copy finished");
			} catch (IOException e) {
				// A failed copy clears the working folders and returns -25.
				ToolBox.logAMessage(
						"The preparation of data has an issue, impossible to copy from "
								+ contentPath.getAbsolutePath() + " to "
								+ destDirPN.getAbsolutePath(), Level.SEVERE);
				ToolBox.clearWorkingSpace(destDir);
				ToolBox.clearWorkingSpace(contentPath);
				ToolBox.clearWorkingSpace(pnWorkingDir);
				return -25;
			}
			progressVal = progressVal + 5;
			setProgress(progressVal);

			publish("Cleaning ...");
			// Clean the working space
			ToolBox.clearWorkingSpace(destDir);
			// The CONF, CLOAD and PLOAD folders are cleared on success as well.
			ToolBox.clearWorkingSpace(contentPath);
			ToolBox.clearWorkingSpace(pnWorkingDir);
			progressVal = progressVal + 5;
			setProgress(progressVal);
			return 0;
		}
	}

	
	/**
	 * Runs on the event dispatch thread with the messages published since the last call, possibly
	 * several at once, and forwards them in publish order.
	 */
	@Override
	protected void process(List<String> chunks) {
		for (String message : chunks) {
			this.informable.messageChanged(message);
		}
	}
}
