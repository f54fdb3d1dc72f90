// Stand-in for the device's uiautomator: thrown when a selector matches no view on the stand-in screen.
package com.android.uiautomator.core;

public class UiObjectNotFoundException extends Exception {
    public UiObjectNotFoundException(String msg) {
        super(msg);
    }
}
