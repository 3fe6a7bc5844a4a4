/*
 * Desktop CrashReporterInterface created lazily on the first get() call and then reused, ready to
 * hand to CrashReportManager.setCrashReporter.
 */
package com.pridanix.client.analytics.client;

public class CrashReporterDesktop implements CrashReporterInterface {

	private CrashReporterDesktop() {}

	private static CrashReporterDesktop crashReporter = null;

	public static CrashReporterDesktop get() {
		if(crashReporter == null) { crashReporter = new CrashReporterDesktop(); }
		return crashReporter;
	}

	@Override
	public void reportCrash(String message, Exception exception) {
	}


}
