/*
 * Builds a JSON string describing the device, its locale, the host app and the library build, for
 * sending to a server, and defines the status-and-body pair that the HTTP actions produce.
 * getDeviceInfoJson reads everything from Build, Locale and the package manager on each call and
 * keeps no state.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects device and app information as JSON.
 */
public final class ServerInfo {

    /**
     * Status code and body text of one HTTP response, as read by HttpClient2.readBody.
     */
    static final class HttpResult {
        String body;
        int statusCode;

        public HttpResult(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }

    @Nullable
    public static String getDeviceInfoJson(@NonNull Context context) {
        try {
            JSONObject info = new JSONObject();
            info.put("product_id", 2);
            // Get info about the device we're running on.
            info.put("system_version", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
            info.put("device_model", Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.DEVICE);
            info.put("preferred_locale", Locale.getDefault().toString());
            info.put("bundle_id", context.getPackageName());
            try {
                // Flag 0 requests no extra package data; if the package can't be found, the two
                // app_version keys are left out but the rest of the JSON is still returned.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("app_version", packageInfo.versionName);
                info.put("app_version_short", String.valueOf(packageInfo.versionCode));
            } catch (PackageManager.NameNotFoundException e) {
                // Ignored.
            }
            info.put("pspdf_version", "2.6.1");
            info.put("pspdf_date", "2016-10-18T07:05:18Z");

            // Null is returned only if a JSONException occurs while the object is filled.
            return info.toString();

        } catch (JSONException e) {
            // Return null if the info could not be assembled.
            return null;
        }
    }
}
