/*
 * Collects app and device facts once, when initialize creates the single instance, and serves them
 * through getters. The constructor fills the fields in order: package, version, OS, model, device
 * key, then Wi-Fi IP. Any exception there is caught and printed, so fields after the failing step
 * keep the "NA" default. instance() throws until initialize has run.
 */
package com.talmetec.client.backend;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

public class DeviceInfoManager {
    private static DeviceInfoManager instance = null;

    private Application application;

    private String appPackage = "NA";
    private String appVersion = "NA";
    private String operatingSystem = "NA";
    private String osVersion = "NA";
    private String deviceModel = "NA";
    private String deviceKey = "NA";
    private String ipAddress = "NA";

    private DeviceInfoManager(Application application) {
        try {
            Context applicationContext = application.getApplicationContext();
            appPackage = applicationContext.getPackageName();
            appVersion = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;

            this.application = application;
            /*Get OS info*/
            operatingSystem = "Android";
            osVersion = android.os.Build.VERSION.RELEASE;

            /*Get device name*/
            deviceModel = getDeviceName();

            /*Get device key*/
            deviceKey = android.provider.Settings.Secure.getString(this.application.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            /*Get IP address*/
            WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            // A null Wi-Fi service or connection info throws here and is caught, which leaves
            // ipAddress at "NA".
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddressNumber = wifiInfo.getIpAddress();
            // formatIpAddress turns the packed int address into dotted-quad text.
            ipAddress = Formatter.formatIpAddress(ipAddressNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases only the first character; null or empty input gives an empty string, not null.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Keeps the maker from appearing twice. With manufacturer "foo" and model "foo Z1" the result
     * is "Foo Z1". With model "Z1" the two are joined with a space, which also gives "Foo Z1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first call builds the instance; a later call with another Application has no
     * effect.
     */
    public static void initialize(Application application) {
        if (instance == null) {
            instance = new DeviceInfoManager(application);
        }
    }

    public static DeviceInfoManager instance() throws Exception {
        if (instance == null) {
            throw new Exception("Not initialized yet!");
        }
        return instance;
    }

    /* Getter methods */
    public String getAppPackage() {
        return appPackage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
