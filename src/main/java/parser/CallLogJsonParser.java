package parser;

import com.dalsanix.voiceclientsdk.jdos.ContactInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads call records from the call-log API. A page is {"cursor": ..., "callLogs": [record, ...]};
 * each record carries ContactInfo's properties. A pushed single call log is one record.
 */
public final class CallLogJsonParser {
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private CallLogJsonParser() {
    }

    /** The records of one page, in the server's order; empty when the page has none. */
    public static ArrayList<ContactInfo> parseCallLogs(String response) throws JSONException, IOException {
        ArrayList<ContactInfo> records = new ArrayList<>();
        JSONObject page = new JSONObject(response);
        JSONArray logs = page.optJSONArray("callLogs");
        if (logs != null) {
            for (int i = 0; i < logs.length(); i++) {
                records.add(MAPPER.readValue(logs.getJSONObject(i).toString(), ContactInfo.class));
            }
        }
        return records;
    }

    /** A single record (as pushed for a new call) in a one-element list. */
    public static ArrayList<ContactInfo> parseCallLog(String callLogJson) throws JSONException {
        ArrayList<ContactInfo> records = new ArrayList<>();
        try {
            records.add(MAPPER.readValue(new JSONObject(callLogJson).toString(), ContactInfo.class));
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
        return records;
    }
}
