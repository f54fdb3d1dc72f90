/*
 * Runs the MOS phone plug-in end to end under Robolectric, with MosHost playing both the host app
 * and the phone. Each test writes a parameter file and bundle, then calls setup4test and
 * executeTest and lets MosHost play the calls. It then checks the summary and detail CSV files,
 * the checkStatus2 lines and the report deltas, and ends with teardown4test. A second run in one
 * test builds a new MosHost, so the plug-in and its dialled list start empty.
 */
package com.chinamobile.ots.mosphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;

import com.chinamobile.ots.mosphone.util.JSONUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;



@RunWith(RobolectricTestRunner.class)
public class MosMainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MosHost host;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        host = new MosHost(RuntimeEnvironment.getApplication(), tmp.getRoot());
    }

    /**
     * Joins the lines with newlines so that one contains() call can search across all status lines
     * at once.
     */
    private static String joined(List<String> lines) {
        return String.join("\n", new ArrayList<String>(lines));
    }

    @Test
    public void dialTestCallsTheConfiguredNumberEachRunAndReports() throws Exception {
        // Dial type 0, target type 0 with number 10010, no recording, two runs and Chinese texts;
        // a readable parameter file makes setup4test answer "success".
        assertEquals("success", host.plugin.setup4test(host.app, host.bundle(host.params("0", "0", "10010", "0", 2), "zh")));
        // the dial run tracks the off-hook numbers
        assertTrue(shadowOf(host.app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof MosMainActivity.BroadcastReceiverMgr));
        host.plugin.executeTest();
        // Each call is held 2500 ms from off-hook, and the callee answers after 1000 ms, so about
        // 1500 ms are talked and the call log stores 1 whole second.
        host.playDialled(2500);
        assertEquals(List.of("10010", "10010"), host.dialled);
        List<String> summary = host.lines("mos-20261217.csv");
        assertTrue(summary.get(0).startsWith("开始时间,测试类型,网络,号码,音频样本ID,通话时长(s),目标号码类型"));
        assertEquals(2, summary.stream().filter(l -> l.endsWith("|summaryContent")).count());
        // The network column reads 4G(LTE) even though the host switches to TD_SCDMA while each
        // call is up.
        assertTrue(summary.get(1).contains(",0,4G(LTE),10010,sample3,"));
        // from the call log: call length 1 s, setup time (off-hook span less the call length), connected
        for (String row : summary.subList(1, 3)) {
            String[] c = row.split(",");
            assertTrue(row, c[5].equals("1") && Long.parseLong(c[7]) >= 1000 && c[11].equals("是"));
        }
        String status = joined(host.plugin.checkStatus2());
        assertTrue(status.contains("正在呼叫 10010") && status.contains("|progress") && status.contains("电话已挂断"));
        assertTrue(status.contains("|result") && status.contains("count=2,successCount=2,successRate=100%") && status.contains("|kpi"));
        List<String> detail = host.lines("mos-detail-20261217.csv");
        // Progress lines appear in checkStatus2 but not in the detail file.
        assertFalse(joined(detail).contains("|progress"));
        // report deltas: all lines first, then only what came since
        List<String> first = host.plugin.obtainDetailReportInfo();
        // The first call returns every non-empty line of the detail file; the second returns
        // nothing because nothing new was written in between.
        assertEquals(detail.stream().filter(l -> !l.isEmpty()).count(), first.size());
        assertTrue(host.plugin.obtainDetailReportInfo().isEmpty());
        assertEquals(4, host.plugin.obtainSummaryReportInfo().size());
        host.plugin.teardown4test();
    }

    @Test
    public void dialTestTakesTheNumberFromTheBundleOrTheOperator() throws Exception {
        // Target type 2 with an empty target number dials the bundle's targetPhoneNum,
        // 13900000002.
        host.plugin.setup4test(host.app, host.bundle(host.params("0", "2", "", "0", 1), "en"));
        host.plugin.executeTest();
        host.playDialled(1200);
        host.plugin.teardown4test();
        // The operator file is written only after the first run. Target type 3 reads it, and the
        // trailing newline must not reach the dialled number.
        File operator = new File(Environment.getExternalStorageDirectory(), "ots/operatorPhoneNum.txt");
        operator.getParentFile().mkdirs();
        Files.write(operator.toPath(), "10658000\n".getBytes(StandardCharsets.UTF_8));
        // The new host shares the app and folder but has its own plug-in and empty dialled list,
        // so host.dialled keeps only the first run's number.
        MosHost second = new MosHost(host.app, host.dir);
        second.plugin.setup4test(host.app, second.bundle(second.params("0", "3", "", "0", 1), "en"));
        second.plugin.executeTest();
        second.playDialled(1200);
        assertEquals(List.of("13900000002"), host.dialled);
        assertEquals(List.of("10658000"), second.dialled);
        assertTrue(joined(second.plugin.checkStatus2()).contains("Called number: 10658000"));
        second.plugin.teardown4test();
        // no number in the bundle: the default
        MosHost third = new MosHost(host.app, host.dir);
        Bundle noNumber = third.bundle(third.params("0", "2", "", "0", 1), "en");
        // With targetPhoneNum removed, target type 2 dials 10086 instead.
        noNumber.remove("targetPhoneNum");
        third.plugin.setup4test(host.app, noNumber);
        third.plugin.executeTest();
        third.playDialled(1200);
        assertEquals(List.of("10086"), third.dialled);
        third.plugin.teardown4test();
    }

    @Test
    public void answerTestAnswersOneCallAndStopsItself() throws Exception {
        host.plugin.setup4test(host.app, host.bundle(host.params("1", "0", "", "0", 1), "zh"));
        host.plugin.executeTest();
        // Rings after 300 ms, goes off-hook 300 ms later, holds for 1500 ms and hangs up, then
        // waits up to 30 s for the plug-in to finish on its own.
        host.playIncoming("13700000003", 1500);
        String status = joined(host.plugin.checkStatus2());
        assertTrue(status.contains("来电监听中") && status.contains("电话振铃中") && status.contains("已接听"));
        assertTrue(status.contains("inComingNumber=13700000003") && status.contains("|kpi"));
        List<String> summary = host.lines("mos-20261217.csv");
        assertTrue(summary.get(1).contains(",1,") && summary.get(1).endsWith("|summaryContent"));
        host.plugin.teardown4test();
    }

    @Test
    public void recordingFindsTheSpeechStartOrReportsSilence() throws Exception {
        // At 32 bytes per millisecond, 500 ms of silence is 16000 bytes before the tone starts.
        MosHost.feed(500);
        host.plugin.setup4test(host.app, host.bundle(host.params("0", "0", "10010", "1", 1), "zh"));
        host.plugin.executeTest();
        host.playDialled(2500);
        List<String> summary = host.lines("mos-20261217.csv");
        String row = summary.stream().filter(l -> l.endsWith("|summaryContent")).findFirst().get();
        // Column 8 is the wait before speech is detected; 500 ms of silence should give between
        // 450 and 600 ms.
        int wait = Integer.parseInt(row.split(",")[8]);
        assertTrue("wait " + wait, wait >= 450 && wait <= 600);
        // A WAV file holding only its 44-byte header would contain no samples.
        assertTrue(new File(host.dir, "log/voicemedia/item7_sample3_20261217_1.wav").length() > 44);
        host.plugin.teardown4test();

        // Long.MAX_VALUE / 64 keeps silenceMs * 32 at Long.MAX_VALUE / 2, so the comparison never
        // overflows and the tone never starts.
        MosHost.feed(Long.MAX_VALUE / 64);
        MosHost silent = new MosHost(host.app, tmp.newFolder());
        silent.plugin.setup4test(host.app, silent.bundle(silent.params("0", "0", "10010", "1", 1), "zh"));
        silent.plugin.executeTest();
        silent.playDialled(2500);
        String silentRow = silent.lines("mos-20261217.csv").stream().filter(l -> l.endsWith("|summaryContent")).findFirst().get();
        // A silent recording leaves column 8 without a positive wait.
        assertFalse(silentRow.split(",")[8].matches("[1-9].*"));
        assertTrue(joined(silent.plugin.checkStatus2()).contains("未检测到语音"));
        silent.plugin.teardown4test();
    }

    @Test
    public void parameterFileWithoutATypeKeepsItsLaterKeys() throws Exception {
        // Only dailtype sits inside taskItemPara; the keys that come after that block must still
        // be read.
        JSONUtil json = new JSONUtil("{\"taskItemPara\":{\"dailtype\":\"0\"},\"taskitemid\":\"item7\",\"paircode\":\"pair-42\"}",
                host.app, "", "");
        assertEquals("item7", json.getTaskItemID());
        assertEquals("pair-42", json.getStatusCode());
    }

    @Test
    public void setupWithoutParameterFileFailsAndStopTaskEndsARun() throws Exception {
        assertEquals("fail", host.plugin.setup4test(host.app, host.bundle(new File(host.dir, "none.json"), "zh")));
        host.plugin.teardown4test();
        MosHost running = new MosHost(host.app, host.dir);
        Bundle noDetail = running.bundle(running.params("0", "0", "10010", "0", 5), "zh");
        noDetail.remove("taskItemOutputDetailReportPath");
        assertEquals("success", running.plugin.setup4test(host.app, noDetail));
        running.plugin.executeTest();
        // Five runs are requested, but stopTask ends the test; a second call must not throw, and
        // the plug-in reports finished within 1.5 s.
        running.plugin.stopTask();
        running.plugin.stopTask();
        Thread.sleep(1500);
        assertTrue(running.plugin.isTestFinish());
        running.plugin.teardown4test();
    }
}
