// Stand-in for the device's uiautomator: a view found on the stand-in screen through its selector.
package com.android.uiautomator.core;

import android.graphics.Rect;

public class UiObject {
    protected final UiSelector selector;

    public UiObject(UiSelector selector) {
        this.selector = selector;
    }

    protected UiDevice.View view() throws UiObjectNotFoundException {
        UiDevice.View v = selector.find();
        if (v == null) {
            throw new UiObjectNotFoundException("no view matches the selector");
        }
        return v;
    }

    public boolean exists() {
        return selector.find() != null;
    }

    public boolean waitForExists(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!exists()) {
            if (System.currentTimeMillis() >= end) return false;
            sleepQuietly();
        }
        return true;
    }

    public boolean waitUntilGone(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (exists()) {
            if (System.currentTimeMillis() >= end) return false;
            sleepQuietly();
        }
        return true;
    }

    private static void sleepQuietly() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * This only checks that a view matches and taps nothing; uiautomator clicks the view's centre.
     * The long click, pinch and swipe below also come down to this.
     */
    public boolean click() throws UiObjectNotFoundException {
        view();
        return true;
    }

    public boolean clickAndWaitForNewWindow() throws UiObjectNotFoundException {
        return click();
    }

    public boolean longClick() throws UiObjectNotFoundException {
        return click();
    }

    public boolean pinchIn(int percent, int steps) throws UiObjectNotFoundException {
        return click();
    }

    public boolean swipeRight(int steps) throws UiObjectNotFoundException {
        return click();
    }

    /** Drags the view by its centre to (x, y); it stays where it is dropped. */
    public boolean dragTo(int x, int y, int steps) throws UiObjectNotFoundException {
        UiDevice.View v = view();
        Rect moved = new Rect(v.bounds);
        moved.offset(x - moved.centerX(), y - moved.centerY());
        java.util.List<UiDevice.View> screen = UiDevice.getInstance().screen;
        // This moves the view in the screen list only; uiautomator performs a drag gesture.
        screen.set(screen.indexOf(v), new UiDevice.View(v.className, v.text, v.description, v.resourceId, moved, v.scrollable));
        return true;
    }

    public String getContentDescription() throws UiObjectNotFoundException {
        return view().description;
    }

    public Rect getBounds() throws UiObjectNotFoundException {
        return view().bounds;
    }

    /** Replaces the matched view on the screen by one with the new text. */
    public boolean setText(String text) throws UiObjectNotFoundException {
        UiDevice.View v = view();
        java.util.List<UiDevice.View> screen = UiDevice.getInstance().screen;
        screen.set(screen.indexOf(v), new UiDevice.View(v.className, text, v.description, v.resourceId, v.bounds, v.scrollable));
        return true;
    }

    public void clearTextField() throws UiObjectNotFoundException {
        setText("");
    }
}
