/*
 * Drives an Android device through UiAutomator for scripted app tests and records how long each
 * step takes. Most public methods find a UiObject through a UiSelector or use the UiDevice, take
 * System.currentTimeMillis before and after the action, pass start, a label, the method name, the
 * duration and a "1" or "0" state to FileUtil.fillData, and then append an EventData with that
 * state to ExecutorEventData. The check...Delay, checkTextViewDelay and checkProgressBarState
 * methods first read ExecutorEventData.lastEventData(), and they poll the screen only when the
 * preceding step stored "1", so they must be called right after the action they measure. The
 * textview field is shared by longClickTextViewDelete and checkTextViewDelay, and each of them
 * replaces it. forceCloseApp finds a pid through ConsumptionProcessMemoryUtil and kills it through
 * a su shell.
 */
package com.chinamobile.uiautomator.engine;

import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;
import android.widget.TextView;

import com.android.uiautomator.core.UiDevice;
import com.android.uiautomator.core.UiObject;
import com.android.uiautomator.core.UiObjectNotFoundException;
import com.android.uiautomator.core.UiScrollable;
import com.android.uiautomator.core.UiSelector;
import com.android.uiautomator.testrunner.UiAutomatorTestCase;
import com.chinamobile.uiautomator.util.ConsumptionProcessMemoryUtil;
import com.chinamobile.uiautomator.util.FileUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceTestExecutor extends UiAutomatorTestCase  {

	/**
	 * Holds the last TextView selector built by longClickTextViewDelete or checkTextViewDelay;
	 * each call replaces it, so between calls it holds whatever the last of the two built.
	 */
	UiObject textview;

	/*
	 * 唤醒设备
	 */
	public boolean wakeUpDevice(){
		UiDevice device =  getUiDevice();
		long duration = 0;
		long start = System.currentTimeMillis();
		String eventState = "0";
		// Most actions below share this pattern: duration stays 0 unless the action returns, and
		// the finally block adds the EventData on both paths after the return value is fixed. If
		// wakeUp throws a RemoteException, the caller gets false and the record carries duration
		// 0.
		try {
			device.wakeUp();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start , "唤醒设备" , "wakeUpDevice" , duration , "1");
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
			FileUtil.fillData(start , "唤醒设备" , "wakeUpDevice" , duration , "0");
			return false;
		}finally{
			// This method and most others give every entry the name "scrollTextIntoView"; the
			// check methods read only the state of the last entry, so the name does not change
			// their outcome.
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	
	/*
	 * 让屏幕变黑、休眠
	 */
	public boolean sleep(){
		long duration = 0;
		UiDevice device = getUiDevice();
		String eventState = "0";
		long start = System.currentTimeMillis();
		try {
			// UiDevice.sleep turns the screen off. This no-argument method is not the inherited
			// sleep(long) that closeAPP and findAndCloseApp call to pause.
			device.sleep();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start , "让屏幕变黑，休眠 " , "sleep" , duration , "1");
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
			FileUtil.fillData(start , "让屏幕变黑，休眠 " , "sleep" , duration , "0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	/*
	 * 用于操作home键
	 */
	public boolean pressHome(){
		UiDevice uidevice = getUiDevice();
		long duration = 0;
		String eventState = "0";
		long start = System.currentTimeMillis();
		try{
			// The boolean that pressHome returns is not checked, so any call that does not throw
			// is recorded as "1"; the catch takes every Exception, not only RemoteException.
			uidevice.pressHome();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";	
			FileUtil.fillData(start , "按home键" , "pressHome" , duration , "1");
			return true;
		}catch(Exception e){
			e.printStackTrace();
			FileUtil.fillData(start , "按home键" , "pressHome" , duration , "0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	/*
	 * 长按含指定文字的TextView，点击“删除”，并等待其消失
	 */
	public boolean longClickTextViewDelete(String text){
		boolean res = false;
		// Overwrites the shared textview field with a partial-text TextView selector.
		textview = new UiObject(
				new UiSelector().className("android.widget.TextView")
				.textContains(text));
		UiObject delete = new UiObject(new UiSelector().text("删除"));
		String eventState = "0";
		long start = 0;
		long duration = 0;
		
		try {
			// If no TextView contains text, nothing is pressed, no fillData record is written, the
			// state stays "0" and the method returns false.
			if(textview.exists()){
				start = System.currentTimeMillis();
				// The gesture is pinchIn with 100 percent and 200 steps. start is taken just
				// before it, so every duration below includes the gesture.
				textview.pinchIn(100, 200);				
				Log.e("", "111--longClickTextViewDelete-->" + (System.currentTimeMillis() - start));
				// If no element has the text "删除", clickAndWaitForNewWindow throws
				// UiObjectNotFoundException and the catch runs with start already set.
				delete.clickAndWaitForNewWindow();
				// The success record carries the duration measured on the pass before the
				// successful poll. Example: the first poll fails and the loop bottom sets 810 ms,
				// then the second poll succeeds, so the record shows 810.
				duration = System.currentTimeMillis() - start;
				// The record and state "1" are written once the text is gone; a 12 s timeout
				// records "0". This polls in 10 ms slices. The 12000 ms limit counts from start,
				// so it includes the press and the click on "删除".
				while(true){
					if(textview.waitUntilGone(10)){
						// The log call runs waitUntilGone a second time, which can add up to 10 ms
						// before the record is written.
						Log.e("", "22222--waitUntilGone-->"+ textview.waitUntilGone(10));
						eventState = "1";
						FileUtil.fillData(start , "长点击删除" , "longClickTextViewDelete" ,duration , "1");
						return true;
					}
					duration = System.currentTimeMillis() - start;
					if(duration >= 12 * 1000){
						Log.e("", "22222--duration>=12000-->"+ textview.waitUntilGone(10));
						FileUtil.fillData(start , "长点击删除" , "longClickTextViewDelete" ,duration , "0");
						res = false;
						break;
					}
				}
			}
			
		} catch (UiObjectNotFoundException e) {
			Log.e("devuser`", "--22222--longClickTextViewDelete-----e--" + e.getMessage());
			e.printStackTrace();
			FileUtil.fillData(start , "长点击删除" , "longClickTextViewDelete" ,duration , "0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
		// Reached when the text never existed or when the 12 s limit ran out; res is false on both
		// paths.
		return res;
	}
	
	
	/*
	 * 用于操作应用发信息界面上文本消息的长按录音
	 */
	public boolean longClickButton(String text , int time){

		// Resource-id selector for the input-mode button; its content description decides below
		// whether a click must first switch the mode.
		UiObject changebtn = new UiObject(new UiSelector().resourceId("com.tencent.mm:id/u4")
						.className("android.widget.ImageButton"));
		UiObject object = new UiObject(new UiSelector().descriptionContains(text));
		String eventState = "0";
		
		try {
			// Clicks only when the description is exactly "切换到按住说话" and then waits up to 1000 ms
			// for idle. A missing button is only logged, so the press below is still tried.
			if(changebtn.getContentDescription().equals("切换到按住说话")){
				changebtn.clickAndWaitForNewWindow();
				getUiDevice().waitForIdle(1000);
			}
		} catch (UiObjectNotFoundException e1) {
			e1.printStackTrace();
		}

		long start = 0;
		long end = 0;
		try {
			// time is passed as the step count of pinchIn, so a larger value gives a longer
			// gesture. The target is the first element whose description contains text.
			start = System.currentTimeMillis();
			object.pinchIn(100 , time);
			end = System.currentTimeMillis();
			eventState = "1";
			FileUtil.fillData(start, "长按说话按钮", "longClickButton", end - start, "1");
			return true;
			
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			eventState = "0";
			FileUtil.fillData(start, "长按说话按钮", "longClickButton", end - start, "0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	
	/*
	 * 点击描述含指定文字的ImageButton
	 */
	public boolean clickImageButton(String descrption){
		// Both the class and a partial description must match, and the first matching ImageButton
		// in the hierarchy is used.
		UiObject object = new UiObject(new UiSelector().className("android.widget.ImageButton")
							.descriptionContains(descrption));
		
		long duration = 0;
		long start = System.currentTimeMillis();
		String eventState = "0";
		try {
			// clickAndWaitForNewWindow throws when nothing matches. Its boolean result, which says
			// whether a new window appeared, is not checked, so a click that opens no window still
			// counts as "1".
			object.clickAndWaitForNewWindow();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start , "点击ImageButton，描述为:" + descrption , "clickImageButton" , duration ,"1");
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			FileUtil.fillData(start ,"点击ImageButton，描述为:" + descrption , "clickImageButton" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}

	}
	
	
	/*
	 * 点击ImageView
	 * 点击之前，先判断其描述是否与descrption一致，一致才点击
	 */
	public boolean clickImageView(String descrption){
		UiObject object  = new UiObject(new UiSelector().className("android.widget.ImageView")
								.description(descrption));
		long duration = 0;	
		long start = System.currentTimeMillis();
		String eventState = "0";
		try {
			// The selector already requires this exact description, so the test holds whenever the
			// element exists. When the element is missing, getContentDescription throws and the
			// "0" path runs.
			if(object.getContentDescription().equals(descrption)){
				object.clickAndWaitForNewWindow();
			}
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start ,"点击" + descrption  , "clickImageView" , duration ,"1");
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			FileUtil.fillData(start ,"点击" + descrption  , "clickImageView" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
		
	}
	
	
	/*
	 * 	用于选择图片：
	 * 	点击与description模糊匹配的ImageView	 
	 */
	public boolean clickImageViewByContain(String name){
		UiObject object  = new UiObject(new UiSelector().className("android.widget.ImageView")
								.descriptionContains(name));
		long duration = 0;	
		long start = System.currentTimeMillis();
		String eventState = "0";
		try {
			// With several images whose description contains name, UiAutomator clicks the first
			// match in the hierarchy.
			object.clickAndWaitForNewWindow();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start , "选择图片，按照模糊条件:" + name  , "clickImageViewByContain" , duration ,"1");
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			FileUtil.fillData(start ,"选择图片，按照模糊条件:" + name  , "clickImageViewByContain" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
		
	}
	
	
	/*
	 * 点击description属性含desc的TextView
	 */
	public boolean clickTextViewByDesc(String desc){
		UiObject object  = new UiObject(new UiSelector().className("android.widget.TextView")
								.descriptionContains(desc));
		long duration = 0;
		long start = System.currentTimeMillis();
		String eventState = "0";
		try {
			// The description, not the visible text, is matched partially; the label records desc.
			object.clickAndWaitForNewWindow();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start ,"点击" + desc , "clickTextViewByDesc" , duration , "1");
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			FileUtil.fillData(start ,"点击" + desc , "clickTextViewByDesc" , duration , "0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
		
	}
	/*
	 * 点击text属性含text的TextView
	 */
	public boolean clickTextViewByText(String text){
		UiObject object  = new UiObject(new UiSelector().className("android.widget.TextView")
								.textContains(text));
		long duration = 0;
		long start = System.currentTimeMillis();
		String eventState = "0";
		try {
			// The failure path means that no TextView's text contains text; the label records
			// text.
			object.clickAndWaitForNewWindow();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start ,"点击" + text , "clickTextViewByText" , duration ,"1");
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			FileUtil.fillData(start ,"点击" + text , "clickTextViewByText" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
		
	}
	
	/*
	 * 点击text属性含text的Button
	 */
	public boolean clickButtonByText(String text){
		UiObject object  = new UiObject(new UiSelector().className("android.widget.Button")
								.textContains(text));
		long duration = 0;
		long start = System.currentTimeMillis();
		String eventState = "0";
		try {
			// Same flow as clickTextViewByText, but restricted to android.widget.Button.
			object.clickAndWaitForNewWindow();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start ,"点击" + text , "clickButtonByText" , duration ,"1");
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			FileUtil.fillData(start ,"点击" + text , "clickButtonByText" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}

	}
	
	/*
	 * 用于操作返回键
	 */
	public boolean pressBack(){
		UiDevice uidevice = getUiDevice();
		long duration = 0;
		long start = System.currentTimeMillis();
		String eventState = "0";
		try{
			// As with pressHome, the boolean from pressBack is ignored and any Exception gives
			// "0".
			uidevice.pressBack();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start ,"按back键" , "pressBack" , duration ,"1");
			return true;
		}catch(Exception e){
			e.printStackTrace();
			FileUtil.fillData(start ,"按back键" , "pressBack" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	public boolean waitForIdle(){
		UiDevice uidevice = getUiDevice();
		long duration = 0;
		long start = System.currentTimeMillis();
		String eventState = "0";
		try{
			// UiDevice.waitForIdle returns nothing, so only an exception marks "0"; the recorded
			// duration is how long the wait lasted under the library's default timeout.
			uidevice.waitForIdle();
			long latetime = System.currentTimeMillis();
			duration = latetime - start;
			eventState = "1";
			FileUtil.fillData(start ,"等待界面空闲" , "waitForIdle" , duration ,"1");
			return true;
		}catch(Exception e){
			e.printStackTrace();
			FileUtil.fillData(start ,"等待界面空闲" , "waitForIdle" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	
	public boolean waitForIdle(long timeout){
		UiDevice uidevice = getUiDevice();
		long duration = 0;
		long start =  System.currentTimeMillis();
		String eventState = "0";
		try{
			uidevice.waitForIdle(timeout);
			long latetime =  System.currentTimeMillis();
			duration =  latetime - start;
			eventState = "1";
			// The label carries the timeout, so timeout 3000 gives "等待界面空闲3000"; both overloads
			// record the method name "waitForIdle".
			FileUtil.fillData(start ,"等待界面空闲"+timeout , "waitForIdle" , duration ,"1");
			return true;
		}catch(Exception e){
			e.printStackTrace();
			FileUtil.fillData(start ,"等待界面空闲"+timeout , "waitForIdle" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	
	
	/*
	 * 滚动屏幕并找到应用：应用名，并点击之启动应用：
	 */
	public boolean findAndLaunchApp(String appName){
		
		UiScrollable appview = new UiScrollable(new UiSelector().scrollable(true));
		// The first scrollable container on screen is made to scroll sideways, so the search below
		// swipes horizontally.
		appview.setAsHorizontalList();
		long duration = 0;
		long start =  System.currentTimeMillis();
		String eventState = "0";
		try {
			// find the application's TextView in the scrollable list by its text
			UiObject openapp = appview.getChildByText(
					new UiSelector().className(TextView.class.getName()),
					appName);
			
			// The duration covers the scroll search done by getChildByText as well as the click
			// and the wait for the new window.
			openapp.clickAndWaitForNewWindow();
			long latetime =  System.currentTimeMillis();
			duration =  latetime - start;
			eventState = "1";
			FileUtil.fillData(start ,"滚动屏幕找到指定控件：" + appName , "findAndLaunchApp" , duration ,"1");
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			FileUtil.fillData(start ,"滚动屏幕找到指定控件：" + appName , "findAndLaunchApp" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	
	public boolean closeAPP(){
		
		// Failures of the recent-apps press and of the swipe are only logged. start is taken after
		// them, so the record measures only pressBack, its state is fixed at "1", and the method
		// returns true.
		try {
			getUiDevice().pressRecentApps();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// sleep(5000) is the inherited UiAutomatorTestCase.sleep(long), a plain pause, and not
		// this class's screen-off sleep().
		sleep(5000);
		
		UiObject object = new UiObject(new UiSelector()
		.className("android.widget.ScrollView")
		.index(1));
		try {
			object.swipeRight(200);
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
		}
		long start = System.currentTimeMillis();
		getUiDevice().pressBack();
		long latetime =  System.currentTimeMillis();
		long duration =  latetime - start;
		FileUtil.fillData(start ,"关闭app" , "closeAPP" , duration ,"1");
		String eventState = "1";
		ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		return true;
	}
	
	
	/*
	 * 在最近任务列表中找到app并拖动关闭
	 */
	public void findAndCloseApp(String name){
		// The UiScrollable is built before recent apps opens, but UiAutomator resolves selectors
		// when they are used, so it acts on the scrollable in the recent-apps screen.
		UiScrollable appview = new UiScrollable(new UiSelector().scrollable(true));
		try {
			getUiDevice().pressRecentApps();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The 3 s inherited pause lets the list appear; start is taken afterwards, so the pause is
		// not counted.
		sleep(3000);
		long start =  System.currentTimeMillis();
		UiObject closeApp = new UiObject(new UiSelector().className("android.widget.TextView")
												.text(name));
		try {
			// The scroll searches for name, and getBounds then needs a TextView whose text equals
			// name exactly; if none exists, it throws.
			appview.scrollTextIntoView(name);
			Rect rect = closeApp.getBounds();
            // Example: label bounds from x 100 to 300 and y 700 to 760 give the centre (200, 730),
            // so the drag ends at (600, 730).
            int x = rect.centerX();
            int y = rect.centerY();
            // The drag uses 50 steps. The target is 400 pixels right of the label's centre.
            closeApp.dragTo(x + 400, y, 50);
            long latetime =  System.currentTimeMillis();
			long duration =  latetime - start;
			FileUtil.fillData(start ,"关闭app" , "findAndCloseApp" , duration ,"1");
			String eventState = "1";
			// Here the event carries the name "findAndCloseApp". On the failure path only the
			// event is added and fillData is not called.
			ExecutorEventData.addEventData(new EventData("findAndCloseApp", eventState));
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			String eventState = "0";
			ExecutorEventData.addEventData(new EventData("findAndCloseApp", eventState));
		}
		
	}
	
	
	/*
	 * 按进程名强制关闭app
	 */
	public void forceCloseApp(String packagename){
		// The boolean from judgeProcess is dropped, so the caller cannot tell whether a process
		// was found or killed.
		judgeProcess(packagename);
	}

	
	private boolean judgeProcess(String name){
		ConsumptionProcessMemoryUtil usageUtil = new ConsumptionProcessMemoryUtil();
		List<HashMap<String, String>> list = usageUtil.initPMUtil("30", "cpu");
		boolean isHave = false;
		String pid = "";		
		for(HashMap<String, String> row : list){
			// isHave is checked only at the top of each row, so the inner loop always finishes the
			// matched row. pid is then that row's pid entry, if the row has one, whatever order
			// the HashMap yields.
			if(isHave)
				break;
			Iterator<Map.Entry<String, String>> iter = row.entrySet().iterator();
			
			while (iter.hasNext()) {
				
				Map.Entry<String, String> entry = iter.next();	
				if(entry.getKey().equalsIgnoreCase("pid")){
					pid = entry.getValue();
				}
				
				// Every column's trimmed value is compared with name, exactly and with case, not
				// only a name column.
				if(entry.getValue().trim().equals(name)){
					isHave = true;					
				}				
			}				
		}
		// Without a match nothing is killed and false is returned.
		if(isHave)
			return killProcess(pid);
		else
			return false;
	}
	
	private boolean killProcess(String pid){
		Process shell;
		boolean success = false;

		try {
			
			// Commands go to the su shell on stdin; if su cannot be started, exec throws
			// IOException and false is returned.
			shell = Runtime.getRuntime().exec("su");

			DataOutputStream os = new DataOutputStream(shell.getOutputStream());
			String command = "kill -9 " + pid + "\n";
			os.writeBytes(command + "\n");
			// The trailing exit makes the shell end, so its stdout reaches end of stream and the
			// read loop below can finish.
			os.writeBytes("exit\n");
			os.flush();
			String result = "";
			InputStream stream = shell.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream)); 
		    String line = null;
		    // Stdout is drained before waitFor, so the shell cannot block on a full output pipe
		    // while this thread waits for it to exit.
		    while( (line = reader.readLine()) != null) {
		        result += line; 
		    }
			shell.waitFor();
			// success only means that the shell ran and exited without an exception; the exit code
			// of kill is not examined.
			success = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	
	
	/*
	 * 滚动屏幕，在页面中找到指定的文字，并显示在屏幕上
	 */
	public boolean scrollTextIntoView(String textName) {
		
		UiScrollable appview = new UiScrollable(new UiSelector().scrollable(true));
		long duration = 0;
		long start =  System.currentTimeMillis();
		String eventState = "0";
		try {
			// UiScrollable throws UiObjectNotFoundException when no scrollable container is found,
			// and only that leads to "0"; the same eventState is passed to both records and the
			// event.
			appview.scrollTextIntoView(textName);
			long latetime =  System.currentTimeMillis();
			duration =  latetime - start;
			eventState = "1";
			FileUtil.fillData(start ,"滑动找到" + textName , "scrollTextIntoView" , duration ,eventState);
			return true;
			
		} catch (UiObjectNotFoundException e1) {
			e1.printStackTrace();
			FileUtil.fillData(start ,"滑动找到" + textName , "scrollTextIntoView" , duration ,eventState);
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	
	
	/*
	 * 点击发送按钮
	 */
	public boolean clickSendButton(String text){
		UiObject button = new UiObject(
				new UiSelector().className("android.widget.Button")
				.text(text));
		long duration = 0;
		long start = 0;
		String eventState = "0";
		try {
			// eventState is set to "1" before the click and reset in the catch, so the finally
			// block sees "1" only if click returned. Plain click does not wait for a new window,
			// so the duration covers only the tap.
			eventState = "1";
			start = System.currentTimeMillis();
			button.click();
			duration = System.currentTimeMillis() - start;
			FileUtil.fillData(start ,"发送按钮" , "clickSendButton" , duration ,eventState);
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			eventState = "0";
			FileUtil.fillData(start ,"发送按钮" , "clickSendButton" , duration ,eventState);
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	
	/*
	 * 发送消息后，单独监测传送时延
	 */
	public boolean checkTextDelay(long delaytime){
		// start comes before the check of the previous event and the 99 ms appearance wait, so
		// both count toward delaytime and toward the recorded duration.
		long start = System.currentTimeMillis();
		String eventState = "0";
		UiObject bar = new UiObject(new UiSelector()
						.resourceId("com.tencent.mm:id/ye"));
		// The previous step must have stored "1"; otherwise the bar is never looked at, and a "0"
		// record with duration 0 is written.
		String value = ExecutorEventData.lastEventData().getEventResult();
		boolean res;
		if(value.equals("1")){
			// If the bar does not show within 99 ms, the send counts as already done: "1" is
			// recorded with a fixed duration of 99 instead of a measured one.
			if(bar.waitForExists(99))
			{
				while(true)
				{
					long duration = System.currentTimeMillis() - start;
					// The limit is delaytime ms from start. When it is reached, the outcome
					// depends only on whether the bar is still on screen.
					if(duration >= delaytime){
						if(bar.exists()){
							FileUtil.fillData(start ,"监测发送文本的时延" , "checkTextDelay" , duration ,"0");
							res = false;
						}else{
							eventState = "1";
							FileUtil.fillData(start ,"监测发送文本的时延" , "checkTextDelay" , duration ,"1");
							res = true;
						}
						break;
					}
					// Each pass waits at most 1 ms. Example: delaytime 5000 and the bar gone at
					// 1800 ms give "1" with about 1800; if the bar is still present at 5000, the
					// result is "0".
					if(bar.waitUntilGone(1)){
						duration = System.currentTimeMillis() - start;
						eventState = "1";
						FileUtil.fillData(start ,"监测发送文本的时延" , "checkTextDelay" , duration ,"1");
						res = true;
						break;
					}
				}
			}else{
				eventState = "1";
				FileUtil.fillData(start ,"监测发送文本的时延" , "checkTextDelay" , 99 ,"1");
				res = true;
			}
		}else{
			FileUtil.fillData(start ,"监测发送文本的时延" , "checkTextDelay" , 0 ,"0");
			res = false;
		}
		ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		return res;
	}
	
	
	/*
	 * 发送图片监测时延
	 */
	public boolean checkImageDelay(long delayTime){
		String eventState = "0";
		long start = System.currentTimeMillis();
		//获取显示发送百分比的控件
		UiObject persentView  = new UiObject(new UiSelector().resourceId("com.tencent.mm:id/yi"));
		String value = ExecutorEventData.lastEventData().getEventResult();
		boolean res;
		if(value.equals("1")){
			// Same flow as checkTextDelay, but it watches the resource-id view that shows the
			// upload percentage.
			if(persentView.waitForExists(99))
			{
				while(true)
				{
					long duration = System.currentTimeMillis() - start;
					if(duration >= delayTime){
						if(persentView.exists())
						{
							FileUtil.fillData(start ,"监测发送图片的时延" , "checkImageDelay" , duration ,"0");
							res = false;
						}
						else{
							eventState = "1";
							FileUtil.fillData(start ,"监测发送图片的时延" , "checkImageDelay" , duration ,"1");
							res = true;
						}
						break;
					}
					// Each pass waits up to 99 ms after the deadline check, so a success can land
					// past delayTime. Example: with delayTime 3000, a check at 2950 and the view
					// gone at 3030 give "1" with about 3030.
					if(persentView.waitUntilGone(99))
					{
						duration = System.currentTimeMillis() - start;
						eventState = "1";
						FileUtil.fillData(start ,"监测发送图片的时延" , "checkImageDelay" , duration ,"1");
						res = true;
						break;
					}
				}
			}else{
				eventState = "1";
				FileUtil.fillData(start ,"监测发送图片的时延" , "checkImageDelay" , 99 ,"1");
				res = true;
			}
		}else{
			// This record carries the checkTextDelay label and method name; checkVideoDelay and
			// checkVoiceDelay write the same record in this branch.
			FileUtil.fillData(start ,"监测发送文本的时延" , "checkTextDelay" , 0 ,"0");
			res = false;
		}
		ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		return res;
	}
	
	/*
	 * 	发送视频监测时延
	 */
	public boolean checkVideoDelay(long delayTime){
		
		// start comes before the optional "确定" click, so that click counts toward delayTime.
		long start = System.currentTimeMillis();
		UiObject certain  = new UiObject(new UiSelector().className("android.widget.Button")
							.text("确定"));
		// Matches any ProgressBar on screen by class, not a particular id.
		UiObject longbar  = new UiObject(new UiSelector().className("android.widget.ProgressBar"));
		String eventState = "0";
		// exists() answers at once, without waiting; a failed click is only logged and the check
		// goes on.
		if(certain.exists()){
			try {
				certain.click();
			} catch (UiObjectNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		String value = ExecutorEventData.lastEventData().getEventResult();
		boolean res = false;
		if(value.equals("1")){
			// The outer loop waits up to delayTime for some ProgressBar; the same limit then
			// applies to its going.
			check:
			while(true)
			{
				// Until a ProgressBar shows, the outer loop polls exists() with no pause. Timing
				// out here records "0" under the name "checkRaoidDelay".
				if(System.currentTimeMillis() - start >= delayTime){
					FileUtil.fillData(start ,"发送视频时延监测" , "checkRaoidDelay" , System.currentTimeMillis() - start ,"0");
					break;
				}
				if(longbar.exists())
				{
					long duration;
					do {
						try {
							// wakeUp is called on every pass while the bar is showing; a
							// RemoteException from it is only logged.
							getUiDevice().wakeUp();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						duration = System.currentTimeMillis() - start;
						if(longbar.waitUntilGone(1)){
							duration = System.currentTimeMillis() - start;
							eventState = "1";
							FileUtil.fillData(start ,"发送视频时延监测" , "checkRaoidDelay" , duration ,"1");
							res = true;
							// The labelled break leaves both loops at once, so the failure record
							// after the do-while is skipped.
							break check;
						}
					} while(duration < delayTime);
					// Reached when the bar outlasts delayTime. Example: delayTime 10000 and the
					// bar still present at 10000 ms give "0" with about 10000.
					FileUtil.fillData(start ,"发送视频时延监测" , "checkRaoidDelay" , duration ,"0");
					break;
				}

			}
		}else{
			FileUtil.fillData(start ,"监测发送文本的时延" , "checkTextDelay" , 0 ,"0");
		}
		ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		return res;
	}
	
	
	
	/*
	 * 发送语音监测时延
	 */
	public boolean checkVoiceDelay(long delayTime){
		long start = System.currentTimeMillis();
		
		String value = ExecutorEventData.lastEventData().getEventResult();
		UiObject progressBar = new UiObject(new UiSelector().resourceId("com.tencent.mm:id/yl"));
		String eventState = "0";
		boolean res;
		if(value.equals("1")){
			if(progressBar.waitForExists(99))
			{
				while(true)
				{
					long duration = System.currentTimeMillis() - start;
					// Absence is tested before the deadline, the reverse order of checkTextDelay,
					// so a bar gone on the pass that reaches delayTime still counts as "1".
					// exists() does not wait, so this loop polls with no pause.
					if(!progressBar.exists()){
						duration = System.currentTimeMillis() - start;
						eventState = "1";
						FileUtil.fillData(start ,"监测发送语音的时延" , "checkVoiceDelay" , duration ,"1");
						res = true;
						break;
					}
					if(duration >= delayTime){
						
						FileUtil.fillData(start ,"监测发送语音的时延" , "checkVoiceDelay" , duration ,"0");
						res = false;
						break;
					}
				}
			}else{
				// As in the other checks, a bar not seen within 99 ms counts as "1" with a fixed
				// duration of 99.
				eventState = "1";
				FileUtil.fillData(start ,"监测发送语音的时延" , "checkVoiceDelay" , 99 ,"1");
				res = true;
			}
		}else{
			FileUtil.fillData(start ,"监测发送文本的时延" , "checkTextDelay" , 0 ,"0");
			res = false;
		}
		ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		return res;
	}
	
	
		
	/*
	 * 监测含指定文字的TextView出现的时延
	 */
	public boolean checkTextViewDelay(String checkName , String text , long timeDelay){

		long start = System.currentTimeMillis();
		// Replaces the shared textview field; checkName only shapes the record label.
		textview = new UiObject(
		new UiSelector().className("android.widget.TextView")
		.textContains(text));
		String value = ExecutorEventData.lastEventData().getEventResult();
		String eventState = "0";
		boolean res;
		if(value.equals("1")){
			// The deadline is checked before presence, so timeDelay 0 fails on the first pass.
			// Example: timeDelay 4000 and the TextView appearing at 2500 ms give "1" with about
			// 2500. The loop polls exists() with no pause.
			while(true){
				long delay = System.currentTimeMillis() - start;
				if(delay >= timeDelay)
				{
					eventState = "0";
					FileUtil.fillData(start ,"监测" + checkName , "checkTextViewDelay" , delay ,eventState);
					res = false;
					break;
				}
				
				if(textview.exists())
				{
					delay = System.currentTimeMillis() - start;
					eventState = "1";
					FileUtil.fillData(start ,"监测" + checkName , "checkTextViewDelay" , delay ,eventState);
					res = true;
					break;
				}
			}
		}else{
			FileUtil.fillData(start ,"监测" + checkName , "checkTextViewDelay" , 0 ,eventState);
			res = false;
		}
		ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		return res;
	}
	
	
	/*
	 * 监测加载界面的”进度“控件；
	 */
	public boolean checkProgressBarState(String checkName , long time){
		long start =  System.currentTimeMillis();
		String value = ExecutorEventData.lastEventData().getEventResult();
		String eventState = "0";
		// Three selectors: any ProgressBar, the reload-prompt TextView, and a title TextView
		// matched by its exact text.
		UiObject bar = new UiObject(new UiSelector().className("android.widget.ProgressBar"));
		UiObject loadText = new UiObject(new UiSelector().className("android.widget.TextView")
						.text("轻触屏幕重新加载"));
		UiObject title = new UiObject(new UiSelector().className("android.widget.TextView")
						.text("北京移动"));
		boolean res;
		if(value.equals("1")){
			// The loop ends when the reload prompt appears, when the title is present and the
			// ProgressBar is gone within 10 ms, or after time ms.
			while(true){
				if(System.currentTimeMillis() - start >= time){
					eventState = "0";
					FileUtil.fillData(start ,"监测" + checkName , "checkProgressBarState" , System.currentTimeMillis() - start ,eventState);
					res = false;
					break;
				}
				//如果有"轻触屏幕重新加载"的标志，那么白屏识别不过关；
				if(loadText.exists())
				{
					long delay = System.currentTimeMillis() - start;
					eventState = "0";
					FileUtil.fillData(start ,"监测" + checkName , "checkProgressBarState" , delay ,eventState);
					res = false;
					break;
				}
				
				if(title.exists())
				{
					// If no ProgressBar is on screen at all, waitUntilGone returns true at once,
					// so the title alone gives "1". While the title is absent, the loop keeps
					// polling with no pause.
					if(bar.waitUntilGone(10)){
						long delay = System.currentTimeMillis() - start;
						eventState = "1";
						FileUtil.fillData(start ,"监测" + checkName , "checkProgressBarState" , delay ,eventState);
						res = true;
						break;
					}
				}
			}
		}else{
			FileUtil.fillData(start ,"监测" + checkName , "checkProgressBarState" , 0 ,eventState);
			res = false;
		}
		// Here the event is named "checkProgressBarState", though other check methods still read
		// only its state.
		ExecutorEventData.addEventData(new EventData("checkProgressBarState", eventState));
		return res;
	}	

	
	/*
	 * 点击text完全匹配的控件
	 */
	public boolean clickComponentByText(String textName){
		try {
			// The fixed 2 s pause comes before start, so it is not in the recorded duration. An
			// interrupt is only logged and the click still goes ahead.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Matches any class by exact text; the first element whose text equals textName is
		// clicked.
		UiObject button = new UiObject(new UiSelector().text(textName));
		long duration = 0;
		long start = System.currentTimeMillis();
		String eventState = "0";
		try {
			button.clickAndWaitForNewWindow();
			duration = System.currentTimeMillis() - start;
			eventState = "1";
			FileUtil.fillData(start ,"点击" + textName , "clickComponentByText" , duration ,eventState);
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			eventState = "0";
			FileUtil.fillData(start ,"点击" + textName , "clickComponentByText" , duration ,eventState);
			return false;
		}finally{
			// Here the event is named "clickComponentByText".
			ExecutorEventData.addEventData(new EventData("clickComponentByText", eventState));
		}
	}
	
	
	/*
	 * 点击text属性部分匹配的控件
	 */
	public boolean clickComponentByTextContains(String textName) throws UiObjectNotFoundException{
		UiObject button = new UiObject(new UiSelector().textContains(textName));
		long duration = 0;
		long start = System.currentTimeMillis();
		String eventState = "0";
		try {
			// The catch takes every Exception, so despite the throws clause a missing element
			// gives false instead of an exception reaching the caller.
			button.clickAndWaitForNewWindow();
			long latetime =  System.currentTimeMillis();
			duration =  latetime - start;
			eventState = "1";
			FileUtil.fillData(start ,"按照text不完全匹配，点击:" + textName , "clickComponentByTextContains" , duration , eventState);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			eventState = "0";
			FileUtil.fillData(start ,"按照text不完全匹配，点击:" + textName , "clickComponentByTextContains" , duration , eventState);
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}

	}
	
	
	public boolean setTextInEditText(int instance , String text){
		// instance is zero-based among all EditText elements, so 1 selects the second field.
		UiObject textBox = new UiObject(new UiSelector()
							.className("android.widget.EditText")
							.instance(instance));
		long duration = 0;
		String eventState = "0";
		long start =  System.currentTimeMillis();	
		try {
			textBox.setText(text);
			long latetime =  System.currentTimeMillis();
			duration =  latetime - start;
			eventState = "1";	
			FileUtil.fillData(start ,"往文本框输入" + text , "setTextInEditText" , duration ,"1");
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			FileUtil.fillData(start ,"往文本框输入" + text , "setTextInEditText" , duration ,"0");
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
	}
	
	/*
	 * 长按编辑框
	 */
	public void longClickEditText(){
		
		UiObject textBox = new UiObject(new UiSelector()
		.className("android.widget.EditText"));
		UiObject imageBtn = new UiObject(new UiSelector()
		.className("android.widget.ImageButton").description("切换到按住说话"));
		UiDevice device = getUiDevice();
		try {
			// Long-presses the first EditText, then taps at the EditText's left edge and at the
			// top edge of the ImageButton described "切换到按住说话". Example: EditText left 120 and
			// button top 1650 give a tap at (120, 1650). Nothing is timed or recorded, and if the
			// button is missing, the long press has already happened but the tap is skipped.
			textBox.longClick();
			Rect rect = textBox.getBounds();
			Rect btnRect = imageBtn.getBounds();
		    int left = rect.left;
		    int top = btnRect.top;
			device.click(left, top);
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
		}		
			
	}
	
	/*
	 *往编辑框输入一行文字： 
	 */
	public boolean setTextInEditText(String text){
		Log.e("devuser","---22222-----text=="+text);
		UiObject textBox = new UiObject(new UiSelector()
							.className("android.widget.EditText"));
		UiObject changebtn = new UiObject(new UiSelector().resourceId("com.tencent.mm:id/u4"));
		String eventState = "0";
		try {
			// The same resource id as in longClickButton, matched here without a class. A
			// description of "切换到键盘" triggers a click to switch the mode before typing, and a
			// missing button is only logged.
			if(changebtn.getContentDescription().equals("切换到键盘")){
				changebtn.clickAndWaitForNewWindow();
			}
		} catch (UiObjectNotFoundException e1) {
			e1.printStackTrace();
		}
		
		long duration = 0;
		long start =  System.currentTimeMillis();	
		try {
			// clearTextField runs before setText, so the field ends up holding only text. start is
			// taken after the mode switch, so only clearing and typing are timed, and with several
			// fields the first EditText is used.
			textBox.clearTextField();
			textBox.setText(text);
			long latetime =  System.currentTimeMillis();
			duration =  latetime - start;
			eventState = "1";	
			FileUtil.fillData(start ,"往文本框输入" + text , "setTextInEditText" , duration ,eventState);
			return true;
		} catch (UiObjectNotFoundException e) {
			e.printStackTrace();
			eventState = "0";
			FileUtil.fillData(start ,"往文本框输入" + text , "setTextInEditText" , duration ,eventState);
			return false;
		}finally{
			ExecutorEventData.addEventData(new EventData("scrollTextIntoView", eventState));
		}
		
	}


}
