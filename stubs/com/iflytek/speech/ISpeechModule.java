// Stand-in for the speech SDK's module handle, which the VAD's init callback receives.
package com.iflytek.speech;

public interface ISpeechModule {
}
