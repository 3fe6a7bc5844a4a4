/*
 * Sends each event both to Firebase Analytics and to the tracker built in the constructor,
 * attaching shared parameters kept by setParam and removeParam. paramsAsBundle and paramsAsJson
 * build the same data in two forms: an "online" flag from GameManager.isSessionEnded(), then every
 * stored param, then the per-call params. Per-call params are written last, so one with the same
 * name as a stored param overrides it for that event only.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import analytics.AnalyticsService;

import com.google.firebase.analytics.FirebaseAnalytics;

import common.AppLog;

import game.GameManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import u0.e_2;

public class Analytics implements AnalyticsService {

    /**
     * Keyed by param name, so setting a param with an existing name replaces the earlier one.
     */
    private final Map<String, Param> params = new HashMap<>();

    private final FirebaseAnalytics firebaseAnalytics;

    private final e_2 tracker;

    public Analytics(Context context) {
        // google firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        var trackerApiKey = "YOUR_API_KEY";
        // The tracker is initialised with the context and key here, before any event is sent.
        tracker = u0.a_2.a("Pridanix");
        tracker.q(context, trackerApiKey);
    }

    private Bundle paramsAsBundle(Param... params) {
        var bundle = new Bundle();
        bundle.putBoolean("online", GameManager.isSessionEnded());
        for (var param : this.params.values()) {
            // Null values are skipped: a stored "mode"="pvp" survives a per-call "mode"=null,
            // while a per-call "mode"="solo" replaces it.
            if (param.value != null) {
                bundle.putString(param.name, param.value);
            }
        }
        for (var param : params) {
            if (param.value != null) {
                bundle.putString(param.name, param.value);
            }
        }
        return bundle;
    }

    private JSONObject paramsAsJson(Param... params) {
        var json = new JSONObject();
        try {
            json.put("online", GameManager.isSessionEnded());
            for (var param : this.params.values()) {
                if (param.value != null) {
                    json.put(param.name, param.value);
                }
            }
            for (var param : params) {
                if (param.value != null) {
                    json.put(param.name, param.value);
                }
            }
        } catch (Exception e) {
            // A failing put is logged and the partly filled object is still returned, so the event
            // goes out with whatever keys were added before the failure.
            AppLog.logger.error("[AndroidAnalytics] paramsAsJSON", e);
        }
        return json;
    }

    @Override
    public void removeParam(String paramName) {
        params.remove(paramName);
    }

    @Override
    public void logObjective(String title) {
        // Uses a fixed event name and sends the title under the "level" key.
        final var name = "objective";
        var param = new Param("level", title);
        var bundle = paramsAsBundle(param);
        var json = paramsAsJson(param);
        firebaseAnalytics.logEvent(name, bundle);
        tracker.B(name, json);
        AppLog.logger.info("Analytics: " + name + " " + title);
    }

    @Override
    public void logEvent(String name, Param... params) {
        var bundle = paramsAsBundle(params);
        var json = paramsAsJson(params);
        firebaseAnalytics.logEvent(name, bundle);
        tracker.B(name, json);
        AppLog.logger.info("Analytics: event " + name);
    }

    @Override
    public void setParam(Param param) {
        // Replaces any stored param with the same name; removeParam drops it by that name.
        params.put(param.name, param);
    }
}
