/*
 * Gives named methods over a y2_2 instance. Each instance method forwards its arguments to one
 * call on the held api, sometimes adding a fixed flag, and returns that call's result. All
 * behaviour, threading and error handling therefore come from y2_2. Instances come from the
 * constructor or from create.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.y2_2;

import i4.t_2;

import java.util.List;
import java.util.Map;

public class AnalyticsWrapper {
  /**
   * Set once in the constructor and never replaced; every method dereferences it without a null
   * check.
   */
  private final y2_2 api;

  public AnalyticsWrapper(y2_2 api) {
    this.api = api;
  }

  /**
   * Passes all five arguments to the static y2_2.g and returns whatever y() yields on its result;
   * this method builds no instance itself.
   */
  public static AnalyticsWrapper create(Context context, String mAppId, String mOrigin, String mName, Bundle mBundle) {
    return y2_2.g(context, mAppId, mOrigin, mName, mBundle).y();
  }

  public void setUserId(String param) {
    api.B(param);
  }

  public void logEvent(String param, String param1, Bundle param2) {
    api.t(param, param1, param2);
  }

  public void resetAnalytics(String param) {
    api.E(param);
  }

  public long getTimestamp() {
    return api.b();
  }

  public String getAppInstanceId() {
    return api.H();
  }

  public String getGmpAppId() {
    return api.I();
  }

  public List<Bundle> getConditionalUserProperties(String param, String param1) {
    return api.h(param, param1);
  }

  public String getCurrentScreenName() {
    return api.J();
  }

  public String getCurrentScreenClass() {
    return api.K();
  }

  public String getAppId() {
    return api.L();
  }

  public int getMaxUserProperties(String param) {
    return api.a(param);
  }

  public Map<String, Object> getUserProperties(String param, String param1, boolean param2) {
    return api.i(param, param1, param2);
  }

  public void setConditionalUserProperty(String param, String param1, Bundle param2) {
    api.C(param, param1, param2);
  }

  /**
   * Shares api.c with logEventWithResult, and the flag is the only difference: false here, true
   * there. The Bundle returned by api.c is dropped here.
   */
  public void setDefaultEventParameters(Bundle param) {
    api.c(param, false);
  }

  public Bundle logEventWithResult(Bundle param) {
    return api.c(param, true);
  }

  public void registerListener(AnalyticsListener analyticsListener) {
    api.q(analyticsListener);
  }

  public void setConsent(Bundle param) {
    api.l(param);
  }

  public void setConsentSettings(Bundle param) {
    api.A(param);
  }

  public void setCurrentScreen(Activity param, String param1, String param2) {
    api.k(param, param1, param2);
  }

  /**
   * The fourth argument to api.v is always true.
   */
  public void setUserProperty(String param, String param1, Object param2) {
    api.v(param, param1, param2, true);
  }

  public final void setDataCollectionEnabled(boolean param) {
    api.w(param);
  }

  public interface AnalyticsListener extends t_2 {
  }
}
