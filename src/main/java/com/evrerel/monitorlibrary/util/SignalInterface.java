package com.evrerel.monitorlibrary.util;

/**
 * Receives what the signal listeners read: LTE signals as "<rsrp> RSRQ <rsrq>", others in dBm, and
 * cells as "lac=..,cid=.." or "tac=..,pci=..".
 */
public interface SignalInterface {
    void getisGsm(boolean isgsm);

    void getGsmcell(String value);

    void getLtecell(String value);

    void getSignal(String value);

    void getGsmSignal(String value);
}
