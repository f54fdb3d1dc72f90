package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The phone's network, cell, Wi-Fi and traffic state, read from TelephonyManager,
 * ConnectivityManager, WifiManager and TrafficStats.
 */
public class UtilsMethod {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** Simultaneous voice and LTE: the phone carries a voice call and data at once. */
    public static boolean isSvLte(Context context) {
        return telephony(context).isConcurrentVoiceAndDataSupported();
    }

    /** The radio's generation, "LTE", "3G" or "2G", whether or not Wi-Fi is on; "" when unknown. */
    public static String isConnect2Gor3GNoWifi(Context context) {
        switch (telephony(context).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            default:
                return "";
        }
    }

    /** The radio technology's name, such as "LTE", "HSPA" or "EDGE"; "N/A" when unknown. */
    public static String getRadioNetworkType(Context context) {
        String[] names = {"N/A", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA",
                "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"};
        int type = telephony(context).getNetworkType();
        return type >= 0 && type < names.length ? names[type] : "N/A";
    }

    /** The generation and the technology, such as "4G(LTE)"; "N/A" when unknown. */
    public static String dispatchNetWorkTypes(Context context) {
        String generation = isConnect2Gor3GNoWifi(context);
        if (generation.equals("")) {
            return "N/A";
        }
        return (generation.equals("LTE") ? "4G" : generation) + "(" + getRadioNetworkType(context) + ")";
    }

    private static CellInfo servingCell(Context context) {
        try {
            List<CellInfo> cells = telephony(context).getAllCellInfo();
            if (cells != null) {
                for (CellInfo cell : cells) {
                    if (cell.isRegistered()) {
                        return cell;
                    }
                }
            }
        } catch (SecurityException e) {
            // no location permission: the cell is unknown
        }
        return null;
    }

    private static String cellValue(Context context, String key) {
        CellInfo cell = servingCell(context);
        String value = "N/A";
        if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            if (key.equals("lac")) value = String.valueOf(id.getLac());
            if (key.equals("cid")) value = String.valueOf(id.getCid());
        } else if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            if (key.equals("tac")) value = String.valueOf(id.getTac());
            if (key.equals("pci")) value = String.valueOf(id.getPci());
        }
        return key + "=" + value;
    }

    public static String getLac(Context context) {
        return cellValue(context, "lac");
    }

    public static String getCid(Context context) {
        return cellValue(context, "cid");
    }

    public static String getTac(Context context) {
        return cellValue(context, "tac");
    }

    public static String getPci(Context context) {
        return cellValue(context, "pci");
    }

    public static String getLacOrTac(Context context) {
        return servingCell(context) instanceof CellInfoLte ? getTac(context) : getLac(context);
    }

    public static String getCidOrPci(Context context) {
        return servingCell(context) instanceof CellInfoLte ? getPci(context) : getCid(context);
    }

    /** Bytes sent and received over mobile data since boot. */
    public static long getMobileflux() {
        return Math.max(TrafficStats.getMobileRxBytes(), 0) + Math.max(TrafficStats.getMobileTxBytes(), 0);
    }

    /** Bytes sent and received over anything but mobile data since boot. */
    public static long getWififlux() {
        long total = Math.max(TrafficStats.getTotalRxBytes(), 0) + Math.max(TrafficStats.getTotalTxBytes(), 0);
        return Math.max(total - getMobileflux(), 0);
    }

    public static String getSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        return ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) ? "N/A" : ssid.replace("\"", "");
    }

    /** The Wi-Fi RSSI in dBm. */
    public static String getwifiSingal(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? "N/A" : String.valueOf(info.getRssi());
    }

    /** The Wi-Fi channel number from its frequency. */
    public static String getwifichannel(Context context) {
        WifiInfo info = wifiInfo(context);
        int f = info == null ? -1 : info.getFrequency();
        if (f == 2484) return "14";
        if (f >= 2412 && f < 2484) return String.valueOf((f - 2407) / 5);
        if (f >= 5000 && f < 5925) return String.valueOf((f - 5000) / 5);
        return "N/A";
    }

    /** The Wi-Fi frequency in MHz. */
    public static String getwififrequency(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null || info.getFrequency() <= 0 ? "N/A" : String.valueOf(info.getFrequency());
    }

    public static String getcallState(Context context) {
        switch (telephony(context).getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                return "RINGING";
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return "OFFHOOK";
            default:
                return "IDLE";
        }
    }

    /** The mobile data connection's state name, such as "CONNECTED" or "DISCONNECTED". */
    @SuppressWarnings("deprecation")
    public static String getDataState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info == null ? "DISCONNECTED" : info.getState().name();
    }

    /** "WIFI" or "MOBILE" for the active connection, "NONE" without one. */
    @SuppressWarnings("deprecation")
    public static String getcurrentNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * The combined type ("LTE,3G" or "LTE,2G") that multi-mode firmware reports for its two radios.
     * Android's own services give no such value, so this is "" and callers use
     * isConnect2Gor3GNoWifi.
     */
    public static String getNetworkType() {
        return "";
    }

    /** The operator's 3G family: "TD" (China Mobile), "WCDMA" (China Unicom), "CDMA" (China Telecom) or "GSM". */
    public static String getCoolpadTypeThroughOperation(Context context) {
        String op = telephony(context).getNetworkOperator();
        if (op == null) op = "";
        if (op.equals("46000") || op.equals("46002") || op.equals("46007") || op.equals("46008")) return "TD";
        if (op.equals("46001") || op.equals("46006") || op.equals("46009")) return "WCDMA";
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) return "CDMA";
        return "GSM";
    }

    /** The names of the two networks: the current one first, then the operator's second radio. */
    public static String[] coolpadNetwork(Context context, String operationType) {
        String second = "TD".equals(operationType) ? "TD-SCDMA"
                : "WCDMA".equals(operationType) ? "WCDMA" : "CDMA".equals(operationType) ? "CDMA2000" : "GSM";
        return new String[] {dispatchNetWorkTypes(context), second};
    }
}
