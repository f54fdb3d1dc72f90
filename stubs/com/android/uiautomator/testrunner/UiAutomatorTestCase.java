// Stand-in for the device's uiautomator runner: the base of a test case, with the device and the "-e" parameters.
package com.android.uiautomator.testrunner;

import android.os.Bundle;

import com.android.uiautomator.core.UiDevice;

public class UiAutomatorTestCase {
    private Bundle params = new Bundle();

    public UiDevice getUiDevice() {
        return UiDevice.getInstance();
    }

    public Bundle getParams() {
        return params;
    }

    /** The runner's part: hands in the "-e name value" pairs. */
    public void setParams(Bundle params) {
        this.params = params;
    }

    public void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
