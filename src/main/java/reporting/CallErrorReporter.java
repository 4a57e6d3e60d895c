package reporting;

import android.content.Context;
import android.util.Log;

import app.util2.SentryReporting;

/**
 * Reports a call that failed to connect, with the call's id, its two numbers and Twilio's error
 * code and message, to the log and to the error reports.
 */
public final class CallErrorReporter {

    private CallErrorReporter() {
    }

    public static void report(Context context, String callSid, String from, String to, String errorCode, String message) {
        String details = "Call connect failure - Call sid : " + callSid + "   From : " + from + "   To : " + to
                + "   Error code : " + errorCode + "   Message : " + message;
        Log.e("CallErrorReporter", details);
        SentryReporting.SentryEventBuilder.reportException(new IllegalStateException(details));
    }
}
