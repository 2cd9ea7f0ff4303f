package com.lanratro.eqrhpackager.tools;

import java.net.InetAddress;
import java.time.Duration;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Asks a time server for the current date, used by the licence date check.
 */
public final class NTPClient {

	/**
	 * @param host the time server
	 * @return the server's answer, or null when the time can't be had
	 */
	public static TimeInfo getTimeFromTheNet(String host) {
		NTPUDPClient client = new NTPUDPClient();
		// Bounds the wait for an answer to 5 seconds instead of blocking the licence check.
		client.setDefaultTimeout(Duration.ofSeconds(5));
		try {
			// Any failure, unknown host or timeout included, is logged and gives null; finally
			// closes the socket on every path.
			return client.getTime(InetAddress.getByName(host));
		} catch (Exception e) {
			ToolBox.logAMessage("No answer from time server " + host + ": " + e.getMessage());
			return null;
		} finally {
			client.close();
		}
	}
}
