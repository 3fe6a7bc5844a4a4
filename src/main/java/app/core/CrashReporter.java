/*
 * Forwards each reported Throwable to the Crashlytics instance from a_2.a().
 */
package app.core;

import com.google.firebase.crashlytics.a_2;

import crash.CrashHandler;

public class CrashReporter extends CrashHandler {
    @Override
    public void report(Throwable error) {
        var crashlytics = a_2.a();
        crashlytics.c(error);
    }
}
