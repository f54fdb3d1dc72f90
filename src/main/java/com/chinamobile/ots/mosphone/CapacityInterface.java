package com.chinamobile.ots.mosphone;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * What the host test app calls on a test plug-in.
 */
public interface CapacityInterface {
	String setup4test(Context context, Bundle bundle);

	void executeTest();

	void stopTask();

	List<String> checkStatus2();

	boolean isTestFinish();

	void teardown4test();

	List<String> obtainDetailReportInfo();

	List<String> obtainSummaryReportInfo();
}
