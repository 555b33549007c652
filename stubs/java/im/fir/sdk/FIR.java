// Stands in for FIR of the fir.im crash-reporting SDK (im.fir.sdk), which no package registry serves.
// No crash reports are sent: init only lets the application start.
package im.fir.sdk;

import android.content.Context;

public class FIR {

    public static void init(Context context) {
    }
}
