/*
 * Holds an app's id, name, package and device token, fixed at construction, and writes them out as
 * a Firestore-ready map.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/**
 * The app a user signed in from, as stored under the user's app collection.
 */
public class AppInfo {
    private final String appId;
    private final String appName;
    private final String packageName;
    private final String deviceToken;

    public AppInfo(String appId, String appName, String packageName, String deviceToken) {
        this.appId = appId;
        this.appName = appName;
        this.packageName = packageName;
        this.deviceToken = deviceToken;
    }

    /**
     * Builds a new map on each call with snake_case keys; a null field is stored as a null value
     * rather than left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_name", appName);
        map.put("package_name", packageName);
        map.put("device_token", deviceToken);
        return map;
    }
}
