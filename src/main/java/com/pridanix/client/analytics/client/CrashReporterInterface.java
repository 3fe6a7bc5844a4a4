/*
 * Contract that CrashReportManager forwards crash reports to.
 */
package com.pridanix.client.analytics.client;

public interface CrashReporterInterface {

	void reportCrash(String category, Exception exception);

}
