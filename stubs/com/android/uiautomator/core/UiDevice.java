// Stand-in for the device's uiautomator: a plain screen, a list of views that the caller puts on it.
package com.android.uiautomator.core;

import android.graphics.Rect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UiDevice {

    /** One view on the screen. */
    public static class View {
        public final String className, text, description, resourceId;
        public final Rect bounds;
        public final boolean scrollable;

        public View(String className, String text, String description, String resourceId, Rect bounds, boolean scrollable) {
            this.className = className;
            this.text = text == null ? "" : text;
            this.description = description == null ? "" : description;
            this.resourceId = resourceId == null ? "" : resourceId;
            this.bounds = bounds;
            this.scrollable = scrollable;
        }
    }

    private static final UiDevice INSTANCE = new UiDevice();
    final List<View> screen = new CopyOnWriteArrayList<View>();
    private boolean screenOn = true;

    public static UiDevice getInstance() {
        return INSTANCE;
    }

    public List<View> getScreen() {
        return screen;
    }

    public void wakeUp() throws android.os.RemoteException {
        screenOn = true;
    }

    public void sleep() throws android.os.RemoteException {
        screenOn = false;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    /**
     * Key presses here only return true; uiautomator injects the key event.
     */
    public boolean pressHome() {
        return true;
    }

    public boolean pressBack() {
        return true;
    }

    public boolean pressRecentApps() throws android.os.RemoteException {
        return true;
    }

    public void waitForIdle() {
    }

    public void waitForIdle(long timeout) {
    }

    /**
     * This taps nothing and is true only inside a view's bounds; uiautomator taps any point on the
     * display.
     */
    public boolean click(int x, int y) {
        for (View v : screen) {
            if (v.bounds != null && v.bounds.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
