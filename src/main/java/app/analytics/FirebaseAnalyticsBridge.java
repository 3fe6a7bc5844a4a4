/*
 * Keeps one shared analytics bridge that wraps a measurement object built from the context and a
 * settings bundle, and forwards events and listener registrations to it. getInstance creates the
 * bridge on first use under the class lock. When firebaseApp.u() is true, it also subscribes to
 * b_2 events so each event's flag reaches measurement.v, and it stores firebaseApp.t() in the
 * bundle. logEvent sends an event on only after it passes three c_2 checks. registerConnector
 * keeps at most one connector per origin in a concurrent map, and only for the origins "fiam" and
 * "clx".
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.y2_2;
import com.google.firebase.analytics.connector.internal.c_2;
import com.google.firebase.f_2;

import events.EventSubscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.TaskUtils;

public class FirebaseAnalyticsBridge implements AnalyticsApi {

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built bridge once another
     * thread has assigned it.
     */
    private static volatile AnalyticsApi instance;
    private final h4.a_2 measurement;
    /**
     * Keyed by origin; the values are the connector objects created in registerConnector.
     */
    final Map<String, Object> listeners;

    private FirebaseAnalyticsBridge(h4.a_2 appMeasurement) {
        TaskUtils.checkNotNull(appMeasurement);
        measurement = appMeasurement;
        listeners = new ConcurrentHashMap();
    }

    /**
     * Every argument, and the context's application context, must be non-null, even when the
     * bridge already exists; after the first call the arguments are ignored and the same instance
     * is returned.
     */
    public static AnalyticsApi getInstance(
            f_2 firebaseApp, Context context, EventSubscriber subscriber) {
        TaskUtils.checkNotNull(firebaseApp);
        TaskUtils.checkNotNull(context);
        TaskUtils.checkNotNull(subscriber);
        TaskUtils.checkNotNull(context.getApplicationContext());
        // Double-checked creation: the second null test under the lock stops two racing callers
        // from each building a bridge.
        if (instance == null) {
            synchronized (FirebaseAnalyticsBridge.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.u()) {
                        // Runnable::run runs the handler on the publishing thread, which then
                        // blocks on the class lock while a creation is in progress, so the handler
                        // reads instance only after it is assigned.
                        subscriber.subscribe(
                                com.google.firebase.b_2.class,
                                Runnable::run,
                                event -> {
                                    boolean enabled =
                                            ((com.google.firebase.b_2) event.getData()).a;
                                    synchronized (FirebaseAnalyticsBridge.class) {
                                        ((FirebaseAnalyticsBridge)
                                                        TaskUtils.checkNotNull(instance))
                                                .measurement
                                                .v(enabled);
                                    }
                                });
                        bundle.putBoolean(
                                "dataCollectionDefaultEnabled",
                                firebaseApp.t());
                    }
                    // The bundle stays empty unless firebaseApp.u() returned true.
                    instance =
                            new FirebaseAnalyticsBridge(
                                    y2_2.g(
                                                    context, null, null, null, bundle)
                                            .y());
                }
            }
        }
        return instance;
    }

    private final boolean hasListener(String str) {
        // An empty origin never counts as registered, whatever the map holds.
        return !str.isEmpty() && listeners.containsKey(str) && listeners.get(str) != null;
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // A null bundle becomes an empty one so the c_2 checks and the measurement always get a
        // bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Each failed check drops the event silently, with no error to the caller.
        if (!c_2.f(origin)) {
            return;
        }
        if (!c_2.c(name, bundle)) {
            return;
        }
        if (!c_2.d(origin, name, bundle)) {
            return;
        }
        c_2.b(origin, name, bundle);
        measurement.n(origin, name, bundle);
    }

    @Override
    public AnalyticsApi.Connector registerConnector(
            String origin, AnalyticsApi.Listener listener) {
        // The listener is required even when the origin is later rejected.
        TaskUtils.checkNotNull(listener);
        if (!c_2.f(origin)) {
            return null;
        }
        // An origin that already has a connector keeps it, and the second registration returns
        // null.
        if (hasListener(origin)) {
            return null;
        }
        h4.a_2 measurement = this.measurement;
        // Any other origin that passes c_2.f yields null here, so nothing is stored.
        Object d =
                "fiam".equals(origin)
                        ? new com.google.firebase.analytics.connector.internal.b_2(
                                measurement, listener)
                        : "clx".equals(origin)
                                ? new com.google.firebase.analytics.connector
                                        .internal.d_2(
                                        measurement, listener)
                                : null;
        if (d == null) {
            return null;
        }
        listeners.put(origin, d);

        return new AnalyticsApi.Connector() {};
    }
}
