/*
 * Fetches configuration JSON over HTTP GET and caches each response as a string in the private
 * cloudInfo.xml preferences, keyed by request type. The JSON covers server lists, device lists,
 * and the license, web and video lists. The static UriFactory builds each URL from static prefixes
 * that updateCTPServer can rewrite. Every fetch goes through getInfoFromCloud, which moves the
 * request off the main thread when needed, and saveData or UpdateAllThread stores the result.
 * getCloudServerJsonStr and getTestServerJsonStr fetch only when the cache is empty and the caller
 * allows it, while the license, web and video getters and all update methods fetch every time;
 * getServerObjects turns a cached server-list string into ServerObject entries.
 */
package com.chinamobile.ots.mosphone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudInfoObtainManager
{
    public static final String SPEEDTESTSERVER = "speedtest";
    /**
     * Same string that getCloudServerJsonStr and updateCloudServerJsonStr use as type and key;
     * because CLOUDSERVER and TESTSERVER share one prefix, UpdateAllThread's CTPSERVER request
     * hits the same URL and refreshes that same "ctp" entry.
     */
    public static final String CTPSERVER = "ctp";
    public static final String LICENSEINFOJSON = "license";
    public static final String WEBJSON = "web";
    public static final String VIDEOJSON = "video";
    /**
     * Mutable static prefixes shared by every instance; updateCTPServer replaces all five, and
     * UriFactory appends the type, model or language parameter to whichever is current at call
     * time.
     */
    private static String testAndCtpServer_prefixURL = "http://203.0.113.10:80/ctp/getServerInfo.do?type=";
    private static String deviceServer_prefixURL = "http://203.0.113.10:80/ctp/device/findDeviceInfor.do?deviceModel=";
    private static String licenseInfo_prefixURL = "http://203.0.113.20:8282/ctp/orginfo/v3/query/getRootOrgs.do?cmp=";
    private static String web_prefixURL = "http://203.0.113.10/ctp/sagav3/resource/getGlobalRes.do?type=weblist_";
    private static String video_prefixURL = "http://203.0.113.10/ctp/sagav3/resource/getGlobalRes.do?type=videolist_";
    /**
     * Selectors understood only by UriFactory.getInfoPrefixUri; CLOUDSERVER and TESTSERVER map to
     * the same prefix.
     */
    private static final int CLOUDSERVER = 0;
    private static final int TESTSERVER = 1;
    private static final int DEVICELIST = 2;
    private static final int LICENSEINFO = 3;
    private static final int WEBINFO = 4;
    private static final int VIDEOINFO = 5;
    public static final String ALLTESTSERVER = "all";
    public static final String FTPSERVER = "ftp";
    /**
     * Appended to the web and video prefixes; the language-taking methods choose LANGUAGE_PARAM_EN
     * only for the code "en" and LANGUAGE_PARAM for "zh" or any other code.
     */
    public static final String LANGUAGE_PARAM = "zh";
    public static final String LANGUAGE_PARAM_EN = "en";
    /**
     * License query parameter: LICENSE_PARAM_EN for the code "en", LICENSE_PARAM for every other
     * code and always in UpdateAllThread.
     */
    public static final int LICENSE_PARAM = 101;
    public static final int LICENSE_PARAM_EN = 10001;


    private CloudInfoObtainManager() {
    }

    /**
     * Opens the preferences right away; getInstance uses this constructor, but callers can also
     * build separate instances that read the same file and share the static prefixes.
     */
    public CloudInfoObtainManager(Context context) {
        this.mContext = context;
        sp = this.mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE);
    }

    private static CloudInfoObtainManager instance = null;

    /**
     * The first call's context is kept; contexts passed later are ignored until releaseResource
     * resets the instance.
     */
    public static synchronized CloudInfoObtainManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudInfoObtainManager.class) {
                if (instance == null) {
                    instance = new CloudInfoObtainManager(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferences sp = null;
    private Context mContext = null;

    /**
     * Persists one response string with commit, which writes synchronously before returning; empty
     * responses are stored the same way.
     */
    private synchronized void saveData(String key, String value) {
        if (sp == null) {
            sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Removes every cached entry, including device lists stored under model keys.
     */
    private synchronized void clearData() {
        if (sp == null) {
            sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * All five prefixes end up on the given host and port, including the license prefix that
     * starts on its own port and the web and video prefixes that start without one; since they are
     * static, every instance sees the change.
     */
    public void updateCTPServer(String ip, String port) {
        testAndCtpServer_prefixURL = "http://" + ip + ":" + port + "/ctp/getServerInfo.do?type=";
        deviceServer_prefixURL = "http://" + ip + ":" + port + "/ctp/device/findDeviceInfor.do?deviceModel=";
        licenseInfo_prefixURL = "http://" + ip + ":" + port + "/ctp/orginfo/v3/query/getRootOrgs.do?cmp=";
        web_prefixURL = "http://" + ip + ":" + port + "/ctp/sagav3/resource/getGlobalRes.do?type=weblist_";
        video_prefixURL = "http://" + ip + ":" + port + "/ctp/sagav3/resource/getGlobalRes.do?type=videolist_";

    }

    /**
     * Returns the cached CTP server list, fetching only when it is empty and getFromServerIfNone
     * is true. A thrown fetch is swallowed and "" returned; an offline or non-200 fetch also
     * yields "", which is then saved.
     */
    public String getCloudServerJsonStr(boolean getFromServerIfNone) {
        String jsonStr = "";
        if (sp == null) {
            sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE);
        }
        jsonStr = sp.getString("ctp", "");
        if ( (getFromServerIfNone == true) && ( (jsonStr == null) || (jsonStr.equals(""))) ) {
            try {
                jsonStr = this.getInfoFromCloud(UriFactory.getCTPServerFullUri("ctp"));
                saveData("ctp", jsonStr);
            }
            catch (Exception e) {
            }
        }
        return jsonStr;
    }

    /**
     * Same cache-then-fetch flow keyed by testType, e.g. "speedtest" reads that key and, if empty,
     * requests the server-info URL with type=speedtest.
     */
    public String getTestServerJsonStr(String testType, boolean getFromServerIfNone) {
        String jsonStr = "";
        if (sp == null) {
            sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE);
        }
        jsonStr = sp.getString(testType, "");
        if ( (getFromServerIfNone == true) && ( ( (jsonStr == null) || (jsonStr.equals("")) ))) {
            try {
                jsonStr = this.getInfoFromCloud(UriFactory.getTestServerFullUri(testType));
                saveData(testType, jsonStr);
            }
            catch (Exception e) {
            }
        }
        return jsonStr;
    }

    public void clear() {
        clearData();
    }

    /**
     * Drops the singleton plus the context and preference references; the next getInstance builds
     * a new instance, and getDeviceListJsonStr on this one returns "".
     */
    public synchronized void releaseResource() {
        instance = null;
        mContext = null;
        sp = null;
    }

    /**
     * Reads only the cache, never the network; updateBasic and updateAll store device lists under
     * the device model string as key.
     */
    public synchronized String getDeviceListJsonStr(String deviceType) {
        String strJson = "";
        if (mContext == null) {
            strJson = "";
        }
        else {
            if (sp == null) {
                sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE);
            }
            strJson = sp.getString(deviceType, "");
        }
        return strJson;
    }

    /**
     * Always fetches: the cached value read first is returned only if the fetch throws, after its
     * stack trace is printed. Any successful fetch, even an empty one, replaces the cache. E.g.
     * "en" requests with 10001, while "zh" or "fr" request with 101.
     */
    public String getLicenseJsonStr(String languageCode) {
        String result = "";
        int param = LICENSE_PARAM;
        if (languageCode.equals("en")) {
            param = LICENSE_PARAM_EN;
        } else if (languageCode.equals("zh")) {
            param = LICENSE_PARAM;
        }
        result = sp.getString("license", "");
        try {
            result = this.getInfoFromCloud(UriFactory.getLicenseInfoUri(param));
            saveData("license", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as getLicenseJsonStr for the web list, appending "en" or "zh" after the weblist_
     * prefix.
     */
    public String getWebJsonStr(String languageCode) {
        String result = "";
        String param = LANGUAGE_PARAM;
        if (languageCode.equals("en")) {
            param = LANGUAGE_PARAM_EN;
        } else if (languageCode.equals("zh")) {
            param = LANGUAGE_PARAM;
        }
        result = sp.getString("web", "");
        try {
            result = this.getInfoFromCloud(UriFactory.getWebUri(param));
            saveData("web", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow for the video list under the "video" key.
     */
    public String getVideoJsonStr(String languageCode) {
        String result = "";
        String param = LANGUAGE_PARAM;
        if (languageCode.equals("en")) {
            param = LANGUAGE_PARAM_EN;
        } else if (languageCode.equals("zh")) {
            param = LANGUAGE_PARAM;
        }
        result = sp.getString("video", "");
        try {
            result = this.getInfoFromCloud(UriFactory.getVideoUri(param));
            saveData("video", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches and caches like getLicenseJsonStr, but on any failure returns "" instead of the
     * cached value and prints nothing.
     */
    public String updateLicenseJsonStr(String languageCode) {
        String result = "";
        int param = LICENSE_PARAM;
        if (languageCode.equals("en")) {
            param = LICENSE_PARAM_EN;
        } else if (languageCode.equals("zh")) {
            param = LICENSE_PARAM;
        }
        try {
            result = this.getInfoFromCloud(UriFactory.getLicenseInfoUri(param));
            saveData("license", result);
        } catch (Exception e) {}
        return result;
    }

    /**
     * As updateLicenseJsonStr for the web list; updateVideoJsonStr below does the same for videos.
     */
    public String updateWebJsonStr(String languageCode) {
        String result = "";
        String param = LANGUAGE_PARAM;
        if (languageCode.equals("en")) {
            param = LANGUAGE_PARAM_EN;
        } else if (languageCode.equals("zh")) {
            param = LANGUAGE_PARAM;
        }
        try {
            result = this.getInfoFromCloud(UriFactory.getWebUri(param));
            saveData("web", result);
        } catch (Exception e) {}
        return result;
    }

    public String updateVideoJsonStr(String languageCode) {
        String result = "";
        String param = LANGUAGE_PARAM;
        if (languageCode.equals("en")) {
            param = LANGUAGE_PARAM_EN;
        } else if (languageCode.equals("zh")) {
            param = LANGUAGE_PARAM;
        }
        try {
            result = this.getInfoFromCloud(UriFactory.getVideoUri(param));
            saveData("video", result);
        } catch (Exception e) {}
        return result;
    }

    /**
     * Unconditional refresh of the "ctp" entry; a thrown fetch returns "" and leaves the cache as
     * it was.
     */
    public String updateCloudServerJsonStr() {
        String jsonStr = "";
        try {
            jsonStr = this.getInfoFromCloud(UriFactory.getCTPServerFullUri("ctp"));
            saveData("ctp", jsonStr);
        }
        catch (Exception e) {
        }

        return jsonStr;
    }

    public String updateTestServerJsonStr(String testType) {
        String jsonStr = "";
        try {
            jsonStr = this.getInfoFromCloud(UriFactory.getTestServerFullUri(testType));
            saveData(testType, jsonStr);
        }
        catch (Exception e) {
        }
        return jsonStr;
    }

    /**
     * Refreshes one model's device list. Returns false only when the request throws (e.g. a
     * timeout), so an offline device still returns true and saves "".
     */
    public boolean updateBasic(String deviceType) {
        boolean deviceFlag = true;
        try {
            String strDeviceList = this.getInfoFromCloud(UriFactory.getDeviceListFullUri(deviceType));
            saveData(deviceType, strDeviceList);
        }
        catch (Exception e) {
            deviceFlag = false;
        }
        return deviceFlag;
    }

    /**
     * Blocks in both modes. With isInNewThread the work runs on a new thread that is joined at
     * once, and an interrupt returns false without waiting further. Otherwise run() executes on
     * the caller's thread, where getInfoFromCloud offloads each request if this is the main
     * thread. Returns true when no request threw.
     */
    public boolean updateAll(String deviceType, boolean isInNewThread) {
        UpdateAllThread t = new UpdateAllThread(deviceType);
        if (isInNewThread == true) {
            t.start();
            try {
                t.join();
            }
            catch (InterruptedException e) {
                return false;
            }
        }
        else {
            t.run();
        }
        return !(t.isHasExeception());
    }

    /**
     * Runs the six requests in sequence and flags whether any threw; the caller reads the flag
     * only after join or a direct run, so it sees the final value.
     */
    class UpdateAllThread
        extends Thread
    {
        private boolean hasExeception = false;
        private String deviceType = "";

        UpdateAllThread(String deviceType) {
            this.deviceType = deviceType;
        }

        public boolean isHasExeception() {
            return hasExeception;
        }

        @Override
        public void run() {
            String deviceListJsonStr;
            String speedTestServerJsonStr;
            String ctpServerJsonStr;
            String licenseInfoJsonStr;
            String webJsonStr;
            String videoJsonStr;
            // Nothing is written unless all six requests succeed; the first exception skips the
            // rest and leaves every cached entry unchanged.
            try {
                deviceListJsonStr = getInfoFromCloud(UriFactory.getDeviceListFullUri(this.deviceType));
                speedTestServerJsonStr = getInfoFromCloud(UriFactory.getTestServerFullUri(SPEEDTESTSERVER));
                ctpServerJsonStr = getInfoFromCloud(UriFactory.getTestServerFullUri(CTPSERVER));
                // Uses the default-language parameters only, so updateAll refreshes just the
                // LICENSE_PARAM and LANGUAGE_PARAM variants.
                licenseInfoJsonStr = getInfoFromCloud(UriFactory.getLicenseInfoUri(LICENSE_PARAM));
                webJsonStr = getInfoFromCloud(UriFactory.getWebUri(LANGUAGE_PARAM));
                videoJsonStr = getInfoFromCloud(UriFactory.getVideoUri(LANGUAGE_PARAM));
            }
            catch (Exception e) {
                hasExeception = true;
                return;
            }
            // One editor and one commit save the six keys together; this goes through sp directly,
            // without the manager's lock or saveData's reopening of sp.
            SharedPreferences.Editor editor = CloudInfoObtainManager.this.sp.edit();
            editor.putString(this.deviceType, deviceListJsonStr);
            editor.putString(SPEEDTESTSERVER, speedTestServerJsonStr);
            editor.putString(CTPSERVER, ctpServerJsonStr);
            editor.putString(LICENSEINFOJSON, licenseInfoJsonStr);
            editor.putString(WEBJSON,webJsonStr);
            editor.putString(VIDEOJSON,videoJsonStr);
            editor.commit();
        }
    }

    public static class UriFactory {

        public static String getCTPServerFullUri(String ctpServerType) {
            return getInfoPrefixUri(CLOUDSERVER) + ctpServerType;
        }

        public static String getTestServerFullUri(String testServerType) {
            return getInfoPrefixUri(TESTSERVER) + testServerType;
        }

        /**
         * Only spaces are escaped: "Model X 1" becomes "Model%20X%201", and other characters are
         * appended as they are.
         */
        public static String getDeviceListFullUri(String strDeviceType) {
            String newDeviceType = strDeviceType;
            if (strDeviceType.contains(" ")) {
                newDeviceType = strDeviceType.replace(" ", "%20");
            }
            return getInfoPrefixUri(DEVICELIST) + newDeviceType;
        }

        public static String getLicenseInfoUri(int param) {
            return getInfoPrefixUri(LICENSEINFO) + param;
        }

        public static String getWebUri(String param) {
            return getInfoPrefixUri(WEBINFO) + param;
        }

        public static String getVideoUri(String param) {
            return getInfoPrefixUri(VIDEOINFO) + param;
        }
        /**
         * Reads the static prefix at call time, so URLs built after updateCTPServer use the new
         * host; an unknown selector yields "".
         */
        private static String getInfoPrefixUri(int getType) {
            String url = "";
            switch (getType) {
                case CLOUDSERVER:
                    url = testAndCtpServer_prefixURL;
                    break;
                case TESTSERVER:
                    url = testAndCtpServer_prefixURL;
                    break;
                case DEVICELIST:
                    url = deviceServer_prefixURL;
                    break;
                case LICENSEINFO:
                    url = licenseInfo_prefixURL;
                    break;
                case WEBINFO:
                    url = web_prefixURL;
                    break;
                case VIDEOINFO:
                    url = video_prefixURL;
                    break;
                }
            return url;
        }
    }

    /**
     * Inner (non-static) class, so instances are tied to a manager instance; all three fields are
     * copied as strings from one server-list array item.
     */
    public class ServerObject {
        public String id;
        public String name;
        public String value;
    }

    /**
     * Requires a status field whose value is not checked, then reads detail[serverType] only when
     * message equals the literal in the code. E.g. serverType "speedtest" with two array items
     * yields two objects. An empty string or another message gives an empty list, and a
     * JSONException part-way returns the objects added before it.
     */
    public List<ServerObject> getServerObjects(String jsonStr, String serverType) {
        List<ServerObject> serverObjects = new ArrayList<ServerObject>();
        boolean isEmpty = jsonStr.equals("");
        try {
            if (isEmpty == false) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                jsonObj.getInt("status");
                String message = jsonObj.getString("message");
                if (message.equals("成功")) {
                    JSONObject detail = jsonObj.getJSONObject("detail");
                    JSONArray jsonArray = detail.getJSONArray(serverType);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ServerObject so = new ServerObject();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        so.id = obj.getString("id");
                        so.name = obj.getString("name");
                        so.value = obj.getString("value");
                        serverObjects.add(so);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return serverObjects;
    }

    /**
     * Off the main thread the request runs directly; on the main thread, where Android forbids
     * network calls, the helper below runs it, and the caller still waits up to the HTTP timeouts.
     */
    public String getInfoFromCloud(final String uri) throws Exception {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return this.getInfoFromCloudBody(uri);
        }
        else {
            // On the main thread the request runs on a worker thread that is joined right away;
            // its failure is thrown here
            class MThread
                extends Thread {
                String temp = "";
                Exception failure;
                public String getTemp() {
                    return temp;
                }

                @Override
                public void run() {
                    try {
                        temp = getInfoFromCloudBody(uri);
                    }
                    catch (Exception e) {
                        failure = e;
                    }
                }
            }

            MThread t = new MThread();
            t.start();
            try {
                t.join();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (t.failure != null) {
                throw t.failure;
            }
            return t.getTemp();
        }
    }

    /**
     * Returns "" without a request unless mobile data or Wi-Fi reports CONNECTED, and returns ""
     * for any status other than 200. Connect and read timeouts are 3000 ms each, and their
     * exceptions propagate to callers. Response lines are joined with no separator, which suits
     * JSON bodies.
     */
    private String getInfoFromCloudBody(String uri) throws Exception {
        String str = "";
        String nwData = NetworkUtil.getDataState(mContext);
        String wifiData = NetworkUtil.getWifiState(mContext);
        if (nwData.equalsIgnoreCase("CONNECTED") || wifiData.equalsIgnoreCase("CONNECTED")) {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 3000);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            try {
                HttpGet httpGet = new HttpGet(uri);
                HttpResponse response = httpClient.execute(httpGet);
                if ( (response != null) && (response.getStatusLine().getStatusCode() == 200)) {
                    InputStream is = response.getEntity().getContent();
                    if (is != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        String currentLine = "";
                        while ( (currentLine = reader.readLine()) != null) {
                            str += currentLine;
                        }
                        reader.close();
                    }
                }
            }
            finally {
                // Each call builds its own client, so shutting its connection manager here
                // releases the connection whether the request succeeded or threw.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return str;
    }

}
