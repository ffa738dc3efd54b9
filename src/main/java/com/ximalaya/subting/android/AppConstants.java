/*
 * Holds the content server's base address; being a static final, it is read once when the class
 * loads, so the property must be set before any code first touches AppConstants.
 */
package com.ximalaya.subting.android;

public class AppConstants {
	/** Base address of the content server, ending in "/"; the system property server.address sets it. */
	public static final String SERVER_NET_ADDRESS_NALI = System.getProperty("server.address", "http://localhost:8080/");
}
