/*
 * Holds a host name and timeout; the no-argument constructor fills in the built-in default host
 * and a timeout of 30.
 */
package com.renvolia.framework.model;

public class DynamicHost {
	
	private static final int DEFAULT_TIMEOUT = 30;
	private static final String DEFAULT_HOST = "apps1.host.example";
	public String hostName;
	public int timeout;
	
	public DynamicHost() {
		hostName = DEFAULT_HOST;
		timeout = DEFAULT_TIMEOUT;
	}
	
	public DynamicHost(String hostName, int timeout) {
		this.hostName = hostName;
		this.timeout = timeout;
	}

}
