package com.lanratro.eqrhpackager.tools;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanratro.eqrhpackager.data.Configuration;
import com.lanratro.eqrhpackager.data.PackagerProperties;

import de.syrevik.jillus.toolkit.converter.JillusConverter;
import de.syrevik.jillus.toolkit.converter.PNGConverterOptions;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ToolBox
{
    /**
     * This class is a utility class gathering static variables and function. <br>
     */

    // The java logger of the Tool box
    private static Logger logger = null;

    /**
     * Getters and setters for the logger
     */
    public static Logger getLogger()
    {
	return ToolBox.logger;
    }

    public static void setLogger(Logger pLogger)
    {
	ToolBox.logger = pLogger;
    }

    /**
     * Json reading of the configuration file
     * 
     * @param jsonFile
     *            : the configuration file
     * @return conf : a configuration object
     */
    public static Configuration readConfigurationFromJson(File jsonFile)
    {
	Configuration conf = null;
	String read_data = null;
	try
	{
	    read_data = Files.toString(jsonFile, Charsets.UTF_8);
	    logAMessage("Reading from configuration file " + jsonFile.getName());
	    logAMessage(read_data);
	    final GsonBuilder builder = new GsonBuilder();
	    final Gson gson = builder.create();
	    // Returns null on read failure and also for an empty file, since Gson maps empty input to
	    // null. Callers must check for null.
	    conf = gson.fromJson(read_data, Configuration.class);
	}
	catch (IOException e)
	{
	    logAMessage("Problem in reading the " + jsonFile.getName(), Level.SEVERE);
	    logAMessage(e.getMessage(), Level.SEVERE);
	    e.printStackTrace();
	}
	return conf;
    }

    /**
     * Json write for the configuration file
     * 
     * @param jsonFile
     *            : the configuration file
     * @param conf
     *            : the configuration object
     */
    public static void writeConfigurationFromJson(File jsonFile, Configuration conf)
    {
	final GsonBuilder builder = new GsonBuilder();
	builder.setPrettyPrinting();
	final Gson gson = builder.create();
	logAMessage("Writing to configuration file " + jsonFile.getName());
	logAMessage(gson.toJson(conf));
	PrintStream ps;
	try
	{
	    // PrintStream swallows write errors after opening, so only failure to open the file
	    // reaches this catch. The stream is not closed if println throws.
	    ps = new PrintStream(jsonFile);
	    ps.println(gson.toJson(conf));
	    ps.close();
	}
	catch (IOException e)
	{
	    logAMessage("Impossible to save " + jsonFile.getName(), Level.SEVERE);
	    logAMessage(e.getMessage(), Level.SEVERE);
	}
    }

    /**
     * Json reading of the property file
     * 
     * @param jsonFile
     *            : the property file
     * @return prop : a property object
     */
    public static PackagerProperties readPropertiesFromJson(File jsonFile)
    {
	PackagerProperties prop = null;
	String read_data = null;
	try
	{
	    read_data = Files.toString(jsonFile, Charsets.UTF_8);
	    logAMessage("Reading from property file " + jsonFile.getName());
	    logAMessage(read_data);
	    final GsonBuilder builder = new GsonBuilder();
	    final Gson gson = builder.create();
	    // As with the configuration reader, null is returned both on IOException and for empty
	    // content.
	    prop = gson.fromJson(read_data, PackagerProperties.class);
	}
	catch (IOException e)
	{
	    logAMessage("Problem in reading the " + jsonFile.getName(), Level.SEVERE);
	    logAMessage(e.getMessage(), Level.SEVERE);
	    e.printStackTrace();

	}
	return prop;
    }

    /**
     * Json Write for the property file
     * 
     * @param jsonFile
     *            the property File
     * @param prop
     *            the property object
     */
    public static void writePropertiesFromJson(File jsonFile, PackagerProperties prop)
    {
	// now lets write the dang thing back out to the file...
	final GsonBuilder builder = new GsonBuilder();
	builder.setPrettyPrinting();
	final Gson gson = builder.create();
	logAMessage("Writing to property file " + jsonFile.getName());
	logAMessage(gson.toJson(prop));
	PrintStream ps;
	try
	{
	    // Only a failure to open the file is reported here; later write errors are absorbed by
	    // PrintStream.
	    ps = new PrintStream(jsonFile);
	    ps.println(gson.toJson(prop));
	    ps.close();
	}
	catch (final IOException e)
	{
	    logAMessage("The property file " + jsonFile.getName() + " can't be saved", Level.SEVERE);
	    logAMessage(e.getMessage(), Level.SEVERE);
	}
    }

    //////////////////////////////////////////
    // INPUT IMAGE FILES CONVERSION CGM TO PNG
    //////////////////////////////////////////

    /**
     * File filter Extensions
     */
    static final String[] EXTENSIONS = new String[]
    {
	"cgm"
    };

    /**
     * FileNameFilter for our conversion
     */
    static final FilenameFilter IMAGE_FILTER = new FilenameFilter()
    {
	@Override
	public boolean accept(final File dir, final String name)
	{
	    for (final String ext : EXTENSIONS)
	    {
		// Matches only names that end in ".cgm"; a file named exactly "cgm" is rejected.
		if (name.endsWith("." + ext))
		{
		    return (true);
		}
	    }
	    return (false);
	}
    };

    /**
     * Extension and directory separator characters
     */
    public static final char EXTENSION_SEPARATOR = '.';
    private static final char UNIX_SEPARATOR = '/';
    private static final char WINDOWS_SEPARATOR = '\\';

    /**
     * Removes the extension from a filename. <br>
     * <p>
     * This method returns the textual part of the filename before the last dot. There must be no directory separator after the dot.
     * 
     * <pre>
     * foo.txt      --&gt; foo
     * a\b\c.jpg    --&gt; a\b\c
     * a\b\c        --&gt; a\b\c
     * </pre>
     * <p>
     * The output will be the same irrespective of the machine that the code is running on.
     * </p>
     * 
     * @param filename
     *            the filename to query, null returns null
     * @return the filename minus the extension
     */
    public static String removeExtension(final String filename)
    {
	if (filename == null)
	{
	    return null;
	}
	final int index = indexOfExtension(filename);
	if (index == -1)
	{
	    return filename;
	}
	else
	{
	    return filename.substring(0, index);
	}
    }

    /**
     * Returns the index of the last extension separator character, which is a dot.
     * <p>
     * This method also checks that there is no directory separator after the last dot. To do this it uses {@link #indexOfLastSeparator(String)} which will handle a file in either Unix or Windows format.
     * </p>
     * 
     * @param filename
     *            the filename to find the last extension separator in, null returns -1
     * @return the index of the last extension separator character, or -1 if there is no such character
     */
    public static int indexOfExtension(final String filename)
    {
	if (filename == null)
	{
	    return -1;
	}
	final int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
	final int lastSeparator = indexOfLastSeparator(filename);
	// A dot that appears before the last separator belongs to a directory name, not to an
	// extension. For example, "a.b/c" gives -1, while "a/b.c" gives 3.
	return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Returns the index of the last directory separator character.
     * <p>
     * This method will handle a file in either Unix or Windows format. The position of the last forward or backslash is returned.
     * </p>
     * 
     * @param filename
     *            the filename to find the last path separator in, null returns -1
     * @return the index of the last separator character, or -1 if there is no such character
     */
    public static int indexOfLastSeparator(final String filename)
    {
	if (filename == null)
	{
	    return -1;
	}
	final int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
	final int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
	// lastIndexOf returns -1 when a separator is absent, so max picks whichever kind appears
	// later, or -1 if neither appears.
	return Math.max(lastUnixPos, lastWindowsPos);
    }

    public static int convertCgmToPng(final File pathToFiles)
    {
	logAMessage("Searching for cgm in " + pathToFiles.getAbsolutePath());
	if (pathToFiles.isDirectory())
	{
	    // in case of a directory, convert every cgm file it contains
	    logAMessage("Browsing Directory to find .cgm");
	    // listFiles returns null if the directory cannot be read, which makes this loop throw
	    // NullPointerException. The filter is case-sensitive, so ".CGM" files are skipped.
	    for (final File cgmFile : pathToFiles.listFiles(IMAGE_FILTER))
	    {
		logAMessage("Processing image: " + cgmFile.getName());
		if (cgmFile.exists())
		{
		    // The PNG is written next to its source in the same directory. An existing file of
		    // that name is overwritten.
		    final String pngFile = removeExtension(cgmFile.getName()) + ".png";
		    final String fileToProduce = pathToFiles.getPath() + "/" + pngFile;
		    logAMessage("Processing image: ");
		    logAMessage(cgmFile.getAbsolutePath());
		    logAMessage(fileToProduce);
		    final File outFile = new File(fileToProduce);

		    // Conversion CGM -> PNG
		    try
		    {
			final JillusConverter c = new JillusConverter();
			final PNGConverterOptions op = new PNGConverterOptions();

			// Both streams are closed before the cgm file is deleted, also when conversion throws.
			try (final FileInputStream is = new FileInputStream(cgmFile);
				final FileOutputStream os = new FileOutputStream(outFile))
			{
			    // Image mode 2 is a value of the converter library; its meaning is not defined here.
			    op.setImageMode(2);
			    // The first failure stops the whole batch and returns -1, leaving earlier files
			    // already converted and deleted.
			    c.convert2PNG(is, os, op);
			}
			// delete the cgm file once the png is ready
			if (cgmFile.delete())
			{
			    logAMessage(cgmFile.getAbsolutePath() + " deleted");
			}
			else
			{
			    logAMessage("ERROR - " + cgmFile.getAbsolutePath() + " NOT REMOVED !!");
			}
		    }
		    catch (final IOException ex)
		    {
			logAMessage("The preparation of the images had an issue, the QRH load preparation is canceled", Level.SEVERE);
			logAMessage(ex.getMessage(), Level.SEVERE);
			return -1;
		    }
		}
	    }
	    logAMessage("Processing finished");
	    return 0;
	}
	else
	{
	    // A path that is not a directory, including one that does not exist, also returns 0, the
	    // same as a successful run.
	    logAMessage("No image to process in " + pathToFiles.getAbsolutePath());
	    return 0;
	}
    }

    //////////////////////////
    // Package handling
    //////////////////////////

    public static String processPartNumber(final String pnPrefix, final String pnFixedPart)
    {
	// The control code is computed over prefix + fixed part, then inserted between them. With
	// prefix "AB" and fixed part "C", the code is 0x41^0x42^0x43 = 0x40, giving "AB40C".
	final String controlCode = ToolBox.generateCC(pnPrefix + pnFixedPart);
	return pnPrefix + controlCode + pnFixedPart;
    }

    /**
     * Generate the Control code
     * 
     * @param str
     *            is the string to XOR
     * @return the ControlCode in a String on two digits, encoded in CAPS Hex (first solidify the sum ascii Hex, then it displays the result in Captials Hex on 2 symbols)<br>
     */
    public static String generateCC(final String str)
    {
	// Uses the platform default charset, so non-ASCII characters can give different bytes, and a
	// different code, on different machines.
	final byte[] asciiBytes = str.getBytes();
	int sum = 0;
	for (final byte currentChar : asciiBytes)
	{
	    // XOR of signed bytes: a byte of 0x80 or more widens to a negative int, and the result
	    // then prints as eight hex digits instead of two. For ASCII input the result stays in
	    // 0..127, e.g. "AB" gives 0x41 ^ 0x42 = 0x03 and returns "03".
	    sum = sum ^ currentChar;
	}
	// An empty string leaves sum at 0 and returns "00".
	return String.format("%02X", sum);
    }

    public static int buildLoad(final String pathToLSBM, final String pathToLoadContent, final String pathToOutput, final String loadPN, final String targetHW)
    {
	logAMessage("LSBM call with following parameters");
	logAMessage("pathToLSBM:" + pathToLSBM);
	logAMessage("pathToLoadContent:" + pathToLoadContent);
	logAMessage("pathToOutput:" + pathToOutput);
	logAMessage("loadPN:" + loadPN);

	final File pathToExecutable = new File(pathToLSBM + "/modules/load/load-non-env.bat");
	// Each value is passed as a separate argument, so spaces in paths need no quoting. The input
	// directory always gets a trailing "/".
	final ProcessBuilder builder = new ProcessBuilder(pathToExecutable.getAbsolutePath(), "--input=" + pathToLoadContent + "/",
		"--output=" + pathToOutput,
		"--loadPN=" + loadPN, "--targetHWID=" + targetHW, "--mode=build");
	// The batch file is run with its own folder as working directory, which relative paths inside
	// it would depend on.
	builder.directory(new File(pathToLSBM + "/modules/load/").getAbsoluteFile());
	builder.redirectErrorStream(true);

	int result = 0;
	try
	{
	    final Process process = builder.start();
	    final Scanner s = new Scanner(process.getInputStream());
	    final StringBuilder text = new StringBuilder();
	    // The output must be read to the end before waitFor(). If it is not, a child that fills
	    // its pipe buffer blocks and waitFor() never returns. Merging stderr into stdout above
	    // means a single reader is enough.
	    while (s.hasNextLine())
	    {
		text.append(s.nextLine());
		text.append("\n");
	    }
	    s.close();
	    // The child's exit code is returned as is, so 0 means success. The catch blocks below use
	    // -1, which cannot be told apart from a child that exits with -1.
	    result = process.waitFor();
	    logAMessage("Process exited with result " + result + "  and output " + text);
	    return result;
	}
	catch (final IOException e)
	{
	    logAMessage("Problem when packaging the current load", Level.SEVERE);
	    logAMessage(e.getMessage(), Level.SEVERE);
	    result = -1;
	}
	catch (final InterruptedException e)
	{
	    logAMessage("Problem when packaging the current load", Level.SEVERE);
	    logAMessage(e.getMessage(), Level.SEVERE);
	    result = -1;
	}
	return result;
    }

    public static int certifyLoadWithBtSignature(final String pPathToLSBM, final String pPathToLuh, final String pCertifPath, final String pCertifPwd)
    {
	logAMessage("Securing the load with following parameters");
	logAMessage("pathToLSBM:" + pPathToLSBM);
	logAMessage("input:" + pPathToLuh); // full path to the .luh file
	logAMessage("signMode:" + "BT");
	logAMessage("certipath:" + pCertifPath); // Certificate path
	logAMessage("password:" + "********"); // Certificate password, never written to the log

	final File pathToExecutable = new File(pPathToLSBM + "/modules/SHFBT/SHF_Tool.bat");
	final ProcessBuilder builder = new ProcessBuilder(pathToExecutable.getAbsolutePath(), "-signMode", "BT", "-input", pPathToLuh,
		"-certipath", pCertifPath, "-password", pCertifPwd);
	// The tool is run with its own folder as working directory, written with "/" like its path.
	builder.directory(new File(pPathToLSBM + "/modules/SHFBT/").getAbsoluteFile());
	builder.redirectErrorStream(true);

	int result = 0;
	try
	{
	    final Process process = builder.start();
	    final Scanner s = new Scanner(process.getInputStream());
	    final StringBuilder text = new StringBuilder();
	    while (s.hasNextLine())
	    {
		text.append(s.nextLine());
		text.append("\n");
	    }
	    s.close();

	    result = process.waitFor();
	    logAMessage("Process exited with result " + result + "  and output " + text);
	    return result;

	}
	catch (final IOException e)
	{
	    logAMessage("Problem when certifying the current load", Level.SEVERE);
	    logAMessage(e.getMessage(), Level.SEVERE);
	    result = -1;
	}
	catch (final InterruptedException e)
	{
	    logAMessage("Problem when certifying the current load", Level.SEVERE);
	    logAMessage(e.getMessage(), Level.SEVERE);
	    result = -1;
	}
	return result;
    }

    ////////////////////////////
    // XML handling
    ////////////////////////////

    public static String getStringFromXMLNode(final String tagName, final Element element)
    {
	final NodeList list = element.getElementsByTagName(tagName);
	if (list != null && list.getLength() > 0)
	{
	    // Only the first matching element, anywhere below element, is read, and only its first
	    // child's value is returned. If that child is an element rather than text, the result is
	    // null.
	    final NodeList subList = list.item(0).getChildNodes();

	    if (subList != null && subList.getLength() > 0)
	    {
		return subList.item(0).getNodeValue();
	    }
	}
	return null;
    }

    /////////////////////////
    // Components handling
    //////////////////////////
    public static void setPanelEnabled(final JPanel panel, final Boolean isEnabled)
    {
	panel.setEnabled(isEnabled);
	final Component[] components = panel.getComponents();
	for (int i = 0; i < components.length; i++)
	{
	    // The exact class name is compared, so subclasses of JPanel are not recursed into, though
	    // they are still enabled or disabled themselves.
	    if (JPanel.class.getName().equals(components[i].getClass().getName()))
	    {
		setPanelEnabled((JPanel) components[i], isEnabled);
	    }
	    components[i].setEnabled(isEnabled);
	}
    }

    //////////////////////////
    // Debug handling
    //////////////////////////

    public static void logAMessage(final String message)
    {
	logAMessage(message, Level.INFO);
    }

    /**
     * This function display log message depending on if there is a attached Java logger or not
     * 
     * @param message
     *            The message
     * @param lvl
     *            The Level of the logger
     */
    public static void logAMessage(final String message, final Level lvl)
    {
	// With no logger set, every level, SEVERE included, goes to standard output.
	if (logger != null)
	{
	    logger.log(lvl, message);
	}
	else
	{
	    System.out.println(message);
	}
    }

    /**
     * This function reads a properties-like file and return a Property object <br>
     * 
     * @param propFile
     *            The File of the property
     * @return Properties or null if there is a problem while reading the file.
     */
    public static Properties readPropertyFile(final File propFile)
    {
	final Properties prop = new Properties();
	InputStream input = null;

	try
	{
	    // Read the property file content
	    input = new FileInputStream(propFile);
	    // Place it into the prop object
	    prop.load(input);
	}
	catch (final IOException ex)
	{
	    logAMessage("Problem when reading " + propFile.getName(), Level.SEVERE);
	    logAMessage(ex.getMessage(), Level.SEVERE);
	    ex.printStackTrace();
	    return null;
	}
	finally
	{
	    if (input != null)
	    {
		try
		{
		    input.close();
		}
		catch (final IOException e)
		{
		    e.printStackTrace();
		    // A failure to close the stream discards properties that were already loaded and
		    // returns null.
		    return null;
		}
	    }
	}
	return prop;
    }

    public static Boolean checkPnSuffix(final String content)
    {
	Boolean checkValid = false;
	// Inside the brackets, "-&&" parses as a literal '-' followed by an intersection with [^IOQZ],
	// so the allowed set is letters, digits and '-' except I, O, Q and Z. CASE_INSENSITIVE also
	// rejects the lowercase forms of those four letters. An empty string never matches because of
	// the "+".
	final Pattern p2 = Pattern.compile("^[A-Z0-9-&&[^IOQZ]]+$", Pattern.CASE_INSENSITIVE);
	final Matcher m2 = p2.matcher(content);
	if (m2.matches())
	{
	    checkValid = true;
	}
	return checkValid;
    }

    public static Boolean checkPnPrefix(final String content)
    {
	Boolean checkValid = false;
	// Only letters and digits, at least one. A null content throws NullPointerException from
	// matcher().
	final Pattern p1 = Pattern.compile("^[a-z0-9]+$", Pattern.CASE_INSENSITIVE);
	final Matcher m1 = p1.matcher(content);
	if (m1.matches())
	{
	    checkValid = true;
	}
	return checkValid;
    }

    /**
     * Function closing the application on user demand.
     */
    public static void closeApplication()
    {
	final int confirmed = JOptionPane.showConfirmDialog(null, "Are you sure you want to exit the program?", "Exit Program Message Box", JOptionPane.YES_NO_OPTION);

	// No or closing the dialog leaves the application running.
	if (confirmed == JOptionPane.YES_OPTION)
	{
	    logAMessage("Application closed by user (so exits with errorCode -1)", Level.WARNING);
	    // A user exit ends the process with status -1, so scripts see it as a failure.
	    System.exit(-1);
	}
    }

    /**
     * Function closing the configuration window on user demand.
     */
    public static void closeConfigurationWindows(final JDialog jd)
    {
	final int confirmed = JOptionPane.showConfirmDialog(null, "Are you sure you want to close configuration window?", "Close configuration window?", JOptionPane.YES_NO_OPTION);

	if (confirmed == JOptionPane.YES_OPTION)
	{
	    jd.dispose();
	}
    }

    /**
     * Function removing a useless directory
     * 
     * @param dirToClean
     *            the directory to delete
     */
    public static void clearWorkingSpace(final File dirToClean)
    {
	try
	{
	    // A directory that does not exist is not an error here. Failures are logged as warnings
	    // and not reported to the caller.
	    FileUtils.deleteDirectory(dirToClean);
	    logAMessage(dirToClean.getAbsolutePath() + " deleted");
	}
	catch (final IOException e)
	{
	    logAMessage(dirToClean.getAbsolutePath() + " not removed", Level.WARNING);
	}
    }
}
