package com.chinamobile.uiautomator;

import com.chinamobile.uiautomator.engine.ServiceTestExecutor;
import com.chinamobile.uiautomator.engine.parse.ServiceTestJsonConverter;
import com.chinamobile.uiautomator.engine.parse.UnicodeConverter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * The engine's start: uiautomator runs it with "-e jsonCommand" and it runs the command's events
 * in order. "clickView" clicks the view whose text is the value; any other name runs the step of
 * that name, with the value's comma-separated parts as its arguments.
 */
public class OTSUIAutomatorTestEngine extends ServiceTestExecutor {

	public void testEngine() throws Exception {
		String jsonCommand = getParams().getString("jsonCommand");
		String json = ServiceTestJsonConverter.jsonCommandDecode(UnicodeConverter.unicodeToChinese(jsonCommand));
		JSONArray events = new JSONObject(json).getJSONArray("event");
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			String name = event.getString("name");
			String value = event.optString("value");
			if (name.equals("clickView")) {
				clickComponentByText(value);
			} else {
				runStep(name, value);
			}
		}
	}

	private void runStep(String name, String value) throws Exception {
		String[] parts = value.isEmpty() ? new String[0] : value.split(",");
		for (Method m : ServiceTestExecutor.class.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (!m.getName().equals(name) || types.length != parts.length) {
				continue;
			}
			Object[] args = new Object[parts.length];
			for (int i = 0; i < parts.length; i++) {
				if (types[i] == long.class) {
					args[i] = Long.parseLong(parts[i].trim());
				} else if (types[i] == int.class) {
					args[i] = Integer.parseInt(parts[i].trim());
				} else {
					args[i] = parts[i];
				}
			}
			m.invoke(this, args);
			return;
		}
		throw new NoSuchMethodException(name + " with " + parts.length + " arguments");
	}
}
