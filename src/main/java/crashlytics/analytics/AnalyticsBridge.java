/*
 * Puts a stable front in front of an analytics connector that a deferred provider may deliver
 * later. Until the connector arrives, events go to the default event receiver and listeners go to
 * the default listener. Listeners added while that default is a c_2 are also queued. When the
 * connector arrives, a listener is registered under the "clx" origin, or under "crash" as a
 * fallback. On success, the queued listeners are replayed onto a new d_2, and both volatile
 * delegates are swapped while holding the instance lock. Handlers from createEventHandler and
 * createListener read the current delegate on each call, so ones made early still reach the
 * swapped receivers.
 */
package crashlytics.analytics;

import a5.b_2;
import a5.c_2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import s5.a_2;

import y4.g_2;

import z4.f_2;

/**
 * Passes listeners and events on to the analytics connector once it becomes available; until then
 * the given default listener and event receiver are used.
 */
public class AnalyticsBridge {

  private final a_2<t4.a_2> analyticsProvider;
  private volatile b_2 listener;
  /**
   * Guarded by the instance lock. Listeners are added here only while the default listener is in
   * place, and they are replayed when the swap happens.
   */
  private final List<a5.a_2> pendingListeners;

  public AnalyticsBridge(a_2<t4.a_2> deferredAnalyticsConnector) {
    this(deferredAnalyticsConnector, new c_2(), new f_2());
  }

  public AnalyticsBridge(
      a_2<t4.a_2> deferredAnalyticsConnector,
      b_2 analyticsConnectorListener,
      z4.a_2 analyticsEventReceiver) {
    this.analyticsProvider = deferredAnalyticsConnector;
    this.listener = analyticsConnectorListener;
    this.pendingListeners = new ArrayList<>();
    this.eventReceiver = analyticsEventReceiver;
    // Subscribing last means every field is already assigned when the callback runs.
    subscribeToAnalytics();
  }

  private void subscribeToAnalytics() {
    analyticsProvider.a(
        analyticsConnectorProvider -> AnalyticsBridge.this.onAnalyticsAvailable(analyticsConnectorProvider));
  }

  private void forwardEvent(String name, Bundle bundle) {
    eventReceiver.a(name, bundle);
  }

  private void addListener(a5.a_2 l) {
    synchronized (AnalyticsBridge.this) {
      // After a swap the listener is a d_2, so queueing stops. In both cases the listener is still
      // handed to the current delegate.
      if (listener instanceof c_2) {
        pendingListeners.add(l);
      }
      listener.a(l);
    }
  }

  private void onAnalyticsAvailable(s5.b_2 analyticsConnectorProvider) {
    g_2.f().b("AnalyticsConnector now available.");
    t4.a_2 connector = (t4.a_2) analyticsConnectorProvider.get();
    z4.e_2 connectorEventReceiver = new z4.e_2(connector);
    e_2 analyticsConnectorListener = new e_2();
    t4.a_2.a_3 handler =
        registerCrashlyticsListener(connector, analyticsConnectorListener);

    if (handler != null) {
      g_2.f().b("Registered Firebase Analytics listener.");
      z4.d_2 eventReceiver = new z4.d_2();
      z4.c_2 safeEventReceiver =
          new z4.c_2(connectorEventReceiver, 500, TimeUnit.MILLISECONDS);
      // Lock while registering pending listeners and swapping in the delegate.
      synchronized (AnalyticsBridge.this) {
        // addListener takes the same lock, so no listener can arrive between this replay and the
        // swap below.
        for (a5.a_2 l : pendingListeners) {
          eventReceiver.a(l);
        }
        analyticsConnectorListener.d(eventReceiver);
        analyticsConnectorListener.e(safeEventReceiver);
        AnalyticsBridge.this.listener = eventReceiver;
        AnalyticsBridge.this.eventReceiver = safeEventReceiver;
      }
    } else {
      g_2.f().k("Could not register Firebase Analytics listener; a listener is already"
              + " registered.");
    }
  }

  /**
   * Registers the listener with the "clx" origin, falling back to the "crash" origin, and returns
   * the resulting handle, or null if neither registration succeeded.
   */
  private static t4.a_2.a_3 registerCrashlyticsListener(
          t4.a_2 connector, e_2 analyticsConnectorListener) {
    t4.a_2.a_3 handler =
        connector.b("clx", analyticsConnectorListener);
    if (handler == null) {
      g_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      handler =
          connector.b("crash", analyticsConnectorListener);
      // This warning is logged only when the "crash" fallback succeeds.
      if (handler != null) {
        g_2.f().k("A new version of the Google Analytics for Firebase SDK is now available. For "
                + "improved performance and compatibility with Crashlytics, please update to the latest "
                + "version.");
      }
    }
    return handler;
  }

  /**
   * forwardEvent reads this without a lock, so volatile is what makes the swap in
   * onAnalyticsAvailable visible to it.
   */
  private volatile z4.a_2 eventReceiver;

  public z4.a_2 createEventHandler() {
    // The lambda reads the field on each call instead of capturing the receiver, so a handler made
    // before the connector arrives still reaches the new receiver.
    return (name, bundle) -> AnalyticsBridge.this.forwardEvent(name, bundle);
  }

  public b_2 createListener() {
    // Proxying just addListener.
    return l -> AnalyticsBridge.this.addListener(l);
  }
}
