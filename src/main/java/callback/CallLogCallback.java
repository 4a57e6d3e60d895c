package callback;

import com.dalsanix.voiceclientsdk.jdos.Contact;
import com.dalsanix.voiceclientsdk.jdos.RecordGroup;

import java.util.ArrayList;

import filter.CallLogFilter;

/**
 * The screen's side of a call-log fetch: it resolves caller ids to the app's contacts and gets
 * the (grouped) call records back.
 */
public interface CallLogCallback {
    void onCallLogsFetched(ArrayList<RecordGroup> callLogs, CallLogFilter filter, boolean isLastPage);

    /** Called when there is no connection and the stored history was already served. */
    void onOffline();

    /** Stores a contact received from the server (JSON) and returns it, or null. */
    Contact parseContact(String contactJson);

    /** The stored contact with this id, or null. */
    Contact findContact(String contactId);
}
