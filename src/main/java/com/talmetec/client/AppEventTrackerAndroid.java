/*
 * Holds one shared event tracker that forwards events to Apsalar and session start and end to
 * Flurry for a given activity. get creates the instance on its first call, initializing
 * DeviceInfoManager, starting the Apsalar session and choosing an event server URL from the device
 * key; later calls return that instance and ignore their arguments. edpLogEvent posts the device
 * details and an event as form pairs to that URL through RequestTask.
 */
package com.talmetec.client;

import android.app.Activity;

import com.talmetec.AnalyticsConstants;
import com.talmetec.client.backend.AnalyticsEnums;
import com.talmetec.client.backend.DeviceInfoManager;
import com.talmetec.client.backend.RequestTask;
import com.apsalar.sdk.Apsalar;
import com.flurry.android.FlurryAgent;
import com.pridanix.client.analytics.client.AppEventTrackerInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppEventTrackerAndroid implements AppEventTrackerInterface {

	/**
	 * Created once by get and never reset.
	 */
	private static AppEventTrackerAndroid eventTracker = null;
    private final int NUM_ANALYTICS_SERVERS = 4;
    private final String ANALYTICS_SERVER_URL_FORMAT = 
        "http://events-%d.example:8249/event/log";

	private final boolean EDP_LOGGER_ENABLED = false;

  private final String APP_PACKAGE_KEY = "app_package";
  private final String APP_VERSION_KEY = "app_version";
  private final String OS_KEY = "operating_system";
  private final String OS_VERSION_KEY = "os_version";
  private final String DEVICE_MODEL_KEY = "device_model";
  private final String DEVICE_KEY_KEY = "device_key";
  private final String APP_USER_KEY_KEY = "app_user_key";
  private final String EVENT_CRITICALITY = "event_criticality";
  private final String EVENT_TAG_KEY = "event_tag";
  private final String EVENT_PARAMETERS_KEY = "event_parameters";
	
	private String eventLoggingUrl = null;
	private DeviceInfoManager deviceInfoMgr = null;
	private Activity activity;
	private String flurryAppId = null;
	
	/**
	 * Every step sits in one try block, so an exception is printed and swallowed, leaving later
	 * fields unset; for example, an empty device key makes getAnalyticsServerIndex throw and
	 * eventLoggingUrl stays null, while the activity and Flurry id are already set.
	 */
	private AppEventTrackerAndroid(Activity activity, String apsalarApiKey, String apsalarApiSecret, 
	    String flurryAppId) {
		try {
			this.activity = activity;
	    DeviceInfoManager.initialize(activity.getApplication());
	    deviceInfoMgr = DeviceInfoManager.instance();
			Apsalar.startSession(activity, apsalarApiKey, apsalarApiSecret);
			this.flurryAppId = flurryAppId;
	    eventLoggingUrl = String.format(ANALYTICS_SERVER_URL_FORMAT, 
	        getAnalyticsServerIndex());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts an event with the device details to the event logging server.
	 * 
	 * @param tag
	 * @param criticality
	 * @param eventParameters
	 */
  private void edpLogEvent(String tag, int criticality, String eventParameters)  {
    try {
    	
      // Construct http request and execute
      List<NameValuePair> pairs = new ArrayList<NameValuePair>();
      
      // Ten pairs are sent; the app user key is always NULL_USER_KEY and the criticality goes as
      // its decimal string.
      pairs.add(new BasicNameValuePair(APP_PACKAGE_KEY, deviceInfoMgr.getAppPackage()));
      pairs.add(new BasicNameValuePair(APP_VERSION_KEY, deviceInfoMgr.getAppVersion()));
      pairs.add(new BasicNameValuePair(OS_KEY, deviceInfoMgr.getOperatingSystem()));
      pairs.add(new BasicNameValuePair(OS_VERSION_KEY, deviceInfoMgr.getOsVersion()));
      pairs.add(new BasicNameValuePair(DEVICE_MODEL_KEY, deviceInfoMgr.getDeviceModel()));
      pairs.add(new BasicNameValuePair(DEVICE_KEY_KEY, deviceInfoMgr.getDeviceKey()));
      pairs.add(new BasicNameValuePair(APP_USER_KEY_KEY, AnalyticsConstants.NULL_USER_KEY));
      pairs.add(new BasicNameValuePair(EVENT_TAG_KEY, tag));
      pairs.add(new BasicNameValuePair(EVENT_PARAMETERS_KEY, eventParameters));
      pairs.add(new BasicNameValuePair(EVENT_CRITICALITY, Integer.toString(criticality)));
      
      (new RequestTask(AnalyticsEnums.HttpMethod.POST, pairs)).execute(eventLoggingUrl);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the shared tracker, creating it on first use.
   */
  public static AppEventTrackerAndroid get(Activity activity, String apsalarApiKey,
		  String apsalarApiSecret, String flurryAppId) {
		
		// Only the first call's activity and keys are used.
		if (eventTracker == null) {
			eventTracker = new AppEventTrackerAndroid(activity, apsalarApiKey, 
	                                             apsalarApiSecret, flurryAppId);
		}
		
		return eventTracker;
	}
	
	@Override
	public void onStart() {
		FlurryAgent.onStartSession(activity, flurryAppId);
		
	}
	
	@Override
	public void onStop() {
		FlurryAgent.onEndSession(activity);
	}
	
	@Override
	public void onDestroy() {
		try {
			Apsalar.unregisterApsalarReceiver();
		} catch (Exception e) {
			
		}
	}

	@Override
	public void event(String category, int criticality) {
	  // The criticality argument is not passed on; only the category reaches Apsalar.
	  Apsalar.event(category);
	}

	@Override
	public void event(String category, int criticality, Object... parameters) {
	  Apsalar.event(category, parameters);
	}

	/**
	 * Returns a String that represents a dictionary wich keys and values 
	 * correspond to the key-value pairs provided by the variable length 
	 * argument lsit.
	 * 
	 * @param args like key1, val1, key2, val2...
	 * @return the dictionary as a JSON string
	 */
	private String convertArgListToDictString(Object... args) {
	  JSONObject dict = new JSONObject();
	  // Reads args as key, value pairs; with an odd count the last key is dropped, so five args
	  // give two entries. A pair whose put or toString throws is printed and skipped.
	  for (int i = 0; i < args.length / 2; i++) {
	    try {
	      dict.put(args[i * 2].toString(), args[i * 2 + 1].toString());
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  return dict.toString();
	}
	
	/**
	 * Returns analytics server index that will be used for the current user.
	 * 
	 * @return server index
	 */
	private int getAnalyticsServerIndex() {
      // Uses the character code of the key's last character modulo NUM_ANALYTICS_SERVERS; a key
      // ending in 'a' (code 97) gives 97 % 4 = 1, so server index 1. An empty key throws.
      String deviceKey = deviceInfoMgr.getDeviceKey();
      char lastChar = deviceKey.charAt(deviceKey.length() - 1);
      return (int) lastChar % NUM_ANALYTICS_SERVERS;
	}
}
