/*
 * Plays the uiautomator runner's side of a test against a fake screen. runCommand turns a JSON
 * event list into the jsonCommand text, prints it as the -e argument, and hands it to a new
 * OTSUIAutomatorTestEngine through a Bundle. run clears the result file and puts two views on the
 * screen. It then runs one command whose click target exists and one whose target does not, and
 * checks forceCloseApp against a real process. Last, it prints every record the runs wrote.
 */
package com.chinamobile.uiautomator;

import android.graphics.Rect;
import android.os.Bundle;

import com.android.uiautomator.core.UiDevice;
import com.chinamobile.uiautomator.engine.ServiceTestExecutor;
import com.chinamobile.uiautomator.engine.parse.ServiceTestJsonConverter;
import com.chinamobile.uiautomator.engine.parse.UnicodeConverter;
import com.chinamobile.uiautomator.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Does the uiautomator runner's part: a screen, the command MosMainActivity builds, the run. */
@RunWith(RobolectricTestRunner.class)
public class OTSUIAutomatorEngineExample {

    private static void runCommand(String json) throws Exception {
        // Encoded first and only then escaped to Unicode, so the Chinese texts inside the JSON
        // travel as escape sequences.
        String jsonCommand = UnicodeConverter.chineseToUnicode(ServiceTestJsonConverter.jsonCommandEncode(json));
        System.out.println("-e jsonCommand \"" + jsonCommand + "\"");
        OTSUIAutomatorTestEngine engine = new OTSUIAutomatorTestEngine();
        Bundle params = new Bundle();
        // Stored under the same name the printed -e argument uses.
        params.putString("jsonCommand", jsonCommand);
        engine.setParams(params);
        engine.testEngine();
    }

    @Test
    public void run() throws Exception {
        // Deleting the result file first means the records printed at the end come only from this
        // run.
        FileUtil.getResultFile().delete();
        UiDevice.getInstance().getScreen().add(new UiDevice.View("android.widget.Button", "接听", "", "", new Rect(0, 800, 300, 900), false));
        UiDevice.getInstance().getScreen().add(new UiDevice.View("android.widget.TextView", "通话中 00:01", "", "", new Rect(0, 100, 600, 200), false));

        // The first event's value equals the button's text on the screen; the second event's value
        // lists texts, each of them a start of the TextView's text.
        runCommand("{\"event\":[{\"name\":\"clickView\",\"value\":\"接听\",\"jumpfrom\":\"\",\"jumpto\":\"\"},"
                + "{\"name\":\"checkTextViewDelay\",\"value\":\"通话,通话中,3000\"}]}");
        // This click names a text that no view on the screen has, so the records show the engine's
        // outcome for a missing view.
        runCommand("{\"event\":[{\"name\":\"clickView\",\"value\":\"拒绝\"}]}");

        // exec -a gives the sleeping process a name of its own, and that name is what
        // forceCloseApp is given to find it.
        Process sleeper = new ProcessBuilder("bash", "-c", "exec -a otsExampleSleeper sleep 60").start();
        // The 300 ms pause lets bash start the renamed sleep before its liveness is printed.
        Thread.sleep(300);
        System.out.println("otsExampleSleeper alive before forceCloseApp: " + sleeper.isAlive());
        new ServiceTestExecutor().forceCloseApp("otsExampleSleeper");
        // waitFor blocks until the process ends; exitValue, read next, would throw while it was
        // still running.
        sleeper.waitFor();
        System.out.println("otsExampleSleeper alive after forceCloseApp: " + sleeper.isAlive() + ", exit " + sleeper.exitValue());

        System.out.println("records in " + FileUtil.getResultFile() + ":");
        // Read as UTF-8 so the Chinese texts in the records print as written.
        for (String line : Files.readAllLines(FileUtil.getResultFile().toPath(), StandardCharsets.UTF_8)) {
            System.out.println(line);
        }
    }
}
