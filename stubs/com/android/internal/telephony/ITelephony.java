// Stand-in for the platform's hidden phone service interface, for the compiler only: it declares
// endCall(), which the SDK 35 jar's copy lacks. At run time the platform's own class is loaded.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall() throws android.os.RemoteException;
}
