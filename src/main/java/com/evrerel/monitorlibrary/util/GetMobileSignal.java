/*
 * Registers a PhoneStateListener for signal-strength and cell-info changes when constructed and
 * turns each callback into strings for a SignalInterface. Strengths go through reportSignal and
 * registered cells through reportCells. The constructor also reports the current strength once.
 * removeListener ends both subscriptions.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Listens to the phone's signal strength and serving cell and reports them to a SignalInterface:
 * LTE through getSignal, GSM through getGsmSignal and, on a phone with no LTE, getSignal too.
 */
public class GetMobileSignal {
    private final TelephonyManager telephonyManager;
    private final SignalInterface signalInterface;

    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            reportSignal(signalStrength);
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            reportCells(cellInfo);
        }
    };

    public GetMobileSignal(Context context, SignalInterface signalInterface) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.signalInterface = signalInterface;
        // Both fields are assigned before listen, because the listener's callbacks read them and
        // may arrive once it is registered.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO);
        // the current strength, until the first change
        reportSignal(telephonyManager.getSignalStrength());
    }

    /**
     * Walks every cell strength in the snapshot. Each LTE entry reports RSRP and RSRQ through
     * getSignal. Each GSM entry sets isGsm and reports its dBm through getGsmSignal. Other kinds
     * only supply a dBm fallback. For example, a lone GSM entry at -85 gives getGsmSignal("-85")
     * and then getSignal("-85").
     */
    void reportSignal(SignalStrength signalStrength) {
        if (signalStrength == null) {
            return;
        }
        boolean hasLte = false;
        String gsm = null;
        for (CellSignalStrength s : signalStrength.getCellSignalStrengths()) {
            if (s instanceof CellSignalStrengthLte) {
                CellSignalStrengthLte lte = (CellSignalStrengthLte) s;
                signalInterface.getSignal(lte.getRsrp() + " RSRQ " + lte.getRsrq());
                hasLte = true;
            } else if (s instanceof CellSignalStrengthGsm) {
                gsm = String.valueOf(s.getDbm());
                signalInterface.getisGsm(true);
                signalInterface.getGsmSignal(gsm);
            } else if (gsm == null) {
                gsm = String.valueOf(s.getDbm());
            }
        }
        // getSignal receives the dBm value only when no LTE entry was seen, so on LTE it carries
        // just the RSRP line.
        if (!hasLte && gsm != null) {
            signalInterface.getSignal(gsm);
        }
    }

    void reportCells(List<CellInfo> cells) {
        if (cells == null) {
            return;
        }
        for (CellInfo cell : cells) {
            // Neighbouring cells are skipped, and each registered cell gives one report.
            if (!cell.isRegistered()) {
                continue;
            }
            if (cell instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
                signalInterface.getLtecell("tac=" + id.getTac() + ",pci=" + id.getPci());
            } else if (cell instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
                signalInterface.getGsmcell("lac=" + id.getLac() + ",cid=" + id.getCid());
            }
        }
    }

    public void removeListener() {
        // LISTEN_NONE ends both subscriptions, so this listener sends no further reports.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }
}
