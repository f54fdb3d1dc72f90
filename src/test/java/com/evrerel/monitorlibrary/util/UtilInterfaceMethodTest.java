/*
 * Tests UtilInterfaceMethod against Robolectric's telephony, Wi-Fi, traffic and location shadows.
 * setUp grants the phone and location permissions and places a GPS fix. The lte and wifi helpers
 * set up the network state a test needs before a UtilInterfaceMethod is built and its report
 * strings are read. Tests check the formatted signal, cell, GPS and Wi-Fi strings, the traffic
 * delta between calls, removeSignal, and starting the listeners on a separate thread.
 */
package com.evrerel.monitorlibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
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
import android.text.format.Formatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilInterfaceMethodTest {
    private Application app;
    private TelephonyManager tm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        tm = app.getSystemService(TelephonyManager.class);
        // The fix is 116.397128 E, 39.916527 N at 2.5 m/s; the GPS assertions below derive from
        // these values.
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLongitude(116.397128);
        gps.setLatitude(39.916527);
        gps.setSpeed(2.5f);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
    }

    /**
     * Registers one LTE cell with the given TAC and PCI, plus a signal with the given RSRP and
     * RSRQ. It then idles the main looper so that listeners receive the update.
     */
    private void lte(int tac, int pci, int rsrp, int rsrq) {
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(tac).setPci(pci).build()).build();
        shadowOf(tm).setAllCellInfo(Collections.singletonList(cell));
        CellSignalStrength s = CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(rsrq).build();
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(s)).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifi(long wifiBytes) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"ots-lab\"");
        shadowOf(info).setRssi(-48);
        shadowOf(info).setFrequency(2437);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // The shadow takes an int, so the byte count is cast; 5,000,000 fits.
        ShadowTrafficStats.setTotalRxBytes((int) wifiBytes);
    }

    @Test
    public void lteSignalCellAndGpsFeedTheReports() {
        lte(4401, 123, -95, -11);
        UtilInterfaceMethod util = new UtilInterfaceMethod(app);
        assertEquals("-95", util.getSignal());
        assertEquals("-95 RSRQ -11", util.getLongSignal());
        // For an LTE cell, both cell-info strings put TAC and PCI in the first two slots.
        assertEquals("4401,123,--,--,", util.getCellInfo());
        assertEquals("4401,123,--,--,", util.getLTeGSMCellinfo());
        assertEquals("Network:4G(LTE),Cell:4401/123,RSRP:-95,SINR:", util.GetNet1());
        assertTrue(util.GetAll().startsWith("LTE,tac=4401/pci=123,-95,N/A,N/A,N/A,N/A,"));
        // 116.397128 × 1e6 gives 116397128, so the coordinate is kept to six decimal places as an
        // integer.
        assertEquals(116397128, util.getLonWith1E6());
        assertEquals(39916527, util.getLatWith1E6());
        assertEquals("116.397128 39.916527", util.getGpsCoordinate());
        assertEquals("2.5m/s", util.getGPSSpeedInfo());
    }

    @Test
    public void cellInfoPutsGsmCellsInTheFirstSlotsAndLteGsmInfoInTheLast() {
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(1234).setCid(5678).build()).build()));
        UtilInterfaceMethod util = new UtilInterfaceMethod(app);
        assertEquals("1234,5678,--,--,", util.getCellInfo());
        // A GSM cell fills the first two slots of getCellInfo but the last two of
        // getLTeGSMCellinfo.
        assertEquals("--,--,1234,5678,", util.getLTeGSMCellinfo());
        assertTrue(util.GetNet2().startsWith("Network: EDGE,Cell: 1234/5678,"));
    }

    @Test
    public void wifiTrafficIsTheDeltaSinceTheLastWifiCall() {
        wifi(5_000_000);
        UtilInterfaceMethod util = new UtilInterfaceMethod(app);
        Context c = app;
        // The first Wi-Fi call reports no traffic, since 5,000,000 bytes becomes the baseline.
        assertEquals("WIFI Network:ots-lab,WIFI Signal:-48,WIFI Traffic:" + Formatter.formatFileSize(c, 0), util.GetNet1());
        ShadowTrafficStats.setTotalRxBytes(5_300_000);
        // 5,300,000 less 5,000,000 gives the 300,000-byte delta.
        assertEquals("WIFI Network:ots-lab,WIFI Signal:-48,WIFI Traffic:" + Formatter.formatFileSize(c, 300_000), util.GetNet1());
        // The SSID loses its quotes, and 2437 MHz is reported as channel 6.
        assertTrue(util.GetWifiInfo().startsWith("ots-lab,-48,6,2437,"));
    }

    @Test
    public void removeSignalStopsTheReports() {
        lte(4401, 123, -95, -11);
        UtilInterfaceMethod util = new UtilInterfaceMethod(app);
        assertEquals("-95", util.getSignal());
        util.removeSignal();
        lte(4401, 123, -80, -9);
        // After removeSignal, the new -80 reading is not picked up, and the signal reads N/A.
        assertEquals("N/A", util.getSignal());
        // The longitude also reads 0, so location reporting stops along with the signal.
        assertEquals(0, util.getLonWith1E6());
    }

    @Test
    public void smartInitStartsTheListenersOnItsOwnThread() throws Exception {
        // Listeners start on their own thread, so the test polls up to 100 × 50 ms, 5 s, for the
        // GPS fix and then for the new signal.
        UtilInterfaceMethod util = new UtilInterfaceMethod(app, true, "zh");
        for (int i = 0; i < 100 && util.getLonWith1E6() == 0; i++) {
            Thread.sleep(50);
        }
        lte(4401, 123, -101, -12);
        for (int i = 0; i < 100 && !util.getLongSignal().equals("-101 RSRQ -12"); i++) {
            Thread.sleep(50);
        }
        assertEquals("-101 RSRQ -12", util.getLongSignal());
        util.removeSignal();
    }
}
