/*
 * Checks CloudInfoObtainManager against a local CtpServer. Lists are fetched and cached, kept when
 * an update fails, chosen by language, parsed into server objects only when the success message is
 * present, and emptied by clear. The last test chains two MOS plug-in runs through the server: an
 * answering run registers its local number, and a dial run with target type 1 then calls that
 * number. A pair code the server does not know leads to no call.
 */
package com.chinamobile.ots.mosphone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import com.chinamobile.ots.mosphone.MosHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ctpserver.CtpServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudInfoObtainManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private CtpServer server;
    private CloudInfoObtainManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, which is read back through getPort.
        server = new CtpServer(0);
        // Every test gets the manager again and points it at its own server, so no test depends on
        // another test's port.
        manager = CloudInfoObtainManager.getInstance(app);
        manager.updateCTPServer("127.0.0.1", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        server.stop();
        manager.releaseResource();
    }

    @Test
    public void serverListIsFetchedOnceAndThenComesFromTheCache() {
        String json = manager.getCloudServerJsonStr(true);
        List<CloudInfoObtainManager.ServerObject> servers = manager.getServerObjects(json, "ctp");
        assertEquals(1, servers.size());
        assertEquals("CTP main", servers.get(0).name);
        // The speedtest list holds two servers, fetched by name through the same parser.
        assertEquals(2, manager.getServerObjects(manager.getTestServerJsonStr("speedtest", true), "speedtest").size());
        server.stop();
        // a failed update keeps what was cached
        manager.updateCloudServerJsonStr();
        // Once the server is stopped the update fails, and the cached JSON comes back unchanged.
        assertEquals(json, manager.getCloudServerJsonStr(true));
    }

    @Test
    public void deviceListOfAModelWithASpace() {
        // The model name contains a space and must still reach the server intact and match the
        // returned device name.
        assertTrue(manager.updateBasic("HTC M8t"));
        assertEquals("HTC M8t", manager.getServerObjects(manager.getDeviceListJsonStr("HTC M8t"), "device").get(0).name);
    }

    @Test
    public void listsFollowTheLanguage() {
        assertTrue(manager.getWebJsonStr("en").contains("Portal home"));
        assertTrue(manager.getWebJsonStr("zh").contains("门户首页"));
        assertTrue(manager.getVideoJsonStr("en").contains("Test video"));
        assertTrue(manager.getLicenseJsonStr("zh").contains("测试机构"));
    }

    @Test
    public void updateAllStoresEveryList() throws Exception {
        assertTrue(manager.updateAll("HTC M8t", false));
        server.stop();
        // With the server gone, updateAll reports false, but the lists stored by the earlier
        // successful call stay readable.
        assertFalse(manager.updateAll("HTC M8t", true));
        assertTrue(manager.getTestServerJsonStr("speedtest", false).contains("Speed test A"));
        assertTrue(manager.getDeviceListJsonStr("HTC M8t").contains("svlte"));
        manager.clear();
        assertEquals("", manager.getTestServerJsonStr("speedtest", false));
    }

    @Test
    public void serverObjectsNeedTheSuccessMessage() {
        assertTrue(manager.getServerObjects("", "ctp").isEmpty());
        // Empty input gives an empty list, and so does a status-1 reply whose message is not the
        // success text, even though it has a ctp key.
        assertTrue(manager.getServerObjects("{\"status\":1,\"message\":\"无此数据\",\"detail\":{\"ctp\":[]}}", "ctp").isEmpty());
    }

    @Test
    public void dialTestCallsTheNumberThatTheAnsweringPhoneRegistered() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String address = "127.0.0.1:" + server.getPort();
        MosHost answering = new MosHost(app, tmp.newFolder());
        android.os.Bundle b = answering.bundle(answering.params("1", "0", "", "0", 1), "zh");
        b.putString("OTSCloudServerIP", address);
        b.putString("localPhoneNum", "13600000009");
        answering.plugin.setup4test(app, b);
        answering.plugin.executeTest();
        // Gives the answering run a second to register 13600000009 under its pair code before it
        // is stopped.
        Thread.sleep(1000);
        answering.plugin.stopTask();
        answering.plugin.teardown4test();

        MosHost dialling = new MosHost(app, tmp.newFolder());
        android.os.Bundle d = dialling.bundle(dialling.params("0", "1", "", "0", 1), "zh");
        d.putString("OTSCloudServerIP", address);
        dialling.plugin.setup4test(app, d);
        dialling.plugin.executeTest();
        dialling.playDialled(1200);
        assertEquals(List.of("13600000009"), dialling.dialled);
        dialling.plugin.teardown4test();

        MosHost alone = new MosHost(app, tmp.newFolder());
        java.io.File params = alone.params("0", "1", "", "0", 1);
        // Rewrites the pair code in the parameter file so the server has no registered number for
        // this run.
        java.nio.file.Files.write(params.toPath(), new String(java.nio.file.Files.readAllBytes(params.toPath()),
                java.nio.charset.StandardCharsets.UTF_8).replace("pair-42", "pair-none").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        android.os.Bundle n = alone.bundle(params, "zh");
        n.putString("OTSCloudServerIP", address);
        alone.plugin.setup4test(app, n);
        alone.plugin.executeTest();
        alone.playDialled(1200);
        assertTrue(alone.dialled.isEmpty());
        // Without a synced number nothing is dialled, and the status shows the sync-failure text.
        assertTrue(String.join("\n", new ArrayList<String>(alone.plugin.checkStatus2())).contains("同步被叫号码失败"));
        alone.plugin.teardown4test();
    }
}
