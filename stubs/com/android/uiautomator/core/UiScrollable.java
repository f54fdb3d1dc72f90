// Stand-in for the device's uiautomator: a scrollable view of the stand-in screen; every view on it counts as its child.
package com.android.uiautomator.core;

public class UiScrollable extends UiObject {

    public UiScrollable(UiSelector container) {
        super(container);
    }

    public UiScrollable setAsHorizontalList() {
        return this;
    }

    public UiObject getChildByText(UiSelector childPattern, String text) throws UiObjectNotFoundException {
        view();
        UiObject child = new UiObject(childPattern.text(text));
        if (!child.exists()) {
            throw new UiObjectNotFoundException("no child with text " + text);
        }
        return child;
    }

    public boolean scrollTextIntoView(String text) throws UiObjectNotFoundException {
        view();
        return new UiObject(new UiSelector().text(text)).exists();
    }
}
