/*
 * Exercises CloudInfoObtainManager the way an app does on its main thread, against a CtpServer
 * listening on a local port. The manager is pointed at that server first, so every later fetch
 * goes there. The CTP JSON fetched first is then reused as the input to getServerObjects. After
 * the fetches and both forms of updateAll, the server is stopped to show what a fetch returns
 * without it. Then clear and releaseResource are called in that order, each followed by a read to
 * show what remains.
 */
package com.chinamobile.ots.mosphone.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctpserver.CtpServer;

/** An app's calls on the main thread, against the CTP server stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public class CloudInfoObtainManagerExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 is passed, and the port actually used is read back with getPort.
        CtpServer server = new CtpServer(0);
        CloudInfoObtainManager m = CloudInfoObtainManager.getInstance(app);
        // Set before any fetch, since the server's port is only known once it is running.
        m.updateCTPServer("127.0.0.1", String.valueOf(server.getPort()));

        // The returned string is kept and parsed again below under the key "ctp".
        String ctp = m.getCloudServerJsonStr(true);
        System.out.println("getCloudServerJsonStr: " + ctp);
        System.out.println("getTestServerJsonStr(speedtest): " + m.getTestServerJsonStr(CloudInfoObtainManager.SPEEDTESTSERVER, true));
        System.out.println("getTestServerJsonStr(ftp): " + m.getTestServerJsonStr(CloudInfoObtainManager.FTPSERVER, true));
        for (CloudInfoObtainManager.ServerObject so : m.getServerObjects(ctp, "ctp")) {
            System.out.println("getServerObjects: id=" + so.id + " name=" + so.name + " value=" + so.value);
        }
        System.out.println("updateBasic(HTC M8t): " + m.updateBasic("HTC M8t"));
        System.out.println("getDeviceListJsonStr(HTC M8t): " + m.getDeviceListJsonStr("HTC M8t"));
        System.out.println("getLicenseJsonStr(zh): " + m.getLicenseJsonStr("zh"));
        System.out.println("getLicenseJsonStr(en): " + m.getLicenseJsonStr("en"));
        System.out.println("getWebJsonStr(zh): " + m.getWebJsonStr("zh"));
        System.out.println("getWebJsonStr(en): " + m.getWebJsonStr("en"));
        System.out.println("getVideoJsonStr(zh): " + m.getVideoJsonStr("zh"));
        System.out.println("getVideoJsonStr(en): " + m.getVideoJsonStr("en"));
        // Called once with true and once with false; the printed labels say the true form runs in
        // a thread.
        System.out.println("updateAll(in a thread): " + m.updateAll("HTC M8t", true));
        System.out.println("updateAll: " + m.updateAll("HTC M8t", false));
        server.stop();
        // Fetched after stop, so any text printed here comes from what the manager kept, not from
        // the server.
        System.out.println("server stopped; getCloudServerJsonStr from the cache: " + m.getCloudServerJsonStr(true));
        m.clear();
        // Here false is passed, and the quotes around the value make an empty result visible.
        System.out.println("after clear: getCloudServerJsonStr(false)='" + m.getCloudServerJsonStr(false) + "'");
        m.releaseResource();
        System.out.println("after releaseResource: getDeviceListJsonStr='" + m.getDeviceListJsonStr("HTC M8t") + "'");
    }
}
