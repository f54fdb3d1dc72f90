package com.evrerel.monitorlibrary.util;

import android.content.Context;

/**
 * The listener for SV-LTE models outside GetMobileSignal's list; Android reports their LTE and
 * GSM signals through the same callbacks, so it reads them the same way.
 */
public class GetCoolpadLteSignal extends GetMobileSignal {
    public GetCoolpadLteSignal(Context context, SignalInterface signalInterface) {
        super(context, signalInterface);
    }
}
