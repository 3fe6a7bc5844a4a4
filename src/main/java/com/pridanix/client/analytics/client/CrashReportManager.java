/*
 * Static holder for one CrashReporterInterface, set through setCrashReporter before reportCrash is
 * called, since reportCrash calls through the field.
 */
package com.pridanix.client.analytics.client;

public class CrashReportManager {

	static CrashReporterInterface crashReporter = null;

	
	public static void reportCrash(String category, Exception exception) {
		crashReporter.reportCrash(category, exception);
	}
	
	public static void setCrashReporter(CrashReporterInterface crashReporter) {
		CrashReportManager.crashReporter = crashReporter;
	}

}
