/*
 * Shows what UtilInterfaceMethod reports for two phone states set up through Robolectric's
 * shadows. State 1 is LTE with an LTE and a GSM signal strength, a connected Wi-Fi network,
 * traffic counters and a GPS fix. print dumps every report for it, and GetNet1 is read again after
 * the total received bytes grow. State 2 switches to EDGE on a GSM cell, a mobile network and no
 * Wi-Fi, and the same object reports again. Finally removeSignal is called, and a second object
 * made with the true constructor is polled until its longitude arrives.
 */
package com.evrerel.monitorlibrary.util;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;

/** A library caller: sets the phone's state through Robolectric's shadows and prints the reports. */
@RunWith(RobolectricTestRunner.class)
public class UtilInterfaceMethodExample {

    /**
     * Calls each report on the one object, so two calls of print on it show how its readings
     * follow changes made to the shadows.
     */
    private static void print(UtilInterfaceMethod u) {
        System.out.println("getSignal=" + u.getSignal() + " getLongSignal=" + u.getLongSignal() + " getGsmSignal=" + u.getGsmSignal()
                + " getCell=" + u.getCell());
        System.out.println("GetAll=" + u.GetAll());
        System.out.println("GetNet1=" + u.GetNet1());
        System.out.println("GetNet2=" + u.GetNet2());
        System.out.println("GetNet3=" + u.GetNet3());
        System.out.println("GetWifiInfo=" + u.GetWifiInfo());
        System.out.println("getCellInfo=" + u.getCellInfo() + " getLTeGSMCellinfo=" + u.getLTeGSMCellinfo());
        System.out.println("lon=" + u.getLonWith1E6() + " lat=" + u.getLatWith1E6() + " gps=" + u.getGpsCoordinate()
                + " speed=" + u.getGPSSpeedInfo());
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any UtilInterfaceMethod is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

        // state 1: LTE on cell tac 4401 / pci 123 with a GSM cell beside it, on Wi-Fi "ots-lab", at a GPS fix
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The cell list set next holds only this LTE cell; the GSM side of state 1 exists only as
        // a signal strength entry.
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(4401).setPci(123).build()).build();
        shadowOf(tm).setAllCellInfo(Collections.singletonList(lte));
        CellSignalStrength lteSignal = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-11).build();
        CellSignalStrength gsmSignal = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-77).build();
        // Both strengths go into one SignalStrength, LTE first: RSRP -95 and RSRQ -11 for LTE,
        // RSSI -77 for GSM.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.asList(lteSignal, gsmSignal)).build());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is set with its surrounding quotes, the form WifiInfo uses for an SSID that is
        // UTF-8 text.
        shadowOf(wifi).setSSID("\"ots-lab\"");
        shadowOf(wifi).setRssi(-48);
        shadowOf(wifi).setFrequency(2437);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // Of the 5000000 received bytes, 1000000 are mobile, which leaves 4000000 that are not.
        ShadowTrafficStats.setTotalRxBytes(5_000_000);
        ShadowTrafficStats.setMobileRxBytes(1_000_000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Each coordinate has six decimals, so scaled by 1E6 it becomes a whole number: 116.397128
        // gives 116397128.
        fix.setLongitude(116.397128);
        fix.setLatitude(39.916527);
        fix.setSpeed(2.5f);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Created only after state 1 is in place, with "zh" as the language.
        UtilInterfaceMethod u = new UtilInterfaceMethod(app, "zh");
        System.out.println("== state 1: LTE, Wi-Fi");
        print(u);
        // Only the total grows, by 300000, while the mobile count stays at 1000000, so all the new
        // bytes are non-mobile.
        ShadowTrafficStats.setTotalRxBytes(5_300_000);
        System.out.println("GetNet1 after 300000 more Wi-Fi bytes=" + u.GetNet1());

        // state 2: cellular EDGE on cell lac 1234 / cid 5678, no Wi-Fi, ringing
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(1234).setCid(5678).build()).build()));
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build())).build());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // An empty WifiInfo replaces the connected one, so no Wi-Fi network is reported in state
        // 2.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(ShadowWifiInfo.newInstance());
        // Runs whatever is queued on the main looper, so callbacks posted after the state changes
        // have run before state 2 is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== state 2: EDGE, cellular");
        print(u);

        // getSignal is read once more right after removeSignal to show its value then.
        u.removeSignal();
        System.out.println("after removeSignal: getSignal=" + u.getSignal());

        // The loop below waits for this object's longitude, so its values are read only once that
        // is non-zero or the wait runs out.
        UtilInterfaceMethod smart = new UtilInterfaceMethod(app, true, "zh");
        // At most 100 waits of 50 ms, 5 seconds in all, ending early as soon as the longitude is
        // non-zero; a zero after 5 seconds is printed as it is.
        for (int i = 0; i < 100 && smart.getLonWith1E6() == 0; i++) {
            Thread.sleep(50);
        }
        System.out.println("smart init (HandlerWorkingManager): getSignal=" + smart.getSignal() + " lon=" + smart.getLonWith1E6());
        // removeSignal is called on this object too before the test ends.
        smart.removeSignal();
    }
}
