package com.chinamobile.ots.mosphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.CallLogProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host app's part (parameter file, bundle) and the phone's part (call states and their broadcasts,
 * the network type and the call log).
 */
public class MosHost {
    /** The callee picks up this long after off-hook. */
    static final long RING_MS = 1000;

    public final Application app;
    public final File dir;
    public final List<String> dialled = new ArrayList<String>();
    public final MosMainActivity plugin = new MosMainActivity();

    public MosHost(Application app, File dir) {
        this.app = app;
        this.dir = dir;
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        network(TelephonyManager.NETWORK_TYPE_LTE);
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
    }

    void network(int type) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(type);
    }

    /** The task parameter file: dailtype, targetphonetype, the target, recording and exectimes; the timers at 0 or 1 s, the call log read up to 3 times. */
    public File params(String dailtype, String targetphonetype, String target, String recording, int exectimes) throws Exception {
        String json = "{\"taskitemid\":\"item7\",\"taskitemname\":\"mos\",\"paircode\":\"pair-42\",\"taskItemPara\":{"
                + "\"dailtype\":\"" + dailtype + "\",\"targetphonetype\":\"" + targetphonetype + "\",\"targetphonenum\":\"" + target
                + "\",\"audio_recording\":\"" + recording + "\",\"recordtype\":\"0\",\"callertimeout\":\"1\",\"tasktimeout\":\"5\","
                + "\"taskinterval\":\"0\",\"exectimes\":\"" + exectimes + "\",\"autoanswertimer\":\"0\",\"waittimer_beforecall\":\"0\","
                + "\"waittimer_aftercall\":\"1\",\"audiosampleid\":\"sample3\",\"dialrecorddelay\":\"0\",\"calllogdelay\":\"3\"}}";
        File f = new File(dir, "param.json");
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    public Bundle bundle(File params, String language) {
        Bundle b = new Bundle();
        b.putString("taskItemParamPath", params.getPath());
        b.putString("taskItemOutputPath", new File(dir, "mos-20261217.csv").getPath());
        b.putString("taskItemOutputDetailReportPath", new File(dir, "mos-detail-20261217.csv").getPath());
        b.putString("taskItemTempPath", dir.getPath());
        b.putString("taskItemLogPath", new File(dir, "log").getPath());
        b.putString("OTSLanguageCode", language);
        b.putString("localPhoneNum", "13800000001");
        b.putString("targetPhoneNum", "13900000002");
        b.putString("taskItemChildFileName", "mos_item7");
        b.putString("cid", "");
        return b;
    }

    public void state(int state, String number) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the phone for a dial test: goes off-hook a little after each call the plug-in starts, falls
     * back to 3G for the call, hangs up after callMs (the callee answers after RING_MS), returns to LTE
     * shortly after and writes the call log row with the whole seconds talked.
     */
    public void playDialled(long callMs) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!plugin.isTestFinish() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent call = shadowOf(app).getNextStartedActivity();
            if (call != null && Intent.ACTION_CALL.equals(call.getAction())) {
                String number = call.getData().getSchemeSpecificPart();
                dialled.add(number);
                Thread.sleep(300);
                network(TelephonyManager.NETWORK_TYPE_TD_SCDMA);
                long offhook = System.currentTimeMillis();
                state(TelephonyManager.CALL_STATE_OFFHOOK, null);
                Thread.sleep(callMs);
                long talked = System.currentTimeMillis() - offhook - RING_MS;
                new Thread(() -> {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                    network(TelephonyManager.NETWORK_TYPE_LTE);
                }).start();
                state(TelephonyManager.CALL_STATE_IDLE, null);
                ContentValues row = new ContentValues();
                row.put(CallLog.Calls.NUMBER, number);
                row.put(CallLog.Calls.DATE, offhook);
                row.put(CallLog.Calls.DURATION, Math.max(0, talked / 1000));
                row.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
                app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
            }
            Thread.sleep(50);
        }
    }

    /** Plays the phone for an answer test: one call from number, answered, held for callMs. */
    public void playIncoming(String number, long callMs) throws Exception {
        Thread.sleep(300);
        state(TelephonyManager.CALL_STATE_RINGING, number);
        Thread.sleep(300);
        state(TelephonyManager.CALL_STATE_OFFHOOK, number);
        Thread.sleep(callMs);
        state(TelephonyManager.CALL_STATE_IDLE, null);
        long end = System.currentTimeMillis() + 30_000;
        while (!plugin.isTestFinish() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public List<String> lines(String name) throws Exception {
        return Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Feeds each recording silenceMs of silence, then a loud tone, paced like a real microphone; a
     * pause of over a second between reads starts a new recording.
     */
    public static void feed(final long silenceMs) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long offset = 0;
            long lastRead = 0;

            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                if (System.currentTimeMillis() - lastRead > 1000) {
                    offset = 0;
                }
                lastRead = System.currentTimeMillis();
                try {
                    Thread.sleep(len / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = off; i + 1 < off + len; i += 2, offset += 2) {
                    short s = offset < silenceMs * 32 ? 0 : (short) (8000 * Math.sin(offset / 2 * 0.3));
                    buf[i] = (byte) s;
                    buf[i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
    }
}
