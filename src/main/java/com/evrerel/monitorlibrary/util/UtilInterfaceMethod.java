/*
 * Gathers mobile signal readings pushed in through the SignalInterface callbacks, GPS data from
 * GetGPS and cell, Wi-Fi, traffic and call state pulled from UtilsMethod, and joins them into
 * display and CSV-style strings. A constructor runs init, which starts the GPS listener and
 * creates the signal listener with this object as its callback target. Callbacks such as
 * getSignal, getGsmSignal and getGsmcell overwrite the cached fields that the getters and the
 * GetNet/GetAll formatters read later. removeSignal tears all of this down and drops the context,
 * so it should be the last call; afterwards getSignal returns "N/A" and the GPS getters fall back
 * to zero or empty values.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;

import com.evrerel.monitorlibrary.util.handler.HandlerWorkingManager;
import com.evrerel.monitorlibrary.util.handler.OnHandlerWorking;

public class UtilInterfaceMethod implements SignalInterface {

    private Context mContext;
    /**
     * Receives the callbacks on most devices; registerSignal creates exactly one of this or
     * LteListener, and removeSignal releases whichever is set.
     */
    private GetMobileSignal singalListener = null;
    private GetCoolpadLteSignal LteListener = null;
    /**
     * All four start at "N/A", so every getter reports "N/A" until the first callback arrives. The
     * long forms keep the full callback text, while the short forms keep only the part before "
     * RSRQ".
     */
    private String gsmSignal = "N/A", mobileSignal = "N/A", longGsmSignal = "N/A", longMobileSignal = "N/A";
    /**
     * lastFlux and isfirst belong only to the Wi-Fi branch of GetNet1, which uses them to report
     * traffic since its previous call rather than a running total.
     */
    private long lastFlux;
    private boolean isfirst = true;
    /**
     * Stays null until getGsmcell is first called, so getCell can return null.
     */
    private String cell;
    private String languageCode = "";
    private GetGPS mGps;


    /**
     * Set only by the constructor that runs init through the handler manager; removeSignal calls
     * quite on it and then clears it.
     */
    private HandlerWorkingManager manager = null;

    /**
     * Registers listeners at once on the calling thread; the one-argument constructor delegates
     * here with "zh".
     */
    public UtilInterfaceMethod(Context context, String languageCode) {
        this.mContext = context;
        this.languageCode = languageCode;
        init();
    }

    public UtilInterfaceMethod(Context context,boolean isSmartInit,String languageCode) {
        this.mContext = context;
        this.languageCode = languageCode;
        // Here init is run as the OnHandlerWorking callback of a HandlerWorkingManager instead of
        // directly, and work(-1L, false, null) starts that callback; init's true result is passed
        // back as the callback's return value.
        manager = new HandlerWorkingManager(new OnHandlerWorking() {
            @Override
            public Object handlerWorking(Object[] args) {
                return init();
            }
        });
        manager.work(-1L, false, null);
    }


    /**
     * Prepares a Looper on its own thread before calling init, so anything init creates that needs
     * a Looper on the current thread finds one; Looper.loop then blocks that thread until its
     * looper quits.
     */
    private class InitThread extends Thread{

        @Override
        public void run() {
            Looper.prepare();
            boolean isInit = init();
            Log.e("","333---InitThread-");
            Looper.loop();
            Log.e("","333---loop-");

            while (!isInit){
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.e("","333---isInit-"+isInit);
                if(isInit){
                    Log.e("","333---quit-");
                    Looper.myLooper().quit();
                    break;
                }
            }
        }
    }

    public UtilInterfaceMethod(Context context) {
        this(context, "zh");
    }

    /**
     * Order matters: GPS is registered first, then the signal listener, which starts delivering
     * values to this object's callbacks. It always returns true.
     */
    private boolean init() {
        mGps = new GetGPS(mContext);
        mGps.registerGpsListener();
        registerSignal();
        return true;
    }

    /**
     * Picks the listener by device: inside the isSvLte branch a short list of model names is
     * checked, otherwise GetMobileSignal is used. Any exception thrown while creating a listener
     * is swallowed, which leaves both listener fields null and the signal strings at "N/A".
     */
    private void registerSignal() {
        String model = Build.MODEL;
        if (UtilsMethod.isSvLte(mContext)) {
            try {
                if ("M35t".equals(model) || "Coolpad 8736".equals(model) || "GT-I9308D".equals(model) || "LG-E985T".equals(model) || model.contains("HUAWEI D2")  || model.contains("GT-N7108D") || UtilsMethod.isSvLte(mContext)) {
                    singalListener = new GetMobileSignal(mContext, this);
                } else {
                    LteListener = new GetCoolpadLteSignal(mContext, this);
                }
            } catch (Exception ev) {
            }

        } else {//单卡单体 和 双卡单体
            singalListener = new GetMobileSignal(mContext, this);
        }
    }

    /**
     * Each resource is released only if present and its field is then nulled, so a second call
     * does nothing. Clearing mContext is what makes getSignal return "N/A" from then on.
     */
    public void removeSignal() {
        if (LteListener != null) {
            LteListener.removeListener();
            LteListener = null;
        }
        if (singalListener != null) {
            singalListener.removeListener();
            singalListener = null;
        }
        if(mGps != null){
            mGps.removeGpsListener();
            mGps = null;
        }
        if(manager != null){
            manager.quite();
            manager = null;
        }
        mContext = null;

    }

    @Override
    public void getisGsm(boolean isgsm) {
    }

    /**
     * Stores the cell text as given; getCell returns it unchanged.
     */
    @Override
    public void getGsmcell(String value) {
        cell = value;
    }

    @Override
    public void getLtecell(String value) {
    }

    /**
     * Stores the full text for the long getters and a short form for the display getters. For
     * example "-65 RSRQ -9" is kept whole in longMobileSignal, while mobileSignal becomes "-65";
     * text without " RSRQ" is stored unchanged in both.
     */
    @Override
    public void getSignal(String value) {
        longMobileSignal = value;
        if (value.contains(" RSRQ")) {
            mobileSignal = value.split(" RSRQ")[0];// [-65]
        } else {
            mobileSignal = value;
        }
    }

    /**
     * Same split as getSignal, applied to the second (GSM) reading: "-80 RSRQ x" gives gsmSignal
     * "-80".
     */
    @Override
    public void getGsmSignal(String value) {
        longGsmSignal = value;
        if (value.contains(" RSRQ")) {
            gsmSignal = value.split(" RSRQ")[0];// [-65]
        } else {
            gsmSignal = value;
        }
    }

    /**
     * On isSvLte devices the mobile reading is used while on LTE or 3G. Otherwise the GSM reading
     * is used, falling back to the mobile one while the GSM reading is still "N/A". Other devices
     * always use the mobile reading, and the no-service marker string is mapped to "N/A".
     */
    public String getSignal() {
        if(mContext == null){
            return "N/A";
        }
        String value = "N/A";
        if (UtilsMethod.isSvLte(mContext)) {
            if ("LTE".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
                value = mobileSignal;
            } else if ("3G".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
                value = mobileSignal;
            } else if (gsmSignal.equals("N/A")) {
                value = mobileSignal;
            } else {
                value = gsmSignal;
            }
        } else {
            value = mobileSignal;
        }

        if(value.equals("无服务")){
            value = "N/A";
        }

        return value;
    }

    public String getLteSignal() {
        return mobileSignal;
    }

    /**
     * Returns the GSM reading only while the connection reports "LTE", i.e. when it is the second
     * network; in every other state it returns "N/A".
     */
    public String getGsmSignal() {
        String value = "N/A";
        if ("LTE".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
            value = gsmSignal;
        }
        return value;
    }

    /**
     * Same branch structure as getSignal, but returns the unsplit RSRQ-bearing text. On isSvLte
     * devices any non-LTE state takes the GSM long text, with no fallback to the mobile value.
     */
    public String getLongSignal() {
        String value = "N/A";
        if (UtilsMethod.isSvLte(mContext)) {
            if ("LTE".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
                value = longMobileSignal;
            } else {
                //双卡双体2G，3G都采取长摘要
                value = longGsmSignal;
            }
        } else {
            value = longMobileSignal;
        }
        if(value.equals("无服务")){
            value = "N/A";
        }
        return value;
    }

    public String getLongGsmSignal() {
        return longGsmSignal;
    }

    public String getCell() {
        return cell;
    }

    /**
     * Returns 0 once removeSignal has cleared mGps; otherwise it returns the integer longitude
     * held in GetGPS's result data.
     */
    public int getLonWith1E6(){
        if(mGps == null){
            return 0;
        }
        return mGps.getGpsResData().longitude;
    }

    /**
     * Same as getLonWith1E6 but for latitude, with 0 after removeSignal.
     */
    public int getLatWith1E6(){
        if(mGps == null){
            return 0;
        }
        return mGps.getGpsResData().latitude;
    }


    /**
     * Returns an empty string after removeSignal instead of calling into the released GPS object.
     */
    public String getGpsCoordinate() {
        if (mGps != null)
            return mGps.getGpsCoordinate();
        else
            return "";
    }

    public String getLTESnr() {
        return "";
    }

    public String getGSMCI() {
        return "";
    }

    /**
     * Gives zero coordinates after removeSignal, like getLonWith1E6 and getLatWith1E6.
     */
    public GetGPS.GpsData getGpsResultData(){
        return mGps == null ? new GetGPS.GpsData() : mGps.getGpsResData();
    }

    public String getGPSSpeedInfo() {
        if (mGps != null) {
            return mGps.getGPSSpeedInfo();
        }
        else {
            return "";
        }
    }



    /**
     * Builds one comma-joined record with the same 17 slots in the same order in both branches, so
     * a reader can index fields by position. isSvLte devices fill the slots for LTE cell, RSRP,
     * the literal "GSM", GSM cell and GSM signal. Other devices put the combined
     * LAC-or-TAC/CID-or-PCI cell in slot 2 and "N/A" in slots 4 to 7. Cell parts are used raw
     * here, without splitString.
     */
    public String GetAll() {
        String networkType = UtilsMethod.getRadioNetworkType(mContext);
        String strgsm = UtilsMethod.getLac(mContext) + "/"
                + UtilsMethod.getCid(mContext);
        String strlte = UtilsMethod.getTac(mContext) + "/"
                + UtilsMethod.getPci(mContext);
        String all = UtilsMethod.getLacOrTac(mContext) + "/"
                + UtilsMethod.getCidOrPci(mContext);
        // Both traffic counters are written as the raw long value returned by UtilsMethod, not as
        // a difference between calls.
        long currentFlux = UtilsMethod.getMobileflux();
        String wifiName = UtilsMethod.getSsid(mContext);
        String wifiSignal = UtilsMethod.getwifiSingal(mContext);
        String wifiChannel = UtilsMethod.getwifichannel(mContext);
        String wififrequency = UtilsMethod.getwififrequency(mContext);
        long currentWififlux = UtilsMethod.getWififlux();
        String PhoneStatus = UtilsMethod.getcallState(mContext);
        String DataStatus = UtilsMethod.getDataState(mContext);
        String gps = mGps.getGpsCoordinate();
        String gpsSpeed = mGps.getGPSSpeedInfo();

        String value;
        if (UtilsMethod.isSvLte(mContext)) {
            value = networkType + "," + strlte + "," + mobileSignal + ",N/A"
                    + "," + "GSM" + "," + strgsm + "," + gsmSignal + ","
                    + currentFlux + "," + wifiName + "," + wifiSignal + ","
                    + wifiChannel + "," + wififrequency + "," + currentWififlux
                    + "," + gps + "," + gpsSpeed + "," + PhoneStatus + ","
                    + DataStatus;
        } else {
            value = networkType + "," + all + "," + mobileSignal + ",N/A"
                    + "," + "N/A" + "," + "N/A" + "," + "N/A" + ","
                    + currentFlux + "," + wifiName + "," + wifiSignal + ","
                    + wifiChannel + "," + wififrequency + "," + currentWififlux
                    + "," + gps + "," + gpsSpeed + "," + PhoneStatus + ","
                    + DataStatus;
        }
        return value;
    }

    /**
     * Returns one human-readable summary: Wi-Fi name, signal and traffic while on Wi-Fi, otherwise
     * a per-network cell and signal line chosen by simType and isSvLte. mark stays "" when no
     * branch matches, for example an isSvLte device whose connection is none of LTE, 2G or 3G.
     */
    public String GetNet1() {
        String mark = "";
        if ("WIFI".equals(UtilsMethod.getcurrentNetwork(mContext))) {
            String name = UtilsMethod.getSsid(mContext);
            String signal = UtilsMethod.getwifiSingal(mContext);

            long flux = UtilsMethod.getWififlux();
            long need;
            // The first Wi-Fi call only records the baseline and reports 0. Later calls report the
            // difference: a counter at 3000 then 5000 gives 2000, formatted as a file size. The
            // baseline is kept across non-Wi-Fi calls, so the next Wi-Fi call covers the whole
            // gap.
            if (isfirst) {
                need = 0;
                lastFlux = flux;
                isfirst = false;
            } else {
                need = flux - lastFlux;
                lastFlux = flux;
            }
            String formatTraffic = Formatter.formatFileSize(mContext, need);

            mark = "WIFI Network:" + name + "," + "WIFI Signal:" + signal
                    + "," + "WIFI Traffic:" + formatTraffic;
        } else {
            String networkType = UtilsMethod.dispatchNetWorkTypes(mContext);
            String strgsm = splitString(UtilsMethod.getLac(mContext)) + "/"
                    + splitString(UtilsMethod.getCid(mContext));
            String strlte = splitString(UtilsMethod.getTac(mContext)) + "/"
                    + splitString(UtilsMethod.getPci(mContext));
            String all = splitString(UtilsMethod.getLacOrTac(mContext)) + "/"
                    + splitString(UtilsMethod.getCidOrPci(mContext));
            String simType = UtilsMethod.getNetworkType();
            String coolpadTypeThroughOperation = UtilsMethod
                    .getCoolpadTypeThroughOperation(mContext);
            String[] network = UtilsMethod.coolpadNetwork(mContext,
                    coolpadTypeThroughOperation);
            // An empty simType selects the isSvLte/connection-state layout; otherwise simType is
            // treated as comma-separated text such as "LTE,3G", and network[] from coolpadNetwork
            // supplies the displayed network names.
            if ("".equals(simType)) {
                if (UtilsMethod.isSvLte(mContext)) {
                    if ("LTE".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
                        mark = "Network(1):" + networkType + ",Cell:" + strlte
                                + ",RSRP:"
                                + (mobileSignal == null ? "N/A" : mobileSignal)
                                + ",SINR:" + getLTESnr() + "\nNetwork(2):"
                                + "2G" + ",Cell:" + strgsm + ",Rxlev:"
                                + (gsmSignal == null ? "N/A" : gsmSignal);
                    } else if ("2G".equals(UtilsMethod
                            .isConnect2Gor3GNoWifi(mContext))) {
                        // On 2G and 3G the GSM reading is preferred, but when it is still "N/A"
                        // the mobile reading is shown instead.
                        mark = "Network:" + networkType + ",Cell:" + strgsm
                                + ",Rxlev:"
                                + (gsmSignal == null ? "N/A" : "N/A".equals(gsmSignal)?mobileSignal:gsmSignal);
                    } else if ("3G".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
                        mark = "Network:" + networkType + ",Cell:" + strgsm
                                + ",RSCP:"
                                + (gsmSignal == null ? "N/A" : "N/A".equals(gsmSignal)?mobileSignal:gsmSignal);
                    }
                } else {
                    if ("LTE".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
                        mark = "Network:" + networkType + ",Cell:" + strlte
                                + ",RSRP:"
                                + (mobileSignal == null ? "N/A" : mobileSignal)
                                + ",SINR:" + getLTESnr();
                    } else if ("2G".equals(UtilsMethod
                            .isConnect2Gor3GNoWifi(mContext))) {
                        mark = "Network:" + networkType + ",Cell:" + all
                                + ",Rxlev:"
                                + (mobileSignal == null ? "N/A" : mobileSignal);
                    } else if ("3G".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
                        mark = "Network:" + networkType + ",Cell:" + all
                                + ",RSCP:"
                                + (mobileSignal == null ? "N/A" : mobileSignal);
                    }
                }
            } else if (simType.contains("LTE,")) {
                // The token after the first comma chooses the label for the second network: "3G"
                // gives an RSCP line, "2G" gives an Rxlev line with SINR on the first line.
                if (simType.split(",")[1].equals("3G")) {
                    mark = "Network(1):" + networkType + ",Cell:" + strlte
                            + ",RSRP:"
                            + (mobileSignal == null ? "N/A" : mobileSignal)
                            + "\nNetwork(2):" + network[1] + ",Cell:"
                            + strgsm + ",RSCP:"
                            + (gsmSignal == null ? "N/A" : gsmSignal);
                }
                if (simType.split(",")[1].equals("2G")) {
                    mark = "Network(1):" + networkType + ",Cell:" + strlte
                            + ",RSRP:"
                            + (mobileSignal == null ? "N/A" : mobileSignal)
                            + ",SINR:" + getLTESnr() + "\nNetwork(2):"
                            + network[1] + ",Cell:" + strgsm + ",Rxlev:"
                            + (gsmSignal == null ? "N/A" : gsmSignal);
                }
            } else {
                // Single-network simType: the label is Rxlev when the text mentions 2G, otherwise
                // RSCP.
                String signal = "Rxlev";
                if (!simType.contains("2G")) {
                    signal = "RSCP";
                }
                mark = "Network:" + network[0] + ",Cell:" + all + "," + signal
                        + ":" + (mobileSignal == null ? "N/A" : mobileSignal);
            }
        }
        return mark;
    }

    /**
     * Builds a one-line labelled summary with cell parts cleaned by splitString. isSvLte devices
     * show both networks with the second labelled GSM; others show one network, still labelled
     * Signal(2).
     */
    public String GetNet2() {
        String networkType = UtilsMethod.getRadioNetworkType(mContext);
        String strgsm = splitString(UtilsMethod.getLac(mContext)) + "/"
                + splitString(UtilsMethod.getCid(mContext));
        String strlte = splitString(UtilsMethod.getTac(mContext)) + "/"
                + splitString(UtilsMethod.getPci(mContext));
        String all = splitString(UtilsMethod.getLacOrTac(mContext)) + "/"
                + splitString(UtilsMethod.getCidOrPci(mContext));
        String PhoneStatus = UtilsMethod.getcallState(mContext);
        String gps = mGps.getGpsCoordinate();
        String gpsSpeed = mGps.getGPSSpeedInfo();
        String value;
        if (UtilsMethod.isSvLte(mContext)) {

            value = "Network(1): " + networkType + ",Cell(1): " + strlte
                    + ",Signal(1): " + mobileSignal + "," + "Network(2): GSM"
                    + ",Cell(2):" + strgsm + ",Signal(2):" + gsmSignal + ","
                    + "GPS：" + gps +","+ "GPS Speed：" + gpsSpeed + "," + "Phone Status："
                    + PhoneStatus;
        } else {
            value = "Network: " + networkType + ",Cell: " + all
                    + ",Signal(2):" + mobileSignal + "," + "GPS：" + gps +","+ "GPS Speed:  " + gpsSpeed + ","
                    + "Phone Status：" + PhoneStatus;
        }
        return value;
    }

    /**
     * Same data as GetNet2, but for devices that are not isSvLte the first reading is labelled
     * RSRP, and the second network is written as "N/A" fields after a CRLF.
     */
    public String GetNet3() {
        String networkType = UtilsMethod.getRadioNetworkType(mContext);
        String strgsm = splitString(UtilsMethod.getLac(mContext)) + "/"
                + splitString(UtilsMethod.getCid(mContext));
        String strlte = splitString(UtilsMethod.getTac(mContext)) + "/"
                + splitString(UtilsMethod.getPci(mContext));
        String all = splitString(UtilsMethod.getLacOrTac(mContext)) + "/"
                + splitString(UtilsMethod.getCidOrPci(mContext));
        String PhoneStatus = UtilsMethod.getcallState(mContext);
        String gps = mGps.getGpsCoordinate();
        String gpsSpeed = mGps.getGPSSpeedInfo();
        String value;
        if (UtilsMethod.isSvLte(mContext)) {

            value = "Network(1): " + networkType + ",Cell(1): " + strlte
                    + ",Signal(1): " + mobileSignal + "," + "Network(2): GSM"
                    + ",Cell(2):" + strgsm + ",Signal(2):" + gsmSignal + ","
                    + "GPS：" + gps + "," + "GPS Speed：" + gpsSpeed + ","
                    + "Phone Status：" + PhoneStatus;
        } else {
            value = "Network(1): " + networkType + ",cell: " + all + ",RSRP: "
                    + mobileSignal + "\r\nNetwork(2): N/A"
                    + ",Cell(2): N/A" + ",Signal(2):N/A" + "," + "GPS："
                    + gps + "," + "GPS Speed:  " + gpsSpeed + "," + "Phone Status："
                    + PhoneStatus;
        }
        return value;
    }

    /**
     * Both branches build the same nine-field comma-joined string, so the isSvLte result does not
     * change the output.
     */
    public String GetWifiInfo() {
        String wifiName = UtilsMethod.getSsid(mContext);
        String wifiSignal = UtilsMethod.getwifiSingal(mContext);
        String wifiChannel = UtilsMethod.getwifichannel(mContext);
        String wififrequency = UtilsMethod.getwififrequency(mContext);
        long currentWififlux = UtilsMethod.getWififlux();
        String PhoneStatus = UtilsMethod.getcallState(mContext);
        String DataStatus = UtilsMethod.getDataState(mContext);
        String gps = mGps.getGpsCoordinate();
        String gpsSpeed = mGps.getGPSSpeedInfo();

        String value;
        if (UtilsMethod.isSvLte(mContext)) {
            value = wifiName + "," + wifiSignal + "," + wifiChannel + ","
                    + wififrequency + "," + currentWififlux + "," + gps + ","
                    + gpsSpeed + "," + PhoneStatus + "," + DataStatus;
        } else {
            value = wifiName + "," + wifiSignal + "," + wifiChannel + ","
                    + wififrequency + "," + currentWififlux + "," + gps + ","
                    + gpsSpeed + "," + PhoneStatus + "," + DataStatus;
        }
        return value;
    }

    /**
     * Always returns four comma-terminated slots in the order TAC, PCI, LAC, CID, and every branch
     * overwrites all four. Outside LTE on isSvLte devices, and on other devices in all non-LTE
     * states, the available cell pair is moved into the first two slots and "--" fills the last
     * two. Example: a 2G cell with LAC "100" and CID "200" gives "100,200,--,--,".
     */
    public String getCellInfo() {
        String TAC = "TAC,";
        String PCI = "PCI,";
        String LAC = "LAC,";
        String CID = "CID,";
        if (UtilsMethod.isSvLte(mContext)) {
            if ("LTE".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
                LAC = splitString(UtilsMethod.getLac(mContext)) + ",";
                CID = splitString(UtilsMethod.getCid(mContext)) + ",";
                TAC = splitString(UtilsMethod.getTac(mContext)) + ",";
                PCI = splitString(UtilsMethod.getPci(mContext)) + ",";
            } else {
                TAC = splitString(UtilsMethod.getLacOrTac(mContext)) + ",";
                PCI = splitString(UtilsMethod.getCidOrPci(mContext)) + ",";
                LAC = "--,";
                CID = "--,";
            }

        } else if ("LTE".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
            TAC = splitString(UtilsMethod.getTac(mContext)) + ",";
            PCI = splitString(UtilsMethod.getPci(mContext)) + ",";
            LAC = "--,";
            CID = "--,";
        } else {
            TAC = splitString(UtilsMethod.getLac(mContext)) + ",";
            PCI = splitString(UtilsMethod.getCid(mContext)) + ",";
            LAC = "--,";
            CID = "--,";
        }
        return TAC + PCI + LAC + CID;
    }

    /**
     * Unlike getCellInfo, this keeps values in their own slots: GSM values stay in LAC/CID with
     * "--" for TAC/PCI, and LTE values stay in TAC/PCI with "--" for LAC/CID. Only isSvLte devices
     * on LTE fill all four slots.
     */
    public String getLTeGSMCellinfo() {
        String TAC = "TAC,";
        String PCI = "PCI,";
        String LAC = "LAC,";
        String CID = "CID,";
        if (UtilsMethod.isSvLte(mContext)) {
            if ("LTE".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
                LAC = splitString(UtilsMethod.getLac(mContext)) + ",";
                CID = splitString(UtilsMethod.getCid(mContext)) + ",";
                TAC = splitString(UtilsMethod.getTac(mContext)) + ",";
                PCI = splitString(UtilsMethod.getPci(mContext)) + ",";
            } else {
                LAC = splitString(UtilsMethod.getLac(mContext)) + ",";
                CID = splitString(UtilsMethod.getCid(mContext)) + ",";
                TAC = "--,";
                PCI = "--,";
            }

        } else if ("LTE".equals(UtilsMethod.isConnect2Gor3GNoWifi(mContext))) {
            LAC = "--,";
            CID = "--,";
            TAC = splitString(UtilsMethod.getTac(mContext)) + ",";
            PCI = splitString(UtilsMethod.getPci(mContext)) + ",";
        } else {
            LAC = splitString(UtilsMethod.getLac(mContext)) + ",";
            CID = splitString(UtilsMethod.getCid(mContext)) + ",";
            TAC = "--,";
            PCI = "--,";
        }
        return TAC + PCI + LAC + CID;
    }

    // Returns the part after "=" for values like "key=value", otherwise the value itself.
    public String splitString(String str) {
        // Takes the piece after the first "=", so "LAC=1234" gives "1234"; text without "=" is
        // returned whole, and "a=b=c" gives "b".
        return str.contains("=") ? str.split("=")[1] : str;
    }
}
