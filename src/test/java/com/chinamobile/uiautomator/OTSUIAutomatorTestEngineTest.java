/*
 * Runs the UI automation engine and ServiceTestExecutor against the screen list of UiDevice, where
 * each test adds the views it needs. Every step appends one row to the FileUtil result file,
 * ending in ",1" on success or ",0" on failure. Tests read those rows back to check encoded JSON
 * commands, delay checks, timed waits, dragging an app label aside and killing a process by name.
 */
package com.chinamobile.uiautomator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Bundle;

import com.android.uiautomator.core.UiDevice;
import com.chinamobile.uiautomator.engine.ServiceTestExecutor;
import com.chinamobile.uiautomator.engine.parse.ServiceTestJsonConverter;
import com.chinamobile.uiautomator.engine.parse.UnicodeConverter;
import com.chinamobile.uiautomator.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OTSUIAutomatorTestEngineTest {

    @Before
    public void setUp() {
        // Clears the screen and deletes the result file, so records() sees only rows written by
        // the current test.
        UiDevice.getInstance().getScreen().clear();
        FileUtil.getResultFile().delete();
    }

    private static void show(String className, String text) {
        UiDevice.getInstance().getScreen().add(new UiDevice.View(className, text, "", "", new Rect(0, 0, 100, 50), false));
    }

    private static List<String> records() throws Exception {
        return Files.readAllLines(FileUtil.getResultFile().toPath(), StandardCharsets.UTF_8);
    }

    private static String encode(String json) {
        // Encodes in two steps: jsonCommandEncode first, then chineseToUnicode; decoding applies
        // the inverses in reverse order.
        return UnicodeConverter.chineseToUnicode(ServiceTestJsonConverter.jsonCommandEncode(json));
    }

    private static void run(String json) throws Exception {
        OTSUIAutomatorTestEngine engine = new OTSUIAutomatorTestEngine();
        Bundle params = new Bundle();
        params.putString("jsonCommand", encode(json));
        engine.setParams(params);
        engine.testEngine();
    }

    @Test
    public void commandRunsItsEventsAndRecordsEachStep() throws Exception {
        show("android.widget.Button", "接听");
        show("android.widget.TextView", "通话中");
        // The first click finds its button and the delay check finds its text, but no view carries
        // the last click's text, so only the third row ends in ",0".
        run("{\"event\":[{\"name\":\"clickView\",\"value\":\"接听\",\"jumpfrom\":\"\",\"jumpto\":\"\"},"
                + "{\"name\":\"checkTextViewDelay\",\"value\":\"通话,通话中,1000\"},"
                + "{\"name\":\"clickView\",\"value\":\"挂断\"}]}");
        List<String> records = records();
        assertEquals(3, records.size());
        assertTrue(records.get(0).contains("点击接听,clickComponentByText,") && records.get(0).endsWith(",1"));
        assertTrue(records.get(1).contains("checkTextViewDelay") && records.get(1).endsWith(",1"));
        assertTrue(records.get(2).contains("点击挂断") && records.get(2).endsWith(",0"));
    }

    @Test
    public void encodedCommandSurvivesTheRoundTripAndStaysAsciiWithoutQuotes() {
        String json = "{\"event\":[{\"name\":\"clickView\",\"value\":\"接 听 100%\"}]}";
        String encoded = encode(json);
        // The encoded command has to be pure ASCII with no quotes or spaces, even for Chinese
        // text, spaces and a percent sign.
        assertFalse(encoded.contains("\"") || encoded.contains(" ") || !encoded.matches("\\p{ASCII}*"));
        assertEquals(json, ServiceTestJsonConverter.jsonCommandDecode(UnicodeConverter.unicodeToChinese(encoded)));
    }

    @Test
    public void delayCheckGivesTheEventStateItRecords() throws Exception {
        ServiceTestExecutor executor = new ServiceTestExecutor();
        show("android.widget.Button", "发送");
        assertTrue(executor.clickButtonByText("发送"));
        // The expected text is not on screen yet, so row 1 fails.
        assertFalse(executor.checkTextViewDelay("回复", "已读", 50));
        // the previous step failed: nothing is measured
        show("android.widget.TextView", "已读");
        // Row 2 also fails although the text is now shown, because the step before it failed; the
        // click that follows lets row 4 succeed.
        assertFalse(executor.checkTextViewDelay("回复", "已读", 50));
        assertTrue(executor.clickButtonByText("发送"));
        assertTrue(executor.checkTextViewDelay("回复", "已读", 50));
        List<String> records = records();
        assertTrue(records.get(1).endsWith(",0") && records.get(2).endsWith(",0") && records.get(4).endsWith(",1"));
    }

    @Test
    public void waitsEndAtTheirLimitAsFailures() throws Exception {
        ServiceTestExecutor executor = new ServiceTestExecutor();
        show("android.widget.Button", "发送");
        show("android.widget.TextView", "草稿 1");
        show("android.widget.Button", "删除");
        // the text stays on screen for the 12 s that the delete waits
        assertFalse(executor.longClickTextViewDelete("草稿"));
        assertTrue(executor.clickButtonByText("发送"));
        // neither the page title nor a reload prompt shows
        assertFalse(executor.checkProgressBarState("页面", 200));
        assertTrue(executor.clickButtonByText("发送"));
        // no upload bar shows
        assertFalse(executor.checkVideoDelay(200));
        List<String> records = records();
        assertTrue(records.get(0).endsWith(",0") && records.get(2).endsWith(",0") && records.get(4).endsWith(",0"));
        assertEquals(5, records.size());
    }

    @Test
    public void closingAnAppDragsItsLabelSideways() throws Exception {
        // A full-screen list view with its last flag set, then the label at x 100 to 300 that the
        // close has to drag.
        UiDevice.getInstance().getScreen().add(new UiDevice.View("android.widget.ListView", "", "", "", new Rect(0, 0, 720, 1280), true));
        UiDevice.getInstance().getScreen().add(new UiDevice.View("android.widget.TextView", "浏览器", "", "", new Rect(100, 500, 300, 560), false));
        new ServiceTestExecutor().findAndCloseApp("浏览器");
        // The label ends 400 px to the right at x 500 to 700, with its vertical span unchanged.
        assertEquals(new Rect(500, 500, 700, 560), UiDevice.getInstance().getScreen().get(1).bounds);
        assertTrue(records().get(0).contains(",findAndCloseApp,") && records().get(0).endsWith(",1"));
    }

    @Test
    public void stepOnAMissingViewFails() throws Exception {
        ServiceTestExecutor executor = new ServiceTestExecutor();
        assertFalse(executor.setTextInEditText(0, "abc"));
        // With no edit field on screen, the row records the step with index 0 and a failing 0.
        assertTrue(records().get(0).endsWith(",setTextInEditText,0,0"));
    }

    @Test
    public void forceCloseAppKillsTheNamedProcess() throws Exception {
        // exec -a gives the sleep process the name otsEngineSleeper, which forceCloseApp looks up.
        Process p = new ProcessBuilder("bash", "-c", "exec -a otsEngineSleeper sleep 60").start();
        Thread.sleep(300);
        new ServiceTestExecutor().forceCloseApp("otsEngineSleeper");
        assertTrue(p.waitFor(10, TimeUnit.SECONDS));
        // 137 is 128 plus signal 9, the exit value of a process killed with SIGKILL.
        assertEquals(137, p.exitValue());
    }
}
