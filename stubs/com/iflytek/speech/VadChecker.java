// Stand-in for the speech SDK's voice activity detector: a small energy-based detector on
// 16-bit little-endian mono samples, in frames of 10 ms.
package com.iflytek.speech;

import android.content.Context;
import android.content.Intent;

public class VadChecker implements ISpeechModule {
    private static final int FRAME_BYTES = 320; // 10 ms at 16 kHz, 16 bit
    private static final double SPEECH_RMS = 500;

    public VadChecker(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(this, 0);
        }
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /** errorCode 0, and the byte offsets of the first and the end of the last frame loud enough for speech (0 without speech). */
    public Intent check(byte[] pcm) {
        int start = -1, end = 0;
        for (int off = 0; off + FRAME_BYTES <= pcm.length; off += FRAME_BYTES) {
            double sum = 0;
            for (int i = off; i < off + FRAME_BYTES; i += 2) {
                short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (double) s * s;
            }
            if (Math.sqrt(sum / (FRAME_BYTES / 2)) >= SPEECH_RMS) {
                if (start < 0) start = off;
                end = off + FRAME_BYTES;
            }
        }
        Intent result = new Intent();
        result.putExtra("errorCode", 0);
        result.putExtra("speechStart", Math.max(start, 0));
        result.putExtra("speechEnd", end);
        return result;
    }

    public void destory() {
    }
}
