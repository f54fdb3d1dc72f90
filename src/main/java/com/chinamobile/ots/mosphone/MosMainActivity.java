/*
 * Runs automated voice-call tests on an Android phone. With requestType "0" it dials a chosen
 * number a set number of times; with "1" it waits for incoming calls and answers them. Along the
 * way it logs progress, optionally records and analyses call audio, and writes summary and detail
 * report rows. A host drives it through CapacityInterface in this order: setup4test, executeTest,
 * repeated polling of checkStatus2, isTestFinish and the obtain*ReportInfo methods, then stopTask
 * and teardown4test. Call-state broadcasts move nowTimeStatus through RINGING, OFFHOOK and IDLE,
 * and at IDLE runCallEndable sets singleTimeRunFinish, which lets MyThread go on to the next run.
 */
package com.chinamobile.ots.mosphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.chinamobile.ots.mosphone.constant.OTSDirManager;
import com.chinamobile.ots.mosphone.data.PhoneAnswerSchaduleInfo;
import com.chinamobile.ots.mosphone.data.PhoneDialSchaduleInfo;
import com.chinamobile.ots.mosphone.data.ResultInfo;
import com.chinamobile.ots.mosphone.data.SummaryInfo;
import com.chinamobile.ots.mosphone.data.TestSettings;
import com.chinamobile.ots.mosphone.data.VoiceMediaInfo;
import com.chinamobile.ots.mosphone.util.AssertUtils;
import com.chinamobile.ots.mosphone.util.AudioUtil;
import com.chinamobile.ots.mosphone.util.CSVUtil;
import com.chinamobile.ots.mosphone.util.JSONUtil;
import com.chinamobile.ots.mosphone.util.LanguageManager;
import com.chinamobile.ots.mosphone.util.NetworkUtil;
import com.chinamobile.ots.mosphone.util.OTSLog;
import com.chinamobile.ots.mosphone.util.PhoneUtils;
import com.chinamobile.ots.mosphone.util.StatusObject;
import com.chinamobile.ots.mosphone.util.StatusUtils;
import com.chinamobile.ots.mosphone.util.TimesUtil;
import com.chinamobile.uiautomator.engine.parse.ServiceTestJsonConverter;
import com.chinamobile.uiautomator.engine.parse.UnicodeConverter;
import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.VadChecker;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements InitListener so the instance itself can be handed to VadChecker as its init callback
 * through initL; onInit does nothing with the result.
 */
public class MosMainActivity extends Activity implements InitListener, CapacityInterface {

	/**
	 * Message codes for callHandler: runCallStat sends the DIALING, ALERTING and ACTIVE codes as
	 * matching radio-log lines appear, and runIsTimeOut sends CALL_TIMEOUT.
	 */
	private static final int CALL_DIALING = 4097;
	private static final int CALL_ACTIVE = 4098;
	private static final int CALL_ALERTING = 4099;
	private static final int CALL_TIMEOUT = 4369;

	/**
	 * Header size of a canonical WAV file; startAnalyzeAudio skips this many bytes so that only
	 * raw PCM samples reach the VAD check.
	 */
	private static final int WAV_HEAD_LEN = 44;

	private static final String SDCard = Environment.getExternalStorageDirectory().getPath();

	/**
	 * Static, so every instance shares it; startAudio resets it to 0 and startAnalyzeAudio sets it
	 * from the VAD speech start, and getWaitString reads it to choose its wording.
	 */
	private static int waitTime = 0;
	public static final String tag = "com.evrerel.phone";
	private VadChecker mVad;
	private ITelephony iTelephony;
	private InitListener initL = this;
	private ResultInfo resultInfo;
	private VoiceMediaInfo voiceMediaInfo;
	/**
	 * Holds the two CSV output paths: sendLog appends to the detail one, and executeTest,
	 * isTestFinish and runCallEndable append to the summary one.
	 */
	public TestSettings settings;
	private AudioUtil wavUtil;
	private JSONUtil jsonUtil;
	private BroadcastReceiverMgr broadcastReceiverMgr;
	private SummaryInfo summaryInfo;
	private MyThread myThread;
	private TelephonyManager telephonyManager;

	/**
	 * Number of call-log rows for detailNumber seen at the last getQureyData query; count_pre
	 * keeps the previous value, and a rise of exactly one marks a newly logged call.
	 */
	public static int count = 0;
	private int count_pre = 0;

//	java个别参数
	private String baseStandardNum = "";  //获取基础资料
	private String OTSCloudServerIP;
	private String taskItemParamPath = "";  //任务参数路径
	private String taskItemScriptPath = ""; //任务脚本路径
	private String taskItemOutputPath = "";   //输出路径
	public String taskItemOutputDetailReportPath = "";  //详单输出路径
	private String taskItemTempPath = ""; //临时路径
	private String OTSPackageName = "";  //包名
	private String OTSVersionName = "";
	private String localPhoneNum = "";   //主叫号码
	private String targetPhoneNum = "";  //被叫号码
	private String incomePhoneNum = "0";  //来电号码
	private String incomePhoneNum2 = "0";  //来电号码
	String taskItemChildFileName = "";
	String taskCid = "";
//	json个别参数
	public String requestType = "";
	private String DIALtargettype = "";  //目标类型0自定，1同步，2基础资料，3运营商文本启呼号码
	private String DIALTarget = "";
	private String recording = "";
	/**
	 * Raw strings from the JSON task parameters. setup4test replaces empty values with defaults
	 * and parses them into the int fields below, so a non-numeric value throws
	 * NumberFormatException out of setup4test.
	 */
	private String getthourghtime = "10";
	private String timeOut = "";  
	private String taskinterval = "10";
	private String runTime = "1";
	private String answerInterval = "";
	private String waitTimerBeforeCall_str = "";
	private String waitTimerAfterCall_str = "";
	int countRunTime = 0;
	int countTimeOut = 0;
	int countGetThourghtime = 0;
	int countTaskinterval = 0;
	int waitTimerBeforeCall = 0;
	int waitTimerAfterCall = 0;
//	界面展示的参数
	private List<String> realTimeLists = new CopyOnWriteArrayList<String>();

	private String startTime = "";
	private String startPhoneTime = "";
	private String detailNumber = "";   //拨打的详细电话号码，用来对比通话记录
	private int numberCount = 0;   //致电次数
	private String dialingPhoneTime = "";
	/**
	 * Each dialed number (dial mode) or incoming number (answer mode) is appended here;
	 * getDIALTarget returns the last entry for the summary row.
	 */
	private List<String> listDIALTarget = new ArrayList<String>();

	private String ringPhoneTime = "";
	private String answerPhoneTime = "";
	private boolean isCallFinish = false; //标识判断呼叫结束（测试结束）
	private boolean isDialing = false;  //标识是否正在拨打
	private boolean isActive = false;   // 标识通话是否接通

	private int dailTime = 0;
	private int WaitTimer_AfterCall = 0;


	private CopyOnWriteArrayList<String> detailReport;   //复制写入列表详表，在多线程数据处理的时候
	private CopyOnWriteArrayList<String> summaryReport;  //简表数据处理
	/**
	 * Lines already handed out by the previous obtainDetailReportInfo and obtainSummaryReportInfo
	 * calls, kept so the next call can leave them out.
	 */
	private List<String> tempDetailReport;  //详表临时数据
	private List<String> tempSummaryReport; //简表临时数据
	private String targetNum = "";
	private String executeID = "";
	private String statusID = "";
	private String lastPhoneNum = "";
	private String OTSLanguageCode = "";
	private String startRecordTime = "";

	private int nowTimeStatus = 32768; // 当前通话状态，32768表示未处于通话流程
	
	private PhoneDialSchaduleInfo phoneDialSchaduleInfo = null;
	private PhoneAnswerSchaduleInfo phoneAnswerSchaduleInfo = null;

	/**
	 * DialPhoneAgainThread samples the network and call log only while this is true; callPhone
	 * sets it, and runCallEndable clears it once a call has been wrapped up.
	 */
	private boolean ifLooper = true;
	private boolean DualStandby = false;
	private long connectSum = 0;
	private String audioSampleId;

	public MosMainActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public void onInit(ISpeechModule speechModule, int status) {
	}

	/**
	 * Network type for the summary row in dial mode; answer mode uses getNetStyle instead.
	 */
	private String getNetWorkType() {
		return NetworkUtil.getCurrentNetworkUseMethoddispatchNetWorkTypes(context);
	}

	@SuppressWarnings("static-access")
	private void sendLog(String msg, boolean isShowEnd, boolean isShowHoleTime) {
		String messageEnd = getMessageEnd();
		String time = null;
		if (isShowHoleTime) {
			time = TimesUtil.getTimes();
		} else {
			time = TimesUtil.getMillTimes();
		}

		String message;
		if (isShowEnd) {
			message = time + "  " + msg + messageEnd;

		} else {
			message = time + "  " + msg;

		}
		realTimeLists.add(message);

		if (!message.contains("|progress")) {
			CSVUtil.outputLog(settings.getDetailCSV(), message);
			detailReport.add(message);
		}
	}

	/**
	 * Announces the wait, then sleeps in one-second steps and logs "index of total" until the
	 * given number of seconds has passed. Because currentTime starts at 0, the first check always
	 * passes, so even a wait of 0 sleeps once and logs one line. For time 3 it logs roughly
	 * indices 1, 2 and 3. isCallFinish is not checked inside; executeAction checks it afterwards.
	 */
	private void waitDuringTest(long time, String info, String endInfo) {
		String startPhoneInfoForLog;
		if (OTSLanguageCode.equals("en")) {
			startPhoneInfoForLog = info + "，" + LanguageManager.getInstance().getString("info1") + time
					+ LanguageManager.getInstance().getString("info2") + endInfo;
		} else {
			startPhoneInfoForLog = LanguageManager.getInstance().getString("info", info, time, endInfo);
		}

		sendLog(startPhoneInfoForLog, true, false);
		long startTime = System.currentTimeMillis();
		long currentTime = 0;
		int index = 1;
		while ((currentTime - startTime) < time * 1000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendLog(LanguageManager.getInstance().getString("wait", index, time), true, false);
			currentTime = System.currentTimeMillis();
			index++;
		}
	}

	/**
	 * Notes whether the phone was on LTE before dialing, which DialPhoneAgainThread needs for
	 * fallback timing. It clears the per-call flags and sets startTimeOut for runIsTimeOut before
	 * firing ACTION_CALL.
	 */
	private void callPhone(String phoneNumber) {
		try {
			isLteBeforeTest = NetworkUtil.isConnect2Gor3GNoWifi(context).equalsIgnoreCase("lte");
			isActive = false;
			isDialing = false;
			isAlerting = false;
			startTimeOut = System.currentTimeMillis();
			String uri = "tel:" + phoneNumber;
			Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			// NEW_TASK is needed because context is usually the host's Context passed to
			// setup4test, not this Activity.
			intentPhone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentPhone);
			
			ifLooper = true;
			// The sampling thread is started on the first call only; it keeps looping across later
			// runs until isCallFinish.
			if (!dialPhoneAgainThread.isAlive()) {
				dialPhoneAgainThread.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
			OTSLog.out("MainActivity.java -> callPhone() 出问题了!!");

		}
	}

	/**
	 * Hangs up through the ITelephony handle obtained in setup4test; does nothing when that lookup
	 * failed and left it null.
	 */
	private void closePhone() {
		try {
			if (iTelephony != null) {
				iTelephony.endCall();
			}

		} catch (Exception e) {
			e.printStackTrace();
			OTSLog.out("MainActivity.java -> closePhone() 出问题了!!");
		}
	}

	/**
	 * Reports the stop to the status server under executeID, then interrupts and drops MyThread.
	 * It runs both from stopTask and from MyThread itself once its runs are done.
	 */
	private void stopThread() {
		try {

			StatusUtils.uploadStopStatus(context, executeID);
			if (myThread != null) {
				myThread.interrupt();
				myThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getMessageEnd() {

		return "|detailContent";

	}

	/**
	 * Zeroes Calendar.HOUR, MINUTE, SECOND and MILLISECOND of the current time and returns the
	 * result in epoch milliseconds; callers pass it to getQureyData.
	 */
	private long getToday0Millis() {
		Calendar instance = Calendar.getInstance();
		instance.set(Calendar.HOUR, 0);
		instance.set(Calendar.MINUTE, 0);
		instance.set(Calendar.SECOND, 0);
		instance.set(Calendar.MILLISECOND, 0);
		return instance.getTimeInMillis();
	}

	private void log(String msg) {
		OTSLog.d("123456", msg);
	}


	/**
	 * Records the call to the index-0 voice file name. Any leftover file is deleted first so that
	 * runnableAudio only finds a new recording. isRecordStop is cleared here, and stopTask spins
	 * until runnableAudio sets it again. RecordType comes from the JSON parameters.
	 */
	private void startAudio() {
		try {
			log("开始录音");
			String autioPath = voiceMediaInfo.getVoiceName(0, taskitemid, taskCid, startRecordTime);
			log(autioPath);
			File file = new File(autioPath);
			if (file.exists()) {
				file.delete();
			}
			waitTime = 0;
			wavUtil = new AudioUtil(RecordType);
			isRecordStop = false;
			boolean isRecordNormally = wavUtil.startRecord(autioPath);
			if (isRecordNormally) {
				Toast.makeText(context, LanguageManager.getInstance().getString("callRecordStart"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, LanguageManager.getInstance().getString("callrecordFalse"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * When not rooted, it waits one second after stopping the recorder and then starts
	 * runnableAudio on a new thread. runnableAudio waits for the file, runs the VAD analysis and
	 * sets isRecordStop back to true.
	 */
	private void stopAudio() {
		log("停止录音");
		if (wavUtil != null) {
			wavUtil.stopRecord();
			if (!isPhoneRoot) { // 非root时才进行音频校验
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				new Thread(runnableAudio).start();
			}

		}
	}

	/**
	 * On a background thread it reads the WAV file in one go, using available() as its size, and
	 * drops the header. It runs the VAD check at 16000 Hz and turns the detected speech start into
	 * waitTime. Finally it copies the recording to the index-1 voice file name. When mVad is null,
	 * intentInfo stays null, so begin_time is 0 and the call is treated as unanswered.
	 */
	private void startAnalyzeAudio(final String audioPath) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				long begin = SystemClock.elapsedRealtime();

				InputStream in = null;
				try {
					File file = new File(audioPath);
					log(audioPath + ";" + file.exists());
					if (!file.exists()) {
						log("录音文件不存在!");
					} else {
						in = new FileInputStream(file);
						int availableBytes = in.available();
						byte[] pcm = new byte[availableBytes - WAV_HEAD_LEN];
						in.skip(WAV_HEAD_LEN);
						new DataInputStream(in).readFully(pcm); // 读pcm,16000Hz
						in.close();
						Intent intentInfo = null;
						if (mVad != null) {
							mVad.setParameter("vad_bos", "25000");
							mVad.setParameter("vad_eos", "500");
							mVad.setParameter("sample_rate", "16000");
							intentInfo = mVad.check(pcm);
						}
						int begin_time = 0;
						int end_time = 0;
						int speech_over;
						if (intentInfo != null) {
							intentInfo.getIntExtra("errorCode", -1);
							begin_time = intentInfo.getIntExtra("speechStart", 0);
							end_time = intentInfo.getIntExtra("speechEnd", 0);

						}
						// Worked example: a speechStart of 3200 gives waitTime 100 and a speechEnd
						// of 6400 gives speech_over 200; the integer division drops any remainder.
						waitTime = begin_time / 32;
						if (summaryInfo != null) {
							summaryInfo.setWaitTime(String.valueOf(waitTime));
						}
						log("waitTime:" + waitTime);
						speech_over = end_time / 32;
						long time = SystemClock.elapsedRealtime() - begin;
						String msg = LanguageManager.getInstance().getString("msg", begin_time, end_time, speech_over,
								time);
						log(msg);
						// 判断是否接听，等待时间是否超时
						if (waitTime == 0) {
							answerPhoneTime = "--";
						} else {
							MESSAGE_SUCCESS++;
							answerPhoneTime = TimesUtil.getWaitTime(startPhoneTime, waitTime);
						}
						AudioUtil.copyFile(audioPath,
								voiceMediaInfo.getVoiceName(1, taskitemid, taskCid, ""));
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Radio network type stored in the summary row for answered calls.
	 */
	public String getNetStyle() {
		return NetworkUtil.getRadioNetworkType(context);
	}


	@Override
	public String setup4test(Context paramContext, Bundle paramBundle) {
		String initMessage = "fail";
		// Trims the system call log to its newest 480 entries so that getQureyData's row counts
		// stay small.
		removeExpiredEntriesLessRecordNumber(paramContext, 480);
		this.context = paramContext;
		try {
			mVad = new VadChecker(paramContext, this.initL);
		} catch (Exception e) {
		}
		resultInfo = new ResultInfo();
		voiceMediaInfo = new VoiceMediaInfo();
		settings = new TestSettings();
		// The phone-state receiver is registered for both modes; teardown4test is the only place
		// that unregisters it.
		paramContext.registerReceiver(this.PhoneStateListenerReciever,
				new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE); //创建获取系统层面的电话管理器；
		}
		if (iTelephony == null) {
			try {
				iTelephony = PhoneUtils.getITelephony(telephonyManager);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(PhoneUtils.checkRoot()){
			try{
				// Copied into the app's own folder, then into data/local/tmp as root, which keeps
				// that folder closed to other apps.
				File engineJar = new File(paramContext.getFilesDir(), "OTSUIAutomatorEngine.jar");
				AssertUtils.copyDateFromAssetToPhone(paramContext,"OTSUIAutomatorEngine.jar",engineJar.getPath());
				// uiautomator runtest, as used by autoAnswerCallUIAutomator, loads the jar by this
				// name from that folder.
				NetworkUtil.runRootCommand("cp " + engineJar.getPath() + " data/local/tmp/OTSUIAutomatorEngine.jar");
			}catch(Exception e){
				OTSLog.e("1234563", "copy uiautomator engine fail: " + e.getMessage());
			}
		}

		// 是否有ROOT权限
		if (isRoot()) {
			isPhoneRoot = true;
			new Thread(runCallStat).start();
		} else {
			isPhoneRoot = false;
			isAnswer = "--";
		}
		// 当需要检查的参数都存在的状况下才执行测试
		if (paramContext != null && paramBundle != null) {

			OTSLanguageCode = paramBundle.getString("OTSLanguageCode");
			OTSCloudServerIP = paramBundle.getString("OTSCloudServerIP");
			StatusUtils.setServerAddress(OTSCloudServerIP);
			if (OTSLanguageCode == null || "".equals(OTSLanguageCode)) {
				OTSLanguageCode = "zh";
			}

			LanguageManager.getInstance().init(MosMainActivity.class, OTSLanguageCode);

			this.taskItemParamPath = paramBundle.getString("taskItemParamPath");
			// From here on the field holds the file's text rather than its path, or null when the
			// file is missing or unreadable; JSONUtil is given that text.
			taskItemParamPath = ReadFile(taskItemParamPath);
			taskItemScriptPath = paramBundle.getString("taskItemScriptPath");
			taskItemOutputPath = paramBundle.getString("taskItemOutputPath");
			taskItemOutputDetailReportPath = paramBundle.getString("taskItemOutputDetailReportPath");
			taskItemTempPath = paramBundle.getString("taskItemTempPath");
			OTSPackageName = paramBundle.getString("OTSPackageName");
			OTSVersionName = paramBundle.getString("OTSVersionName");
			baseStandardNum = paramBundle.getString("baseStandardNum");
			localPhoneNum = paramBundle.getString("localPhoneNum");
			targetPhoneNum = paramBundle.getString("targetPhoneNum");
			taskItemChildFileName = paramBundle.getString("taskItemChildFileName");
			taskCid = paramBundle.getString("cid");
			TestSettings.OTSVersionName = OTSVersionName;

			taskItemLogPath = paramBundle.getString("taskItemLogPath");
			testdescription = paramBundle.getString("TestDescription");
			if (testdescription == null) {
				testdescription = "N/A";
			} else if ("".equals(testdescription)) {
				testdescription = "N/A";
			}

			DualStandby = NetworkUtil.isSvLteDefault();
			DualStandby = paramBundle.getBoolean("DualStandby");
			// Without a log path, voice media go under an ots log folder on external storage;
			// voiceMediaPath is created if absent.
			if(taskItemLogPath == null){			
				taskItemLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "ots" + File.separator
						+ "1.3.0" + File.separator + "log";
			}
			voiceMediaPath = taskItemLogPath + File.separator	+ "voicemedia";

			File voiceMediaPathFile = new File(voiceMediaPath);
			if(!voiceMediaPathFile.exists()){
				voiceMediaPathFile.mkdirs();
			}

			// The recording timestamp is the last "-"-separated part of the output path, up to its
			// first dot. For example, "report-123456.csv" gives "123456". The part after the last
			// "-" must contain a dot, or substring throws. A result containing "summary" is
			// replaced by "".
			String[] lastparts=taskItemOutputPath.split("-");
			String lastpart=lastparts[lastparts.length-1];
			String timestamp;
			timestamp = lastpart.substring(0,lastpart.indexOf("."));
			if(taskItemTempPath==null||taskItemTempPath.equals("")) {
				taskItemTempPath = SDCard;
			}
			voiceMediaInfo.setVoiceTempPath(taskItemTempPath);
			voiceMediaInfo.setVoiceMeiaPath(voiceMediaPath);
			if (timestamp.contains("summary")) {
				timestamp = "";
			}
			voiceMediaInfo.setTimestamp(timestamp);
			startRecordTime = timestamp;

			// settings takes the paths exactly as passed; the fallbacks below change only the
			// fields, not settings.
			settings.setAbstractCSV(taskItemOutputPath);
			settings.setDetailCSV(taskItemOutputDetailReportPath);
			if(taskItemOutputPath==null||taskItemOutputPath.equals("")){
				taskItemOutputPath = abstractPath;
			}
			if(taskItemOutputDetailReportPath==null||taskItemOutputDetailReportPath.equals("")){
				taskItemOutputDetailReportPath = detailPath;
			}
			// Without parameter text the string defaults are set, but the count* ints keep their
			// current values and the report lists are not created, and initMessage stays "fail".
			if (taskItemParamPath == null) {
				DIALTarget = "10086";
				getthourghtime = "10";
				timeOut = "60";
				taskinterval = "10";
				runTime = "5";
				callLogDelay = "5";
			} else {
				try {
					jsonUtil = new JSONUtil(taskItemParamPath,
							context, localPhoneNum, targetPhoneNum);
					requestType = jsonUtil.getRequestType();
					DIALtargettype = jsonUtil.getDIALtargettype();
					recording = jsonUtil.getRecording();
					getthourghtime = jsonUtil.getGetthourghtime();
					timeOut= jsonUtil.getTimeOut();
					taskinterval = jsonUtil.getTaskinterval();
					runTime = jsonUtil.getRunTime();
					this.audioSampleId = jsonUtil.getAudioid();
					// Seconds beganRecording waits after a trigger before checking that the call
					// is still off-hook; a non-numeric value falls back to 10.
					try{
						dialRecordDelay = Integer.parseInt(jsonUtil.getDialRecordDelay());
					}catch(NumberFormatException e){
						dialRecordDelay = 10;
					}
					// A non-empty audio sample id also serves as the cid when none was passed;
					// otherwise the id is shown as "--".
					if(this.audioSampleId!=null && !"".equals(audioSampleId)){
						if(taskCid == null || "".equals(taskCid)){
							taskCid = audioSampleId;
						}
					}else{
						audioSampleId = "--";
					}
					if(runTime == null || runTime.equals("")) {
						runTime = "1";
					}
					voiceMediaInfo.setRuntime(runTime);
					answerInterval = jsonUtil.getAnswerInterval();
					waitTimerBeforeCall_str = jsonUtil.getWaitTimer_BeforeCall();
					waitTimerAfterCall_str = jsonUtil.getWaitTimer_AfterCall();
					statusID = jsonUtil.getStatusCode();
					targetNum = jsonUtil.getDIALTarget();
					RecordType = jsonUtil.getRecodeType();
					callLogDelay = jsonUtil.getCallLogDelay();
					log("RecordType = " +RecordType);
					taskitemid = jsonUtil.getTaskItemID();
					if (requestType.equals(""))
						requestType = "1";
					if (callLogDelay.equals(""))
						callLogDelay = "0";	
					if (DIALtargettype.equals(""))
						DIALtargettype = "0";
					if (recording.equals(""))
						recording = "1";
					if (getthourghtime.equals(""))
						getthourghtime = "10";
					if (timeOut.equals(""))
						timeOut = "60";
					if (taskinterval.equals(""))
						taskinterval = "10";
					if (runTime.equals(""))
						runTime = "1";
					if (answerInterval.equals(""))
						answerInterval = "0";
					
					if (getthourghtime.equals("") || timeOut.equals("")
							|| taskinterval.equals("") || runTime.equals("")) {
						initMessage = "fail";
					} else {
						initMessage = "success";
					}
					if (waitTimerBeforeCall_str.equals(""))
						waitTimerBeforeCall_str = "0";
					if (waitTimerAfterCall_str.equals(""))
						waitTimerAfterCall_str = "0";
					// Worked example: runTime "3" makes MyThread dial 3 times, and getthourghtime
					// "10" makes the hold threads hang up after 10 one-second ticks.
					countRunTime = Integer.parseInt(runTime);
					countGetThourghtime = Integer.parseInt(getthourghtime);
					countTimeOut = Integer.parseInt(timeOut);
					countTaskinterval = Integer.parseInt(taskinterval);
					waitTimerBeforeCall = Integer.parseInt(waitTimerBeforeCall_str);
					waitTimerAfterCall = Integer.parseInt(waitTimerAfterCall_str);
					// Number of one-second call-log polls runCallEndable may make after a call
					// when no connect time has been found yet.
					WaitTimer_AfterCall = Integer.parseInt(callLogDelay);

				} catch (IOException e) {
					e.printStackTrace();
				}
				// Recording mode "2" starts the recorder on the MOS_CALL_RECORD_START_ACTION
				// broadcast instead of at off-hook.
				if(recording.equals("2")){
					registerBoradcastReceiver();
				}
				// Dial mode also listens for the incoming_number extra at off-hook.
				// PhoneStateListenerReciever's dial-mode OFFHOOK branch only proceeds while the
				// number stays the same as the first one captured.
				if(requestType.equals("0")){
					try{
						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
						broadcastReceiverMgr = new BroadcastReceiverMgr();
						context.registerReceiver(broadcastReceiverMgr, intentFilter);
					}catch(Exception e){
						e.printStackTrace();
					}

				}
				detailReport = new CopyOnWriteArrayList<String>();
				summaryReport = new CopyOnWriteArrayList<String>();
				tempDetailReport = new ArrayList<String>();
				tempSummaryReport = new ArrayList<String>();

			}
		}

		return initMessage;

	}
	/**
	 * True when no recording is pending: startAudio clears it, runnableAudio sets it, and stopTask
	 * waits on it.
	 */
	private boolean isRecordStop = true;
	@SuppressWarnings("deprecation")
	@Override
	public void executeTest() {
		clear();
		phoneState = STATE_RUN;  //execute running work
		isCallFinish = false;
		if (handlerIsTimeOut == null) {
			handlerIsTimeOut = new Handler();
		}
		startTime = TimesUtil.getTimes();
		startTimeLong = System.currentTimeMillis();
		ItemstartTime = System.currentTimeMillis();
		if (resultInfo != null) {
			resultInfo.setRequestType(requestType);
			resultInfo.setStartTestTime(startTime);
		}
		// getSimpleString also sets MESSAGE_COUNT to the configured run count.
		this.sendLog(getSimpleString(),false,true);


		String summaryTitle = getAbstractTitle();
		CSVUtil.outputLog(settings.getAbstractCSV(), summaryTitle);
		summaryReport.add(summaryTitle);
		// Created here but only started by the first callPhone.
		if (dialPhoneAgainThread == null) {
			dialPhoneAgainThread = new DialPhoneAgainThread();
		}
		if (myThread == null) {
			myThread = new MyThread();
		}
		if (requestType.equals("0")) {
			if (phoneDialSchaduleInfo == null) {
				phoneDialSchaduleInfo = new PhoneDialSchaduleInfo();
			}
			phoneDialSchaduleInfo.setTotalEstablishedTime(countGetThourghtime);

			myThread.start();
		} else if (requestType.equals("1")) {
			if (phoneAnswerSchaduleInfo == null) {
				phoneAnswerSchaduleInfo = new PhoneAnswerSchaduleInfo();
			}
			phoneAnswerSchaduleInfo.setAnswerDuration(countGetThourghtime);
			new Thread() {
				public void run() {
					super.run();
					executeID = StatusUtils.uploadStatus(context, statusID,
							"2", localPhoneNum, targetPhoneNum).executeID;

					startShowMonitoring();
				}
			}.start();

		}
		// Added after clear() has emptied the list, so these two tagged lines survive into this
		// test's output.
		realTimeLists.add(this.audioSampleId +"|audiosampleid");
		realTimeLists.add(startRecordTime + "|startrecordtime");
	}

	@Override
	public void stopTask() {
		isCallFinish = true;

		if (recording.equals("2")&&mBroadcastReceiver!=null){
			try {
				// The catch lets stopTask run more than once, since the answer-mode path calls it
				// on its own as well.
				context.unregisterReceiver(mBroadcastReceiver);
			} catch (IllegalArgumentException e) {
				// already unregistered by an earlier stopTask
			}
		}
		if(this.broadcastReceiverMgr!=null){
			context.unregisterReceiver(broadcastReceiverMgr);
			broadcastReceiverMgr = null;
		}
		if (phoneDialSchaduleInfo != null) {
			phoneDialSchaduleInfo.setSingTestFinish(true);
		}
		if (phoneAnswerSchaduleInfo != null) {
			phoneAnswerSchaduleInfo.setTestFinished(true);
		}
		isContinueShowMonitoring = false;
		closePhone();
		if (recording.equals("1") || recording.equals("2")) {
			stopAudio();
		}
		if (recording.equals("1") || recording.equals("2")) {
			while (!isRecordStop) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					
					e1.printStackTrace();
				}
			}
		}
		stopThread();
		phoneState = STATE_FINISH;

	}

	/**
	 * Returns the live list, not a copy, so the caller also sees lines appended later;
	 * executeTest's clear() empties it.
	 */
	@Override
	public List<String> checkStatus2() {

		return realTimeLists;
	}

	/**
	 * Static, so it is shared across instances; clear() resets it to 0, and only MyThread or
	 * stopTask set it to STATE_FINISH.
	 */
	private static int phoneState = 0;

	private final int STATE_RUN = 0x120;
	private final int STATE_FINISH = 0x130;

	@Override
	public boolean isTestFinish() {
		boolean isfinish = false;
		if (phoneState == STATE_FINISH) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {

			}
			if (resultInfo != null) {
				resultInfo.setEndTime(TimesUtil.getTimes());
			}
			String prefix = "<" + taskItemChildFileName + ">" + "\n";

			String su = "";
			if (summaryInfo != null && resultInfo != null) {
				if (requestType.equals("0")) {
					// Dial-mode KPI: established seconds, elapsed seconds, success rate, run count
					// and wait time, joined by "$". For example, an elapsed 75300 ms shows as
					// 75.3(s); answer mode divides as longs, so it shows 75.
					su = "|" + new DecimalFormat("#.##").format(summaryInfo.getEstablishedTime()) + "(s)"
							+ "$" + new DecimalFormat("#.##").format((System.currentTimeMillis() - startTimeLong)/1000.0) + "(s)" + "$" + resultInfo.getSuccessRate()
							+ "$" + resultInfo.getMessageCount() + "$" + ((summaryInfo.getWaitTime() == null)?"0":summaryInfo.getWaitTime())+ "(s)" +"|kpi";

					log("kpi : " + su);
				} else if (requestType.equals("1")) {
					su = "|" + (System.currentTimeMillis() - startTimeLong)/1000 + "(s)$--$" + resultInfo.getSuccessRate() + "$" + resultInfo.getMessageCount()+"|kpi";
					log("kpi : " + su);
				}
			}
			realTimeLists.add(prefix + resultInfo.toString(true) + "|result" + su);

			String testScenarioStr = getTestScenario();
			CSVUtil.outputLog(settings.getAbstractCSV(), testScenarioStr);
			summaryReport.add(testScenarioStr);

			isfinish = true;
		}

		return isfinish;
	}

	/**
	 * Resets per-test flags, counters and call timestamps. It also empties realTimeLists, so lines
	 * the host has not yet read through checkStatus2 are dropped.
	 */
	private void clear() {
		isDialing = false;
		isActive = false;
		isAlerting = false;

		isIncomePhoneNum = false;
		isIncomePhoneNum1 = true;

		this.isStartluyin = true;
		numberCount =  0;

		dialingPhoneTime = "";
		realTimeLists.clear();

		MESSAGE_COUNT = 0;
		MESSAGE_SUCCESS = 0;
		MESSAGE_FAIL = 0;

		startTime = "";
		startPhoneTime = "";
		answerPhoneTime = "";

		detailNumber = "";
		phoneState = 0;

		incomePhoneNum = "0";
		incomePhoneNum2 = "0";

		endOutgoingCallTime = 0;
		startOutgoingCallTime = 0;
		outgoingCallDuration = 0;
		outgoingOffhook = false;
	}

	@Override
	public void teardown4test() {
		isContinueShowMonitoring = false;
		isCallFinish = true;
		isStartluyin = true;
		taskItemParamPath = null;
		taskItemScriptPath = null;
		taskItemOutputPath = null;
		taskItemTempPath = null;
		OTSPackageName = null;
		OTSVersionName = null;
		callLogDelay = "";

		listDIALTarget.clear();
		requestType = "";
		DIALtargettype = "";
		DIALTarget = "";
		recording = "";
		getthourghtime = "";
		timeOut = "";
		taskinterval = "";
		runTime = "";
		answerInterval = "";
		try {
			if (dialPhoneAgainThread.isAlive()) {
				dialPhoneAgainThread.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		lastPhoneNum = "";
		dialPhoneAgainThread = null;
		if (telephonyManager != null) {
			telephonyManager = null;
		}
		context.unregisterReceiver(PhoneStateListenerReciever);
		File temp = new File(SDCard + "/tempAudio.tmp");
		if (temp.exists()) {
			temp.delete();
		}
		if (mVad != null) {
			mVad.destory();
		}
		if (summaryReport != null) {
			summaryReport.clear();
		}
		if (detailReport != null) {
			detailReport.clear();
		}
		if (tempDetailReport != null) {
			tempDetailReport.clear();
		}
		if (tempSummaryReport != null) {
			tempSummaryReport.clear();
		}
	}

	/**
	 * Localized label for the test mode; an empty string for any requestType other than "0" or
	 * "1".
	 */
	private String getRequestType() {
		String s = "";
		if (requestType.equals("0")) {
			s = LanguageManager.getInstance().getString("callTest");
		}
		if (requestType.equals("1")) {
			s = LanguageManager.getInstance().getString("receivedTest");
		}
		return s;
	}

	/**
	 * Answers a ringing call without UI on older Android: it broadcasts a headset-hook key-up
	 * under CALL_PRIVILEGED, then a headset-unplugged state 0 to receivers registered at runtime.
	 */
	private void autoAnswerCall() {
		try {
			Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

			Intent HeadSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
			HeadSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			HeadSetUnPluggedintent.putExtra("state", 0);
			HeadSetUnPluggedintent.putExtra("name", "Headset");

			try {
				context.sendOrderedBroadcast(HeadSetUnPluggedintent, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * On Lollipop and later with root, it runs the UIAutomator engine jar through a root shell
	 * with a clickView event on the answer button's label. Only the named device model is handled;
	 * others get no auto-answer here.
	 */
	private void autoAnswerCallUIAutomator(){
		if(Build.MODEL.equalsIgnoreCase("htc m8t")){
			String jsonCommand = "{\"event\":[{\"name\":\"clickView\",\"value\":\"接听\",\"jumpfrom\":\"\",\"jumpto\":\"\"}]}";
			jsonCommand = UnicodeConverter.chineseToUnicode(ServiceTestJsonConverter.jsonCommandEncode(jsonCommand));
			String command = "uiautomator runtest OTSUIAutomatorEngine.jar -c com.chinamobile.uiautomator.OTSUIAutomatorTestEngine"+(TextUtils.isEmpty(jsonCommand)? "" : (" -e jsonCommand \""+jsonCommand+"\"")) ;
			NetworkUtil.runRootCommand(command);
		}
	}
	/**
	 * Dial-mode wait text. With recording "1", a waitTime of 0 names the saved recording instead
	 * of a time. With recording "0" it uses the call-log connect time. Commas are stripped so the
	 * text reaches the detail CSV through sendLog without a comma.
	 */
	private String getWaitString() {
		String wait = " ";
		if (requestType.equals("0") && recording.equals("1")) {
			if (waitTime == 0) {
				wait = LanguageManager.getInstance().getString("continueTime", voiceMediaInfo.getVoiceName(1, taskitemid, taskCid, ""));
			} else {
				wait = LanguageManager.getInstance().getString("waittiming", waitTime);
				if (wait != null && wait.contains(",")) {
					wait = wait.replace(",", "");
				}
			}
		} else if (requestType.equals("0") && recording.equals("0")) {
			if(summaryInfo!=null){
				wait = LanguageManager.getInstance().getString("waittiming", summaryInfo.getConnectTime());
			}
			
			if (wait != null && wait.contains(",")) {
				wait = wait.replace(",", "");
			}
		}
		return wait;
	}

	/**
	 * Every call adds the current connect time to connectSum, so calling it twice for one run
	 * counts that run twice.
	 */
	private String getConnectTimeString() {
		String wait = null;
		try {
			wait = " ";
			if (requestType.equals("0")) {
				if(summaryInfo != null){
					wait = LanguageManager.getInstance().getString("connectTimeM", summaryInfo.getConnectTime());
					connectSum += summaryInfo.getConnectTime();
				}
				
			}

			if (wait != null && wait.contains(",")) {
				wait = wait.replace(",", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wait;
	}

	private String getEstablishedTimeString() {
		String wait = " ";
		if (requestType.equals("0")) {
			if(summaryInfo!=null){
				wait = LanguageManager.getInstance().getString("establishTimeM", summaryInfo.getEstablishedTime());
			}
			
		}
		if (wait != null && wait.contains(",")) {
			wait = wait.replace(",", "");
		}
		return wait;
	}

	/**
	 * Cancelling a java.util.Timer is final; the same Timer cannot take new tasks afterwards.
	 */
	private void outgoingcallStop() {
		if (outgoingCallDetetingTimer != null) {
			outgoingCallDetetingTimer.cancel();
		}
	}
	
	/**
	 * Fills the summary row with the last number in listDIALTarget, which throws if nothing has
	 * been dialed or received yet.
	 */
	private String buildAbstractInfo() {
		String s = "";
		if (summaryInfo != null) {
			summaryInfo.phoneNumber = getDIALTarget();
			summaryInfo.audioId = this.audioSampleId;
			s = summaryInfo.toString();
		}
		return s;
	}

	/**
	 * Dial mode adds seven more localized column names after the first; answer mode gets only the
	 * first column before the |summaryTitle tag.
	 */
	private String getAbstractTitle() {
		StringBuilder builder = new StringBuilder();
		builder.append(LanguageManager.getInstance().getString("append"));
		if (requestType.equals("0")) {
			builder.append(",").append(LanguageManager.getInstance().getString("append1"));
			builder.append(",").append(LanguageManager.getInstance().getString("append2"));
			builder.append(",").append(LanguageManager.getInstance().getString("append3"));
			builder.append(",").append(LanguageManager.getInstance().getString("append4"));
			builder.append(",").append(LanguageManager.getInstance().getString("append5"));
			builder.append(",").append(LanguageManager.getInstance().getString("append17"));
			builder.append(",").append(LanguageManager.getInstance().getString("append18"));
		} 
		builder.append("|summaryTitle");
		return builder.toString();
	}

	@SuppressLint("NewApi")
	private String getTestScenario() {
		final String WARP = "\r\n"; 

		StringBuilder builder = new StringBuilder();
		builder.append(WARP).append("--- Test Scenario ---").append(WARP);

		builder.append(LanguageManager.getInstance().getString("getRequestType")).append(getRequestType()).append(WARP);
		builder.append(LanguageManager.getInstance().getString("getRecording")).append(getRecording()).append(WARP);
		builder.append(LanguageManager.getInstance().getString("getthourghtime")).append(LanguageManager.getInstance().getString("getthourghtime1", getthourghtime+"000")).append(WARP);
		builder.append(LanguageManager.getInstance().getString("timeOut")).append(LanguageManager.getInstance().getString("timeOut1", timeOut+"000")).append(WARP);
		builder.append(LanguageManager.getInstance().getString("taskinterval")).append(LanguageManager.getInstance().getString("taskinterval1", taskinterval+"000")).append(WARP);
		builder.append(LanguageManager.getInstance().getString("runTime"));
		if(resultInfo==null){
			builder.append("0");
		}else if(resultInfo!=null){
			builder.append(resultInfo.getMessageCount());
		}
		builder.append(WARP);
		if (executeID != null) {
			builder.append(LanguageManager.getInstance().getString("executeID")).append(executeID.isEmpty()?"--":executeID);
		}

		return builder.toString(); 
	}


	@SuppressLint("HandlerLeak")
	private Handler callHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OTSLog.i("123456", "callHandler.msg.what == " + msg.what);
			switch (msg.what) {
			case CALL_DIALING:
				dialingPhoneTime = TimesUtil.getTimes();
				log(startTimeOut + "");
				break;
			case CALL_ALERTING:
				ringPhoneTime = TimesUtil.getTimes();
				break;
			case CALL_TIMEOUT:
				MESSAGE_FAIL++;
				// CALL_TIMEOUT counts a failure and wakes any thread waiting on myThread's
				// monitor.
				synchronized (myThread) {
					myThread.notifyAll();
				}
				break;
			case CALL_ACTIVE:
				MESSAGE_SUCCESS++;
				if (resultInfo != null) {
					resultInfo.setSuccessCount(MESSAGE_SUCCESS);
				}
				isAnswer = LanguageManager.getInstance().getString("yes");
				answerPhoneTime = TimesUtil.getTimes();
				handlerIsTimeOut.removeCallbacks(runIsTimeOut);
				if (recording.equals("1")) {
					beganRecording();
				}
				try {
					Thread.sleep(countGetThourghtime * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (myThread) {
					myThread.notifyAll();
				}
				break;
			}
		}
	};
	/**
	 * Joins the file's lines with "\n\r" between them. It returns null when the file is missing or
	 * reading fails, and "" for an empty file.
	 */
	public static String ReadFile(String fileName) {
		BufferedReader reader = null;
		String laststr = "";
		try {
			File f = new File(fileName);
			if(!f.exists()) return null;
			FileReader fileReader = new FileReader(f);
			reader = new BufferedReader(fileReader);
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				laststr += (laststr.equals("") ? "" : "\n\r") + tempString;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return laststr;

	}
	/**
	 * Answer-mode idle loop: while isContinueShowMonitoring holds, it logs a monitoring line each
	 * second, the first with a full timestamp, plus the answer progress. The RINGING branch and
	 * stopTask end it by clearing the flag.
	 */
	private void startShowMonitoring() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int start = 1;
				while (isContinueShowMonitoring) {

					if (start == 1) {
						sendLog(LanguageManager.getInstance().getString("callMonitoring"), true, true);
					} else {
						sendLog(LanguageManager.getInstance().getString("callMonitoring"), true, false);
					}
					if (phoneAnswerSchaduleInfo != null) {
						phoneAnswerSchaduleInfo.setTestStatus(
								LanguageManager.getInstance().getString("callMonitoringforprogress"));
						sendLog(phoneAnswerSchaduleInfo.toString(), false, false);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					start++;
				}
			}
		}).start();
	}

	// 只保留最近recordNumber条通话记录
	private static void removeExpiredEntriesLessRecordNumber(Context context, int recordNumber) {
		// The subquery lists every call id after the newest recordNumber rows ordered by date;
		// SQLite's LIMIT -1 means no limit, so those rows are deleted. With 500 entries and 480,
		// the 20 oldest go.
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls._ID + " IN (SELECT " + CallLog.Calls._ID + " FROM " + "calls"
						+ " ORDER BY " + CallLog.Calls.DATE + " DESC" + " LIMIT -1 OFFSET " + recordNumber + ")",
				null);
	}

	private boolean isRoot() {
		return false;
	}

	private String testdescription;

	/**
	 * Besides building the start line, it sets MESSAGE_COUNT to countRunTime.
	 */
	private String getSimpleString() {
		String simple = "";
		try {
			this.MESSAGE_COUNT = countRunTime;
			simple = LanguageManager.getInstance().getString("simple",  getRequestType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return simple;
	}

	/**
	 * Queries call-log rows for detailNumber, newest first. When the row count rose by exactly one
	 * since the last query, it reads the newest row's duration. Connect time is then end minus
	 * duration minus off-hook start. For example, off-hook at 1000000 ms, idle at 1050000 ms and
	 * 30 s gives 20000 ms. The result is clamped at 0, and a duration of 0 forces 0.
	 */
	private void getQureyData(Long today0Millis) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		try {
			c = resolver.query(CallLog.Calls.CONTENT_URI,
					new String[] { "name", "number", "date", "duration", "type" },
					"number=?", new String[] { detailNumber }, "date DESC");
		} catch (SecurityException e) {
		}
		if (c != null) {
			count = c.getCount();
			c.moveToFirst();
		}
		// 通话记录新增一条时，读取本次通话时长
		if (count - count_pre == 1) {
			MESSAGE_SUCCESS++;
			outgoingCallDuration = Integer.parseInt(c.getString(c.getColumnIndex("duration")));
			long timeBeforeAnswer = endOutgoingCallTime - outgoingCallDuration * 1000 - startOutgoingCallTime;
			if (outgoingCallDuration == 0) {
				timeBeforeAnswer = 0;
			}
			if (timeBeforeAnswer < 0) {
				timeBeforeAnswer = 0;
			}
			if (summaryInfo != null) {
				summaryInfo.setConnectTime(timeBeforeAnswer);
				summaryInfo.setEstablishedTime(outgoingCallDuration);
			}
			if (resultInfo != null) {
				resultInfo.setPhonetimelong(String.valueOf(outgoingCallDuration));
				if (outgoingCallDuration > 0) {
					resultInfo.setSuccess(true);
					resultInfo.setSuccessCount(MESSAGE_SUCCESS);
				}
			}
		}
		if (c != null) {
			c.close();
		}
		count_pre = count;
	}

	/**
	 * The latest number dialed or received; an empty list throws IndexOutOfBoundsException.
	 */
	private String getDIALTarget() {
		int lenth = listDIALTarget.size();
		String s = listDIALTarget.get(lenth - 1);
		return s;
	}

	/**
	 * Localized yes or no for recording modes "1" and "0"; mode "2" yields an empty string.
	 */
	private String getRecording() {
		String s = "";
		if (recording.equals("0")) {
			s = LanguageManager.getInstance().getString("deny");
		}
		if (recording.equals("1")) {
			s = LanguageManager.getInstance().getString("yes");
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> obtainDetailReportInfo() {
		List<String> obtainDetailReport = (List<String>) detailReport.clone();
		for (int i = obtainDetailReport.size() - 1; i >= 0; i--) {
			if (tempDetailReport.contains(obtainDetailReport.get(i))) {
				detailReport.remove(i);
				obtainDetailReport.remove(i);
			}
		}
		tempDetailReport.clear();
		tempDetailReport.addAll(obtainDetailReport);
		return obtainDetailReport;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> obtainSummaryReportInfo() {
		List<String> obtainSummaryReport = (List<String>) summaryReport.clone();
		for (int i = obtainSummaryReport.size() - 1; i >= 0; i--) {
			if (tempSummaryReport.contains(obtainSummaryReport.get(i))) {
				summaryReport.remove(i);
				obtainSummaryReport.remove(i);
			}
		}
		tempSummaryReport.clear();
		tempSummaryReport.addAll(obtainSummaryReport);
		return obtainSummaryReport;
	}

	/**
	 * Needed for recording mode "2"; mBroadcastReceiver then starts the recorder when the record
	 * action arrives.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(record_action);
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Code 1300 re-posts runnableAudio after 200 ms; code 1400 starts the analysis directly and
	 * drops any pending runnableAudio.
	 */
	private Handler handlerAudio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OTSLog.i("123456", "handlerAudio.msg.what == " + msg.what);
			switch (msg.what) {
			case 1400:
				try {
					startAnalyzeAudio(voiceMediaInfo.getVoiceName(0,taskitemid,taskCid,startRecordTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerAudio.removeCallbacks(runnableAudio);
				break;
			case 1300:
				handlerAudio.postDelayed(runnableAudio, 200);
				break;
			}
		}
	};


	/**
	 * For recording modes "1" and "2" it blocks, checking once a second, until the voice file
	 * appears, then starts the VAD analysis and sets isRecordStop. For other modes a missing file
	 * sends code 1300 so the check is retried later.
	 */
	private Runnable runnableAudio = new Runnable() {

		@Override
		public void run() {
			File file = new File(voiceMediaInfo.getVoiceName(0, taskitemid,taskCid, startRecordTime));

			while ((recording.equals("1") && (!file.exists())) || (recording.equals("2") && (!file.exists()))) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!file.exists()) {
				if (handlerAudio != null) {
					handlerAudio.sendEmptyMessage(1300);
				}
				return;
			} else {
				try {// 如果文件存在，开始进行音频 Vad算法检测
					startAnalyzeAudio(voiceMediaInfo.getVoiceName(0, taskitemid, taskCid,startRecordTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerAudio.removeCallbacks(runnableAudio);
				isRecordStop = true;
			}
		}
	};

	/**
	 * Reads the current state from TelephonyManager rather than from the intent. nowTimeStatus
	 * guards each branch, so repeated broadcasts for the same state are handled once per call.
	 */
	private BroadcastReceiver PhoneStateListenerReciever = new BroadcastReceiver() {

		// checkPhone records that a RINGING or OFFHOOK transition was handled, and IDLE only wraps
		// a call up when it is set. isOFFHOOK tells runCallEndable whether the call was picked up
		// before it polls the call log.
		private boolean checkPhone = false;  //电话状态检查
		private boolean canStopTest = false;
		private boolean isOFFHOOK = false;
		private String newIncomingNumber = "";

		public void onReceive(Context context, Intent intent) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				// Dial mode ignores RINGING; only other modes react to it.
				if (!requestType.equals("0")) {
					isOFFHOOK = false;
					canStopTest = true;
					if (nowTimeStatus != TelephonyManager.CALL_STATE_RINGING) {

						nowTimeStatus = TelephonyManager.CALL_STATE_RINGING;
						newIncomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
						listDIALTarget.add(newIncomingNumber);
						isContinueShowMonitoring = false;
						if(requestType.equals("1")){
							numberCount++;
							phoneAnswerSchaduleInfo.setRingTime(numberCount);
							phoneAnswerSchaduleInfo.setTestFinished(false);
							phoneAnswerSchaduleInfo.setHoldonDuration(0);
							if (resultInfo != null) {
								resultInfo.setMessageCount(numberCount);
								resultInfo.setLastInComingRingTime(TimesUtil.getTimes());
								resultInfo.setInComingNumber((TextUtils.isEmpty(newIncomingNumber)?"--":newIncomingNumber));
							}
							OTSLog.out("有电话打进来");
							ringPhoneTime = TimesUtil.getTimes();
							summaryInfo = new SummaryInfo();
							summaryInfo.setStartTime(ringPhoneTime);
							summaryInfo.setNetwork(getNetStyle());
							summaryInfo.setTestType("1");
							sendLog(LanguageManager.getInstance().getString("numberCount", numberCount, getRequestType()), true, false);
							sendLog(LanguageManager.getInstance().getString("shaking"), false, false);
							// Waits answerInterval seconds while the phone is still ringing,
							// logging each second, then answers. With answerInterval 3 it logs
							// ticks 1 and 2 and answers at tick 3, after about two seconds; with 0
							// it answers at once. Lollipop and later need root and the UIAutomator
							// path, and older versions use the headset broadcasts.
							if(answerInterval != null || !answerInterval.equals("")){
								final long answer = Long.parseLong(answerInterval);

								new Thread(new Runnable(){      
									int time = 1;
									@Override
									public void run(){                                           

										while(nowTimeStatus==TelephonyManager.CALL_STATE_RINGING){   
											if(time<answer ){   
												try {   
													Thread.sleep(1000);   
												} catch (InterruptedException e) {   
													e.printStackTrace();   
												}   
												sendLog(LanguageManager.getInstance().getString("shaking",time++), true, false);
												if (phoneAnswerSchaduleInfo != null) {
													phoneAnswerSchaduleInfo
													.setTestStatus(LanguageManager.getInstance().getString("shakingforprogress"));
													sendLog(phoneAnswerSchaduleInfo.toString(), false, false);
												}
											}else{     
												if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
													if(PhoneUtils.checkRoot()){
														autoAnswerCallUIAutomator();
													}
												}else{
													autoAnswerCall();   
												}
												break;
											}                                               
										}                                    
									}                               
								}).start(); 
							}
							
						}
						checkPhone = true;
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// In dial mode it goes on only while the latest off-hook number equals the first
				// one BroadcastReceiverMgr captured; both start as "0", so a call without that
				// extra still passes.
				if (incomePhoneNum2 != null && incomePhoneNum != null  && requestType != null) {
					if ("0".equals(requestType)) {
						if (!incomePhoneNum2.equals(incomePhoneNum)) {
							break;
						}
					}

					isOFFHOOK = true;
					if (nowTimeStatus != TelephonyManager.CALL_STATE_OFFHOOK) {

						nowTimeStatus = TelephonyManager.CALL_STATE_OFFHOOK;
						// Off-hook time is the reference for getQureyData's connect time and for
						// DialPhoneAgainThread's fallback timing.
						startOutgoingCallTime = System.currentTimeMillis();
						outgoingOffhook = true;
						if(!isPhoneRoot){
							ringPhoneTime = TimesUtil.getTimes();
							answerPhoneTime = TimesUtil.getTimes();
						}
						if (recording.equals("1")) {
							beganRecording();
						}

						if (requestType.equals("0")) {
							sendLog(LanguageManager.getInstance().getString("numberCount", numberCount, getRequestType()), true, false);
							sendLog(LanguageManager.getInstance().getString("calling", detailNumber), true, false);
							// Counts held seconds while the call stays off-hook, updating
							// progress, and hangs up at countGetThourghtime. With 10, closePhone
							// is called at the tenth tick, and the IDLE broadcast then ends this
							// loop's condition.
							if (!isPhoneRoot) {
								new Thread(new Runnable(){
									@Override
									public void run() {
										int time = 0;
										phoneDialSchaduleInfo.setEstablishedTime(time);
										sendLog(LanguageManager.getInstance().getString("calling1"), true, false);
										while (nowTimeStatus == TelephonyManager.CALL_STATE_OFFHOOK) {
											try {
												Thread.sleep(1000);
												time++;
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if (nowTimeStatus == TelephonyManager.CALL_STATE_OFFHOOK) {
												sendLog(LanguageManager.getInstance().getString("callingTime", time), true, false);
												phoneDialSchaduleInfo.setEstablishedTime(time);
												sendLog(phoneDialSchaduleInfo.toString(), false, false);
											}
											if(time>=countGetThourghtime){	
												log("detail报告跳出时time的值"+time);
												log("detail报告跳出时countGetThourghtime的值"+countGetThourghtime);
												log("挂断电话的方法111111111111111111111");
												closePhone();
												break;
											}
										}
										log("detail报告跳出时time的值"+time);

									}}).start();

							}
						}
						// Answer mode counts the pickup as a success and runs a matching hold
						// timer that records the held seconds into the summary and result, and
						// hangs up at countGetThourghtime.
						if (requestType.equals("1")) {
							MESSAGE_SUCCESS++;
							answerPhoneTime = TimesUtil.getTimes();
							phoneAnswerSchaduleInfo.setHoldonTime(MESSAGE_SUCCESS);
							if(resultInfo != null){
								resultInfo.setSuccessCount(MESSAGE_SUCCESS);
								resultInfo.setLastInComingActionTime(answerPhoneTime);
							}
							sendLog(LanguageManager.getInstance().getString("receive"), false, false);
							sendLog(LanguageManager.getInstance().getString("linking"), false, false);
							if(summaryInfo != null){
								summaryInfo.setWaitTime("1");
							}
							new Thread(new Runnable() {

								@Override
								public void run() {
									int time = 0;
									phoneAnswerSchaduleInfo.setHoldonDuration(time);
									while (nowTimeStatus == TelephonyManager.CALL_STATE_OFFHOOK) {
										try {
											Thread.sleep(1000);
											time++;
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (nowTimeStatus == TelephonyManager.CALL_STATE_OFFHOOK) {
											sendLog(LanguageManager.getInstance().getString("linkingTime", time), true, false);
											phoneAnswerSchaduleInfo.setHoldonDuration(time);
											if (summaryInfo != null) {
												summaryInfo.setEstablishedTime(time);
											}
											if (resultInfo != null) {
												resultInfo.setPhonetimelong(String.valueOf(time));
											}
											if (phoneAnswerSchaduleInfo != null) {
												phoneAnswerSchaduleInfo
												.setTestStatus(LanguageManager.getInstance().getString("linking"));
												sendLog(phoneAnswerSchaduleInfo.toString(), false, false);
											}
										}
										if(time>=countGetThourghtime){	
											closePhone();
											break;
										}
									}
								}
							}).start();

						}
						checkPhone = true;
						canStopTest = true;
					}
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Runs only after a tracked RINGING or OFFHOOK state. It stamps the end time,
				// marks the progress objects finished and, in dial mode with recording, stops the
				// recorder. It hands the wrap-up to runCallEndable on a new thread so this
				// receiver returns quickly.
				if (nowTimeStatus != 32768) {

					nowTimeStatus = TelephonyManager.CALL_STATE_IDLE;
					endOutgoingCallTime = System.currentTimeMillis();
					outgoingOffhook = false;
					if (checkPhone) {
						isCalling = false;

						sendLog(LanguageManager.getInstance().getString("hangup"), false, false);

						if (phoneDialSchaduleInfo != null) {
							phoneDialSchaduleInfo.setSingTestFinish(true);
						}
						if (phoneAnswerSchaduleInfo != null) {
							phoneAnswerSchaduleInfo.setTestFinished(true);
						}
						if ((requestType.equals("0") && recording.equals("1")) || 
								requestType.equals("0") && recording.equals("2")) {
							stopAudio();
						}
						if (requestType.equals("0") && recording.equals("0")) {

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {

								e1.printStackTrace();
							}

						}

						new Thread(runCallEndable).start();      									
					}

					nowTimeStatus = 32768;
					checkPhone = false;
				}
				break;
			}
		}

		// Wrap-up after a call: it waits waitTimerAfterCall seconds, logging each one; with 5 it
		// logs 1/5 through 5/5. If the call was picked up but no connect time is known, it polls
		// the call log up to WaitTimer_AfterCall times. It then writes the summary row and sets
		// singleTimeRunFinish, which releases MyThread. In answer mode, a call that reached
		// ringing or off-hook stops the whole task.
		private Runnable runCallEndable = new Runnable() {
			private Looper mLooper;
			@Override
			public void run() {
				Looper.prepare();
				mLooper = Looper.myLooper();
				if (resultInfo != null) {
					resultInfo.setLastInComingEndTime(TimesUtil.getTimes());
				}
				int delay = 0;
				String callEndStr;

				if (OTSLanguageCode.equals("en")) {
					callEndStr = LanguageManager.getInstance().getString("callEndWithoutStopTime1") + "，"
							+ LanguageManager.getInstance().getString("callEndWithoutStopTime2")
							+ (waitTimerAfterCall - delay);
				} else {
					callEndStr = LanguageManager.getInstance().getString("callEnd", (waitTimerAfterCall - delay));
				}

				sendLog(callEndStr, true, false);
				while ((waitTimerAfterCall - delay) > 0 && !isCallFinish) {

					// Operator-number targets on an SvLTE device skip the after-call wait.
					if (DIALtargettype.equals("3") && NetworkUtil.isSvLte(context)) {
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					delay++;
					sendLog(LanguageManager.getInstance().getString("waiting", delay, waitTimerAfterCall), true, false);
					if (phoneDialSchaduleInfo != null) {
						sendLog(phoneDialSchaduleInfo.toString(), false, false);
						log("progressStr = " + phoneDialSchaduleInfo.toString());
					}
					if (phoneAnswerSchaduleInfo != null) {
						phoneAnswerSchaduleInfo
						.setTestStatus(LanguageManager.getInstance().getString("waitingprogress"));
						sendLog(phoneAnswerSchaduleInfo.toString(), false, false);
						log("progressStr = " + phoneAnswerSchaduleInfo.toString());
					}

				}

				sendLog(LanguageManager.getInstance().getString("callPhoneEnd"), true, false);
				final long today0Millis = getToday0Millis();
				if (summaryInfo.getConnectTime() == 0 && isOFFHOOK) {
					sendLog(LanguageManager.getInstance().getString("QueryCallRecords", WaitTimer_AfterCall), true,
							false);
					for (int i = 0; i < WaitTimer_AfterCall; i++) {
						if (isCallFinish)
							break;

						sendLog(LanguageManager.getInstance().getString("waiting", i + 1, WaitTimer_AfterCall), true,
								false);
						getQureyData(today0Millis);
						if (summaryInfo.getConnectTime() != 0) {
							sendLog(LanguageManager.getInstance().getString("QueryEnd"), true, false);
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (isCallFinish)
							break;
					}
				}
				if (requestType.equals("0")) {
					sendLog(LanguageManager.getInstance().getString("testReportCreate"), false, false);
					sendLog(getWaitString(), false, false);
					sendLog(getConnectTimeString(), false, false);
					sendLog(getEstablishedTimeString(), false, false);
					outgoingcallStop();
				}

				String abstractStr = buildAbstractInfo();
				if (settings != null) {
					CSVUtil.outputLog(settings.getAbstractCSV(), abstractStr);
				}
				if (summaryReport != null) {
					summaryReport.add(abstractStr);
				}
				if (isPhoneRoot) {
					isAnswer = LanguageManager.getInstance().getString("deny");
				}
				if (requestType.equals("1")) {
					sendLog(LanguageManager.getInstance().getString("testReportCreate"), false, false);
					sendLog(LanguageManager.getInstance().getString("TestcountEnd", numberCount), false, true);
					// canStopTest is set by the RINGING and OFFHOOK branches, so answer mode ends
					// the test after the first handled call; monitoring restarts only if neither
					// branch ran.
					if (canStopTest) {
						if (requestType.equals("1")) {
							stopTask();
						}
					}
					if(resultInfo != null){
						resultInfo.setEndTime(TimesUtil.getTimes());
					}

					if (phoneAnswerSchaduleInfo != null) {
						phoneAnswerSchaduleInfo.setTestFinished(true);
					}
					if (!canStopTest) {
						isContinueShowMonitoring = true;
						startShowMonitoring();
						canStopTest = false;
					}
				}
				singleTimeRunFinish = true;
				// The looper is quit before Looper.loop() is entered, so loop returns at once, and
				// ifLooper is then cleared until the next callPhone.
				if(mLooper!=null){
					mLooper.quit();
					mLooper = null;
				}
				Looper.loop();
				ifLooper = false;

			}};

		};

		/**
		 * Starts recording on the record action, once per test; clear() and teardown4test re-arm
		 * isStartluyin.
		 */
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(record_action) && isStartluyin) {
					beganRecording();
					isStartluyin = false;

				}
			}
		};

	private Handler handlerIsTimeOut = null;
	/**
	 * Polls every 200 ms. When dialing has begun, the call is not yet active and more than
	 * countTimeOut seconds have passed since startTimeOut, it sends CALL_TIMEOUT once and stops
	 * re-posting. With countTimeOut 60 it fires on the first tick after 60 s.
	 */
	private Runnable runIsTimeOut = new Runnable() {
		@Override
		public void run() {
			boolean timeOutRun = false;
			stopTimeOut = System.currentTimeMillis();
			long times = stopTimeOut - startTimeOut;
			if (isDialing && !isActive && times > countTimeOut * 1000) {
				callHandler.sendEmptyMessage(CALL_TIMEOUT);
				handlerIsTimeOut.removeCallbacks(runIsTimeOut);
				timeOutRun = true;
			}

			if (!timeOutRun) {
				handlerIsTimeOut.postDelayed(runIsTimeOut, 200);
			}
		}
	};

	/**
	 * Clears the radio log buffer, opens a su shell and streams the timestamped radio log line by
	 * line. Substrings ACTIVE, DIALING and ALERTING each trigger their handling once per call,
	 * guarded by the flags callPhone resets. It runs until the stream ends.
	 */
	private Runnable runCallStat = new Runnable() {
		String str = "";

		@Override
		public void run() {
			try {
				Runtime.getRuntime().exec("logcat -b radio -c");
				Process process = Runtime.getRuntime().exec("su");

				DataOutputStream dos = new DataOutputStream(process.getOutputStream());

				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				dos.writeBytes("logcat -v time -b radio\n");
				dos.flush();
				while ((str = reader.readLine()) != null) {
					if (str.contains("ACTIVE") == true) {
						isCalling = true;
						if (!isActive) {
							sendLog(LanguageManager.getInstance().getString("receive1"), true, false);

							new Thread(new Runnable() {
								@Override
								public void run() {
									int time = 0;
									sendLog(LanguageManager.getInstance().getString("linking"), true, false);
									while (isCalling) {
										try {
											Thread.sleep(1000);
											time++;
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (isCalling) {
											sendLog(LanguageManager.getInstance().getString("linkingTime", time), true, false);
										}
									}
								}
							}).start();

							isActive = true;
							callHandler.sendEmptyMessage(CALL_ACTIVE);
						}
					}

					if (str.contains("DIALING") == true) {
						if (!isDialing) {
							sendLog(LanguageManager.getInstance().getString("calling1"), true, false);
							isDialing = true;
							callHandler.sendEmptyMessage(CALL_DIALING);
							new Thread(new Runnable() {
								@Override
								public void run() {

									int time = 0;
									// str is the field the reader overwrites with each new line,
									// so this counter stops at the first later line that lacks
									// DIALING.
									while (str.contains("DIALING") == true) {
										try {
											Thread.sleep(1000);
											time++;
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (str.contains("DIALING") == true) {
											sendLog(LanguageManager.getInstance().getString("callingTime", time), true, false);
										}
									}
								}
							}).start();

						}
					}

					if (str.contains("ALERTING") == true) {
						if (!isAlerting) {
							callHandler.sendEmptyMessage(CALL_ALERTING);
							isAlerting = true;
						}
					}

					if (str.contains("HOLDING ") == true) {
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Once a second, while the test runs and ifLooper is set, it times circuit-switched fallback
	 * for calls started on LTE. The first 2G or 3G reading after off-hook records the milliseconds
	 * since off-hook as fallbackToCs; for example, seeing 2G 1800 ms later stores "1800". After
	 * hang-up, the first LTE reading records backToLte, but only once fallbackToCs exists. SvLTE
	 * devices, or calls not started on LTE, record "0".
	 */
	class DialPhoneAgainThread extends Thread {
		private long fallbackToCs = 0;
		private long backToLte = 0;

		@Override
		public void run() {
			while (!isCallFinish) {
				if (ifLooper) {	
					if (isLteBeforeTest) {
						String networkType = NetworkUtil.isConnect2Gor3GNoWifi(context);
						if (outgoingOffhook && startOutgoingCallTime != 0) {
							if (summaryInfo.getFallbackToCs() == null) {
								if (NetworkUtil.isSvLte(context)) {
									summaryInfo.setFallbackToCs("0");
								} else if (networkType.equalsIgnoreCase("2G") || networkType.equalsIgnoreCase("3G")) {
									fallbackToCs = System.currentTimeMillis() - startOutgoingCallTime;
									summaryInfo.setFallbackToCs(String.valueOf(fallbackToCs));
								}
							}
						} else if (!outgoingOffhook && endOutgoingCallTime != 0 && summaryInfo.getBackToLte() == null
								&& summaryInfo.getFallbackToCs() != null) {
							if (NetworkUtil.isSvLte(context)) {
								summaryInfo.setBackToLte("0");
							} else if (networkType.equalsIgnoreCase("lte")) {
								backToLte = System.currentTimeMillis() - endOutgoingCallTime;
								summaryInfo.setBackToLte(String.valueOf(backToLte));
							}
						}
					} else {
						summaryInfo.setFallbackToCs("0");
						summaryInfo.setBackToLte("0");
					}
					long today0Millis = getToday0Millis();
					getQureyData(today0Millis);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private DialPhoneAgainThread dialPhoneAgainThread;
	private boolean isPhoneRoot = false;
	/**
	 * Starts as this Activity and is replaced by the host's Context in setup4test.
	 */
	private Context context = this;
	private boolean isIncomePhoneNum = true;   //被叫
	private boolean isIncomePhoneNum1 = true;   //主叫
	private String RecordType;

	/**
	 * Fallback report locations, used only for the path fields when the Bundle gives empty output
	 * paths; both point to the same folder.
	 */
	private String detailPath = OTSDirManager.SD_PATH + OTSDirManager.OTS_REPORT_MANUAL +"/answer/";
	private String abstractPath = OTSDirManager.SD_PATH + OTSDirManager.OTS_REPORT_MANUAL +"/answer/";

	private boolean isStartluyin = true;
	/**
	 * MyThread sets this false before each call and waits in one-second steps until runCallEndable
	 * sets it true, so a run ends only after a tracked call reaches IDLE.
	 */
	private boolean singleTimeRunFinish = true;
	/**
	 * Run total and success and failure tallies; clear() zeroes them at the start of each test.
	 */
	private int MESSAGE_COUNT = 0;
	
	private int MESSAGE_SUCCESS = 0;
	private int MESSAGE_FAIL = 0;
	
	private boolean isAlerting = false;

	/**
	 * Dial start and latest check times for runIsTimeOut; startTimeOut is set by callPhone.
	 */
	private long startTimeOut = 0;
	private long stopTimeOut = 0;
	private int dialRecordDelay;
	private String callLogDelay;

	/**
	 * Broadcast action that starts recording in mode "2".
	 */
	private final String record_action = "MOS_CALL_RECORD_START_ACTION";
	private String taskItemLogPath;
	private String taskitemid;
	private long startTimeLong;
	private long ItemstartTime;
	private String voiceMediaPath;

	private boolean isCalling = false;

	private boolean isContinueShowMonitoring = true;
	private Timer outgoingCallDetetingTimer = new Timer();
	/**
	 * Off-hook and idle times of the current call, plus its logged duration; set by the
	 * phone-state receiver and getQureyData, and zeroed by clear().
	 */
	private long startOutgoingCallTime = 0;
	private long endOutgoingCallTime = 0;
	private int outgoingCallDuration = 0;
	private boolean outgoingOffhook = false;
	
	/**
	 * Set by callPhone; decides whether DialPhoneAgainThread measures fallback or writes "0".
	 */
	private boolean isLteBeforeTest = false;
	 
	/**
	 * At OFFHOOK it keeps the first non-empty incoming_number in both incomePhoneNum and
	 * incomePhoneNum2, and later ones in incomePhoneNum2 only. For example, first A and later B
	 * leave A and B, so PhoneStateListenerReciever skips dial-mode off-hook handling. Calls
	 * without the extra are ignored here.
	 */
	class BroadcastReceiverMgr extends BroadcastReceiver{



		@Override
		public void onReceive(Context context, Intent intent) {

			TelephonyManager telephony = (TelephonyManager)
			context.getSystemService(Context.TELEPHONY_SERVICE); //TelephonyManager object
			int state = telephony.getCallState();
			switch (state) 
			{


			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Bundle bundle1 = intent.getExtras();
				String incomePhoneNum3 = bundle1.getString("incoming_number");
				if(requestType.equals("0")){
					if( incomePhoneNum3 == null || incomePhoneNum3.equals("") ){
						break;
					}else{
						if(isIncomePhoneNum1 ){
							incomePhoneNum = bundle1.getString("incoming_number");
							incomePhoneNum2 = bundle1.getString("incoming_number");
							isIncomePhoneNum1 = false;
						}else{
							incomePhoneNum2 = bundle1.getString("incoming_number");
						}
					}
				}else{
					if( incomePhoneNum3 == null || incomePhoneNum3.equals("") ){
						break;
					}else{
						if(isIncomePhoneNum ){
							incomePhoneNum = bundle1.getString("incoming_number");	
							incomePhoneNum2 = bundle1.getString("incoming_number");
							isIncomePhoneNum = false;
						}else{
							incomePhoneNum2 = bundle1.getString("incoming_number");	
						}
					}
				}
				break;
			}
		}

		

	}

	/**
	 * Starts recording only if the call is still off-hook after dialRecordDelay seconds.
	 * For example, a delay of 10 starts 10 s after the trigger. The initial callState matches no
	 * case, so an interrupt or a missing TelephonyManager skips recording.
	 */
	private void beganRecording(){
		new Thread(){
			public void run() {
				int callState = 6666;
				try {
					Thread.sleep(dialRecordDelay * 1000);

					if (telephonyManager != null) {
						callState = telephonyManager.getCallState();
					}

				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				switch (callState) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
					startAudio();
					break;

				default:
					return;
				}

			};

		}.start();

	}

	private String isAnswer = "否";
	/**
	 * Dial-mode driver: with no SIM it only logs a notice; otherwise it runs every dial attempt.
	 * Either way it then sets STATE_FINISH and calls stopThread, which interrupts this same
	 * thread.
	 */
	private class MyThread extends Thread{
		@Override
		public void run() {
			try {
				if (!runTime.equals("") 
						&& !getthourghtime.equals("")
						&& !taskinterval.equals("")) {
					if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){                                          
						sendLog(LanguageManager.getInstance().getString("NoSimPhone"), false, false);
					}else{
						executeAction(DIALtargettype);
					}                                       			
					phoneState = STATE_FINISH;
					stopThread();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		

		

		/**
		 * For each run it resets the result, starts a new summary row and picks the number by
		 * target type. Type "1" uses the server's first number, "0" the JSON target, "2"
		 * targetPhoneNum, and "3" the operator number, with "2" and "3" falling back to "10086"
		 * when empty. It waits waitTimerBeforeCall seconds, dials, blocks until the call is
		 * wrapped up, then sleeps countTaskinterval seconds.
		 */
		private void executeAction(String string) {
			for(int i=0; i<countRunTime; i++){
				
				dailTime = i+1;
				if(resultInfo != null){
					resultInfo.setSuccess(false);
					resultInfo.setMessageCount(dailTime);
				}
				voiceMediaInfo.setRuntime(String.valueOf(dailTime));
				summaryInfo = new SummaryInfo();
				summaryInfo.setStartTime(TimesUtil.getTimes());
				summaryInfo.setTestType("0");
				summaryInfo.setDialTargettype(DIALtargettype);
				summaryInfo.setNetwork(getNetWorkType());
				if (resultInfo != null) {
					resultInfo.setStartTime(TimesUtil.getTimes());
				}
				sendLog(LanguageManager.getInstance().getString("TestCalledPhone", i+1), false, true);
				if (string.equals("1")) {
					
					StatusObject statusObject = StatusUtils.uploadStatus(context,
							statusID, "3", localPhoneNum, targetPhoneNum);
					
					// An empty or missing server list ends all runs only when nothing was dialed
					// before. Otherwise get(0) throws, the exception is swallowed, and
					// detailNumber keeps the previous run's number.
					if ((null == statusObject.num_list || statusObject.num_list.isEmpty())
							&& lastPhoneNum.equals("")) {
						sendLog(LanguageManager.getInstance().getString("synchronizeCalledPhoneFalse"), true, false);
						return;
					}
					try {
						detailNumber = statusObject.num_list.get(0);
					} catch (Exception e) {
					}
					executeID = statusObject.executeID;
				}
				if (string.equals("0")) 
				{
					detailNumber= targetNum;
					executeID = "";
				}
				if (string.equals("2")) {
					try {
						detailNumber = targetPhoneNum;
					} catch (Exception e) {
						detailNumber = "10086";
					}
					if (TextUtils.isEmpty(detailNumber)) {
						detailNumber = "10086";
					}
					executeID = "";
					if (TextUtils.isEmpty(detailNumber)) {
						sendLog(LanguageManager.getInstance().getString("calledPhoneFalse"), false, false);
						return;
					}
				}
				if (string.equals("3")) {
					detailNumber = StatusUtils.getOperatorPhoneNum();
				if (TextUtils.isEmpty(detailNumber)) {
						detailNumber = "10086";
					}
				}
				lastPhoneNum = detailNumber;
				
				listDIALTarget.add(detailNumber);
				
				sendLog(LanguageManager.getInstance().getString("synchronizePhoneSuccess", detailNumber), false, false);

				singleTimeRunFinish = false;
				waitDuringTest(waitTimerBeforeCall, LanguageManager.getInstance().getString("testCountStart", i+1), LanguageManager.getInstance().getString("start"));
				// stopTask during the pre-call wait sets isCallFinish, and this check then skips
				// dialing.
				if(isCallFinish){break;}
				startPhoneTime = TimesUtil.getTimes();
				callPhone(detailNumber);
				
				numberCount++;
				try {
					while(!singleTimeRunFinish){
						Thread.sleep(1000);
					}
					sendLog(LanguageManager.getInstance().getString("TestcountEnd", i+1) + "\n", false, true);
					if(resultInfo != null){
						resultInfo.setEndTime(TimesUtil.getTimes());
					}
					// countRunTime is at least 1 inside the loop, so the interval sleep follows
					// every run, including the last.
					if(countRunTime >0){
						Thread.sleep(countTaskinterval*1000);
					}
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				} 
			}
		}
		
		
		
	}
}
