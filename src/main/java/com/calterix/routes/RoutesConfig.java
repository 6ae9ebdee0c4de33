package com.calterix.routes;

/**
 * The server address is static, so changing it affects all later readers in the process.
 */
public class RoutesConfig {

	/** The server url. */
	private static String serverURL = "https://tilesservices.webservices.example";

	/**
	 * Gets the server url.
	 *
	 * @return The server URL.
	 */
	public static String getServerURL() {
		return serverURL;
	}

	/**
	 * Sets the server url.
	 *
	 * @param url
	 *            The server URL which should be used.
	 */
	public static void setServerURL(String url) {
		serverURL = url;
	}
}
