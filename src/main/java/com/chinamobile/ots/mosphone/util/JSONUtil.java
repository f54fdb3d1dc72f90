/*
 * Parses one task item's JSON text into string settings for a dialing test and exposes them
 * through getters. The constructor reads the top-level id, name and pair code plus the nested
 * taskItemPara object, matching keys case-insensitively. It then builds the dial target list from
 * the nested values. Most getters turn a missing value into "" (dialRecordDelay into "10"), while
 * a few return null when the key was absent. getFileDir and readAddr are private helpers that
 * split a path and read a file line by line.
 */
package com.chinamobile.ots.mosphone.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JSONUtil{

    /**
     * Resolved once, when the class loads, from external storage.
     */
    private static final String SDCard=Environment.getExternalStorageDirectory().getPath();

    private Context context = null;
    private List<String> listDIALTarget = null;


    private String taskItemID;
    private String taskItemName;
    private String paircode;
    private String requestType;
    private String DIALtargettype;
    private String DIALTarget;
    private String getthourghtime;
    private String recording;
    private String RecordType;
    private String timeOut;
    private String taskinterval;
    private String runTime;
    private String answerInterval;

    private String pairCode;
    private String waitTimer_BeforeCall;
    private String waitTimer_AfterCall;
    private String audioid;
    private String dialRecordDelay;

    /**
     * Defaults to "0", so getCallLogDelay returns "0" when calllogdelay is absent.
     */
    private String CallLogDelay = "0";

    /**
     * The first argument is parsed as JSON text itself, not opened as a file; any parse or type
     * error is printed and rethrown as IOException, so no object is returned.
     */
    public JSONUtil(String taskItemParamPath,Context context,String localPhoneNum,String targetPhoneNum) throws IOException
    {
        this.context = context;
        if(listDIALTarget == null)
            listDIALTarget = new ArrayList<String>();
        try
        {
            JSONObject jb = new JSONObject(taskItemParamPath);
            for(Iterator<String> iter = jb.keys(); iter.hasNext();)
            {
                String key = iter.next();
                // Keys match ignoring case, so "TaskItemID" and "taskitemid" both fill taskItemID;
                // unknown keys are skipped.
                if(key.equalsIgnoreCase("taskitemid"))
                    taskItemID = jb.getString(key);
                else if(key.equalsIgnoreCase("taskitemname"))
                    taskItemName = jb.getString(key);
                else if(key.equalsIgnoreCase("paircode"))
                    paircode = jb.getString(key);

                else if(key.equalsIgnoreCase("taskItemPara"))
                {
                    JSONObject temp = jb.getJSONObject(key);
                    for(Iterator<String> iterItem = temp.keys(); iterItem.hasNext();)
                    {
                        String keyItem = iterItem.next();
                        // Matching ignores case but needs the exact spelling, e.g. "dailtype"
                        // fills requestType and "callertimeout" fills getthourghtime.
                        if(keyItem.equalsIgnoreCase("dailtype"))
                            requestType = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("targetphonetype"))
                            DIALtargettype = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("targetphonenum"))
                            DIALTarget = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("recordtype"))
                            RecordType = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("audio_recording"))
                            recording = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("callertimeout"))
                            getthourghtime = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("tasktimeout"))
                            timeOut = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("taskinterval"))
                            taskinterval = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("exectimes"))
                            runTime = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("autoanswertimer"))
                            answerInterval = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("waittimer_beforecall"))
                            waitTimer_BeforeCall = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("waittimer_aftercall"))
                            waitTimer_AfterCall = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("audiosampleid"))
                            audioid = temp.getString(keyItem);
                        else if(keyItem.equalsIgnoreCase("dialrecorddelay")){
                            dialRecordDelay = temp.getString(keyItem);

                        }
                        else if(keyItem.equalsIgnoreCase("calllogdelay")){
                            CallLogDelay = temp.getString(keyItem);
                        }
                    }
                    // Runs after the whole nested object is read, so key order inside it does not
                    // matter. Only dial type "0" with target type "0" adds DIALTarget, which is
                    // null if targetphonenum was absent; every other combination leaves the list
                    // empty.
                    if("0".equals(requestType))
                    {
                        if("0".equals(DIALtargettype))
                            listDIALTarget.add(DIALTarget);
                        else if("1".equals(DIALtargettype))
                        {

                        }
                    }
                    else if("1".equals(requestType))
                    {
                    }
                }
            }

        }catch(Exception e)
        {
            e.printStackTrace();
            throw new IOException(e);
        }
    }


    /**
     * 获取播放录音的时间延时
     */
    public String getDialRecordDelay(){
        // The "10" default is stored, so later calls return the same value.
        if(this.dialRecordDelay== null){
            this.dialRecordDelay ="10";
        }
        return this.dialRecordDelay;
    }

    public String getDIALTarget(){
        return DIALTarget;
    }



    /**
     * Keeps every segment except the last, drops empty ones and always starts with "/":
     * "/sdcard/task/a.json" gives "/sdcard/task/", and "a.json" gives "/".
     */
    private String getFileDir(String taskItemParamPath)
    {
        String strPath = "/";
        String[] strPathList = taskItemParamPath.split("/");
        for(int i = 0 ; i < strPathList.length - 1 ; i++)
            if(!strPathList[i].equals(""))
                strPath += strPathList[i] + "/";
        OTSLog.d("123456", strPath);
        return strPath;
    }

    /**
     * Reads the file as UTF-8, one entry per line; on an error it logs a localized message and
     * returns the lines read so far, possibly none.
     */
    private List<String> readAddr(String filePath){

        String lineTxt;
        List<String> listNumber = new ArrayList<String>();
        try{
            File file = new File(filePath);
            InputStreamReader read = new InputStreamReader(
                    new FileInputStream(file), "utf-8");

            BufferedReader bufferedReader = new BufferedReader(read);

            while((lineTxt = bufferedReader.readLine()) != null){

                listNumber.add(lineTxt);

            }
            read.close();

        }catch (Exception e) {
            OTSLog.out(LanguageManager.getInstance().getString("readFileContentFalse"));
            e.printStackTrace();
        }

        return listNumber;
    }

    public String getTaskItemID()
    {
        // Null becomes "" and is stored; the null-checking getters below follow the same pattern.
        if(taskItemID == null)
            taskItemID = "";
        return taskItemID;
    }

    public String getTaskItemName()
    {
        if(taskItemName == null)
            taskItemName = "";
        return taskItemName;
    }

    public String getRequestType()
    {
        if(requestType == null)
            requestType = "";
        return requestType;
    }

    public String getDIALtargettype()
    {
        if(DIALtargettype == null)
            DIALtargettype = "";
        return DIALtargettype;
    }

    public String getCallLogDelay(){
        return this.CallLogDelay;
    }

    public String getRecording()
    {
        if(recording == null)
            recording = "";
        return recording;
    }

    public String getGetthourghtime()
    {
        if(getthourghtime == null)
            getthourghtime = "";
        return getthourghtime;
    }

    public String getTimeOut()
    {
        if(timeOut == null)
            timeOut = "";
        return timeOut;
    }

    public String getTaskinterval()
    {
        if(taskinterval == null)
            taskinterval = "";
        return taskinterval;
    }

    public String getRunTime()
    {
        if(runTime == null)
            runTime = "";
        return runTime;
    }

    /**
     * Never null, because the constructor creates it before parsing.
     */
    public List<String> getListDIALTarget()
    {
        return listDIALTarget;
    }

    public String getAnswerInterval()
    {
        if(answerInterval == null)
            answerInterval = "";
        return answerInterval;
    }

    public String getRecodeType()
    {
        if(RecordType == null)
            RecordType = "";
        return RecordType;
    }

    /**
     * These and getPaircode and getAudioid return null when their key was absent.
     */
    public String getWaitTimer_BeforeCall(){
        return this.waitTimer_BeforeCall;
    }

    public String getWaitTimer_AfterCall(){
        return this.waitTimer_AfterCall;
    }

    public String getPaircode(){
        return paircode;
    }

    /**
     * Returns the same paircode value as getPaircode.
     */
    public String getStatusCode(){
        return paircode;
    }

    public String getAudioid(){
        return audioid;
    }
}
