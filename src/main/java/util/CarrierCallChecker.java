package util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Tells whether the phone's own (carrier) line is free, so an incoming app call can ring.
 */
public final class CarrierCallChecker {

    private CarrierCallChecker() {
    }

    /**
     * False while a carrier call rings or is in progress. Without telephony (or without the
     * permission to read the call state) the line counts as free.
     */
    public static boolean canReceiveCall(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return true;
        }
        try {
            return telephony.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return true;
        }
    }
}
