package com.ixnolia.myHOApro.caliber;

import org.json.JSONArray;
import org.json.JSONObject;

/** Receives the results of caNetworkManager's calls. */
public interface caNetworkManagerDelegate {
    void caNetworkArray(boolean success, JSONArray array);

    void caNetworkBoolean(boolean success, String message);

    void caNetworkData(boolean success, JSONObject data);

    void caNetworkString(boolean success, String string);

    /** responseString is the path of the saved file. */
    void caDownloadFile(boolean success, String responseString);

    void caPatchBoolean(boolean success, String message);

    void caArrayResult(boolean success, JSONArray resultArray, int statusCode, String details);
}
