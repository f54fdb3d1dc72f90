/*
 * Drives the MOS phone plug-in through one whole test as a host app would, under Robolectric. It
 * grants the permissions and has MosHost write a parameter file into a fresh temp folder. It
 * optionally feeds the recorder, then calls setup4test with the bundle and executeTest, and plays
 * either an incoming or a dialled call depending on mos.dailtype. Afterwards it prints the dialled
 * record, the status lines, both reports and every CSV file left in the temp folder, and calls
 * teardown4test only after all of them have been read.
 */
package com.chinamobile.ots.mosphone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The host app's part: a parameter file, the bundle, setup4test, executeTest, the reports,
 * teardown4test; and the phone's part through Robolectric's shadows. Run with
 * -Dmos.dailtype=0|1, -Dmos.targettype=0|2|3, -Dmos.recording=0|1 (defaults 0, 0, 0).
 */
@RunWith(RobolectricTestRunner.class)
public class MosMainActivityExample {

    @Test
    public void run() throws Exception {
        // Permissions are granted on the shadow application before the host or the plug-in is
        // created, so both see them from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        // A new temp folder per run keeps earlier runs' CSV files out of the listing at the end.
        File dir = Files.createTempDirectory("mos").toFile();
        MosHost host = new MosHost(RuntimeEnvironment.getApplication(), dir);
        // Kept in a variable because it chooses between the incoming and the dialled call further
        // down.
        String dailtype = System.getProperty("mos.dailtype", "0");
        File params = host.params(dailtype, System.getProperty("mos.targettype", "0"), "10010",
                System.getProperty("mos.recording", "0"), 2);
        // Read again with the same default "0"; only "1" feeds the recorder, and that is done
        // before setup4test and executeTest run.
        if (System.getProperty("mos.recording", "0").equals("1")) {
            MosHost.feed(800); // the recorder hears 800 ms of silence, then speech
        }
        System.out.println("setup4test: " + host.plugin.setup4test(host.app, host.bundle(params, "zh")));
        host.plugin.executeTest();
        // Type "1" is played as an incoming call; any other value, the default "0" included, plays
        // a dialled call.
        if (dailtype.equals("1")) {
            host.playIncoming("13700000003", 1500);
        } else {
            host.playDialled(2500);
        }
        System.out.println("dialled: " + host.dialled);
        System.out.println("== checkStatus2");
        // The status list is copied before printing, so the loop does not iterate the plug-in's
        // own list.
        for (String line : new ArrayList<String>(host.plugin.checkStatus2())) System.out.println(line);
        // Called twice in one expression; printing both sizes shows whether a second read returns
        // the same lines again.
        System.out.println("== obtainDetailReportInfo: " + host.plugin.obtainDetailReportInfo().size() + " lines, then "
                + host.plugin.obtainDetailReportInfo().size());
        System.out.println("== obtainSummaryReportInfo");
        for (String line : host.plugin.obtainSummaryReportInfo()) System.out.println(line);
        // Only files ending in .csv are printed, and listFiles gives the folder's entries in no
        // fixed order.
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".csv")) {
                System.out.println("== " + f);
                for (String line : Files.readAllLines(f.toPath())) System.out.println(line);
            }
        }
        host.plugin.teardown4test();
    }
}
