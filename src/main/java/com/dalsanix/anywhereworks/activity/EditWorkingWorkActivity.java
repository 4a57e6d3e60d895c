/*
 * Edits a weekly schedule of working hours, either the user's own or, in business mode, the
 * account's, and saves it to the server. onCreate seeds the shared workingHours list from the
 * launching Intent or from stored preferences and shows it through a WorkingHoursAdapter.
 * FetchHoursTask then replaces the list with the server copy. The static helpers take this
 * activity as a parameter: they add entries, toggle round-the-clock mode, pass a time picked in
 * the bottom sheet to the adapter, and validate the form before UpdateHoursTask sends a PUT built
 * by buildRequestJson. On a 200 reply the result is written to SharedPreferences and, for user
 * hours, returned to the caller before the screen finishes.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.WorkingHoursAdapter;
import app.api.ApiRequests;
import app.api.constant.ApiEndpoints;
import app.listeners.ContextMenuClickListener;
import app.listeners.EditProfileOrWorkingTimeListener;
import app.listeners.EditWorkingCheckedListener;
import app.listeners.FragmentActivityClickListener;
import app.util2.CallDialogs;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.customviews.NonScrollListView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.dalsanix.anywhereworks.fragment.WorkingHourListType;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditWorkingWorkActivity extends FragmentActivity {

    private NetworkUtils networkUtils;
    private SharedPreferences prefs;
    private EditWorkingWorkActivity context;
    private ObjectMapper objectMapper;
    /**
     * The list behind the adapter. After onCreate, the fetch task and the helpers clear and add to
     * this same list in place, and refreshAdapter then notifies the adapter.
     */
    private ArrayList<WorkingHourJDO> workingHours = new ArrayList<>();
    private WorkingHoursAdapter adapter;
    private LatoTextView timeZoneText, titleText, timeZonePicker;
    private NonScrollListView hoursList;
    private SwitchCompat roundTheClockSwitch;
    /**
     * Sets the mode for the whole screen: which preference keys are read and written, which id is
     * fetched, the "type" sent in the request, and whether UpdateHoursTask sets a result for the
     * caller.
     */
    private boolean businessHours;
    /**
     * Mirrors the switch. While true, buildRequestJson leaves out weekDayConfig and submitHours
     * accepts the form without any selected day.
     */
    private boolean roundTheClock;
    private CallDialogs uiUtils;

    BottomSheetDialog bottomSheet;

    TimePicker timePicker;
    private LatoTextView sheetDoneButton;
    LatoTextView saveText;
    /**
     * Hold the time last stored by setSelectedTime. Both stay 0 until it is first called, and
     * confirmTimeSelection passes them on.
     */
    private int selectedHour;
    private int selectedMinute;
    /**
     * confirmTimeSelection skips the callback while this is null, so a pick made without it is
     * dropped.
     */
    WorkingHoursAdapter.TimeCallback timeSetListener;

    @Override
    protected final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_working_hours);
        saveText = findViewById(R.id.save_button);
        timeZonePicker = findViewById(R.id.time_zone_picker);
        timeZoneText = findViewById(R.id.time_zone);
        hoursList = findViewById(R.id.list_working_hours);
        roundTheClockSwitch = findViewById(R.id.round_the_clock_switch);
        titleText = findViewById(R.id.title);
        context = this;
        networkUtils = new NetworkUtils();
        prefs = new PreferenceStore(this).getPreferences();
        uiUtils = new CallDialogs();
        objectMapper = new ObjectMapper();
        // The bottom sheet is built once here and reused for every time pick. Its picker and done
        // button are looked up inside the sheet's own layout.
        bottomSheet = new BottomSheetDialog(context,R.style.dialogStyle);
        bottomSheet.setContentView(R.layout.bottomsheet_time_picker_layout);
        timePicker = bottomSheet.findViewById(R.id.time_picker);
        sheetDoneButton = bottomSheet.findViewById(R.id.button_save);
        Intent i = getIntent();
        // User mode: the caller passes the list and the 24/7 flag. The business flag also comes
        // from the Intent and defaults to false. The time zone falls back to the device's zone
        // when none is stored.
        if (i.hasExtra("working_hours_list")) {
            workingHours = (ArrayList<WorkingHourJDO>) i.getSerializableExtra("working_hours_list");
            roundTheClock = i.getBooleanExtra("is_enabled_24_7", false);
            // setChecked runs before the checked-change listener is attached at the end of
            // onCreate, so this initial state does not notify that listener.
            roundTheClockSwitch.setChecked(roundTheClock);
            businessHours = i.getBooleanExtra("business_hours", false);
            titleText.setText("Working Hours");
            timeZoneText.setText(prefs.getString("time_zone", Calendar.getInstance().getTimeZone().getID()));
        } else if (i.hasExtra("business_hours")) {
            try {
                titleText.setText("Business Hours");
                businessHours = true;
                roundTheClock = prefs.getBoolean("business_working_24_7", false);
                roundTheClockSwitch.setChecked(roundTheClock);
                workingHours = objectMapper
                        .readValue(prefs.getString("business_hours", "[]"), new WorkingHourListType());
                timeZoneText.setText(prefs.getString("business_time_zone", Calendar.getInstance().getTimeZone().getID()));
            } catch (IOException e) {
                e.printStackTrace();
            }   
        }
        // Runs in every mode, so the cached or passed-in list is shown while the fetch is in
        // flight. The list is empty when neither extra was sent.
        refreshAdapter();
        // Without a network no fetch runs, and the list from the Intent or preferences stays on
        // screen.
        if (networkUtils.isNetworkAvailable(context)) {
            new FetchHoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            uiUtils.showToast(context, "There is no internet connection");
        }
        // Listeners are attached only after every field above is set and the initial switch state
        // is applied. Each one receives this activity.
        timePicker.setOnTimeChangedListener(new EditProfileOrWorkingTimeListener(this, 1));
        sheetDoneButton.setOnClickListener(new FragmentActivityClickListener(this, 9));
        saveText.setOnClickListener(new ContextMenuClickListener(this, 7));
        timeZonePicker.setOnClickListener(new ClickActionDispatcher(this, 6));
        roundTheClockSwitch.setOnCheckedChangeListener(new EditWorkingCheckedListener(this));
    }

    /**
     * Creates the adapter on the first call, using the current workingHours list, and installs the
     * time-picker listener. Later calls only notify that same adapter and never bind it to another
     * list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new WorkingHoursAdapter(context, R.layout.item_working_hour, workingHours, true);
            hoursList.setAdapter(adapter);
            adapter.setListener(new TimePickerListener(this));
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    public void backButtonPress(View v) {
        onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Sends the edited schedule with an HTTP PUT. On a 200 reply it stores what the server
     * returned and closes the screen. Any other reply only shows a toast and keeps the screen
     * open.
     */
    private final class UpdateHoursTask extends AsyncTask<Void, Void, HttpHelper> {

        Dialog progressDialog;

        @Override
        protected final HttpHelper doInBackground(Void... voids) {
            HttpHelper response = null;

            try {
                String accessToken = prefs.getString("fullAuth_accessToken", "");
                String url = ApiEndpoints.awHoursUrl;
                // Built on the worker thread from the activity's fields. The payload is null if
                // buildRequestJson failed.
                String payload = buildRequestJson(EditWorkingWorkActivity.this);

                HttpHelper request = new HttpHelper();
                request.setURL(url);
                request.setRequestMethod(HttpMethod.PUT);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-Type", "application/json");

                request.setHeaders(headers);
                request.setPayload(payload);

                // An IOException leaves response null, which onPostExecute treats like a failed
                // status.
                response = HttpSender.execute(request);
            } catch (IOException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected final void onPostExecute(HttpHelper response) {
            super.onPostExecute(response);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (response != null && response.getResponseStatusCode() == 200) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();

                    String data = response.getResponseData();
                    JSONObject jsonObject = new JSONObject(response.getResponseData());
                    // The time zone and 24/7 flag are read from data.awhours. A missing key throws
                    // JSONException, which is caught below, so the screen stays open.
                    String timeZone = jsonObject.getJSONObject("data").getJSONObject("awhours").getString("timezone");
                    roundTheClock = jsonObject.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock");
                    ArrayList<WorkingHourJDO> wHrs = new ArrayList<>();
                    // Only user hours are rebuilt from the reply, one entry per day key. In
                    // business mode wHrs stays empty and the edited workingHours list is what gets
                    // stored.
                    if (jsonObject.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig") && !businessHours) {
                        HashMap<String, Object> configObject = objectMapper.readValue(jsonObject.getJSONObject("data")
                                .getJSONObject("awhours").getString("weekDayConfig"), HashMap.class);
                        ArrayList<WorkingHourJDO> workingHourJDOs = new ArrayList<>();
                        for (Map.Entry<String, Object> obj : configObject.entrySet()) {
                            WorkingHourJDO workingHourJDO = new WorkingHourJDO();
                            workingHourJDO.setDay(obj.getKey());
                            HashMap<String, Object> vVal = (HashMap<String, Object>) obj.getValue();
                            // Only the first range in each day's "hours" array is kept. start and
                            // end are cast to Integer, so a non-integer number in the reply throws
                            // and aborts the save.
                            HashMap<String, Object> hours = ((List<HashMap<String, Object>>) vVal.get("hours")).get(0);
                            workingHourJDO.setStartTime((Integer) hours.get("start"));
                            workingHourJDO.setEndTime((Integer) hours.get("end"));
                            workingHourJDO.setKey(obj.getKey());
                            workingHourJDOs.add(workingHourJDO);
                        }
                        // Collect the parsed days in order from Monday to Sunday
                        WorkingHourJDO proxy = new WorkingHourJDO();
                        // contains and indexOf compare through WorkingHourJDO.equals, so this
                        // key-only proxy finds a parsed day only if that equality looks at the
                        // key. get returns the parsed entry rather than the proxy, so reusing the
                        // proxy does not alter what was added. Days absent from the reply are
                        // skipped: a reply with only FR and MO gives [MO, FR].
                        proxy.setKey("MO");
                        if (workingHourJDOs.contains(proxy)) {
                            wHrs.add(workingHourJDOs.get(workingHourJDOs.indexOf(proxy)));
                        }
                        proxy.setKey("TU");
                        if (workingHourJDOs.contains(proxy)) {
                            wHrs.add(workingHourJDOs.get(workingHourJDOs.indexOf(proxy)));
                        }
                        proxy.setKey("WE");
                        if (workingHourJDOs.contains(proxy)) {
                            wHrs.add(workingHourJDOs.get(workingHourJDOs.indexOf(proxy)));
                        }
                        proxy.setKey("TH");
                        if (workingHourJDOs.contains(proxy)) {
                            wHrs.add(workingHourJDOs.get(workingHourJDOs.indexOf(proxy)));
                        }
                        proxy.setKey("FR");
                        if (workingHourJDOs.contains(proxy)) {
                            wHrs.add(workingHourJDOs.get(workingHourJDOs.indexOf(proxy)));
                        }
                        proxy.setKey("SA");
                        if (workingHourJDOs.contains(proxy)) {
                            wHrs.add(workingHourJDOs.get(workingHourJDOs.indexOf(proxy)));
                        }
                        proxy.setKey("SU");
                        if (workingHourJDOs.contains(proxy)) {
                            wHrs.add(workingHourJDOs.get(workingHourJDOs.indexOf(proxy)));
                        }
                    }else if (!businessHours) {
                        workingHours.clear();
                    }
                    String hours = objectMapper.writeValueAsString(wHrs);
                    // Business mode stores the locally edited list, because wHrs is empty here,
                    // together with the server's time zone and flag. No result is set for the
                    // caller.
                    if (businessHours) {
                        //update working hours and time zone
                        prefs.edit().putString("business_hours", objectMapper.writeValueAsString(workingHours))
                                .putString("business_time_zone", timeZone)
                                .putBoolean("business_working_24_7", roundTheClock)
                                .apply();
                    } else {
                        // User hours store the server's per-day list, with one entry per day code,
                        // not the grouped list shown on screen. The same list goes back to the
                        // caller through setResult.
                        prefs.edit().putString("working_hours", hours)
                                .putString("time_zone", timeZone)
                                .putBoolean("working_24_7", roundTheClock)
                                .apply();
                        setResult(RESULT_OK, new Intent().putExtra("working_hours_list", wHrs)
                                .putExtra("is_enabled_24_7", roundTheClock));
                    }
                    // Reached only when parsing and storing raised no exception. Otherwise the
                    // catch reports the error and the screen stays open.
                    finish();
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
            } else {
                uiUtils.showToast(context, "Something went wrong");
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // Shown before doInBackground starts and dismissed first thing in onPostExecute,
            // whatever the outcome.
            progressDialog = uiUtils.showMessageDialog(context, "Updating Hours ");
        }
    }

    /**
     * Loads the current schedule from the server and regroups it for display, merging days that
     * share the same start and end into one entry.
     */
    final class FetchHoursTask extends AsyncTask<Void, Void, HttpHelper> {

        Dialog progressDialog;

        @Override
        protected final HttpHelper doInBackground(Void... voids) {
            HttpHelper response = null;

            try {
                String accessToken = prefs.getString("fullAuth_accessToken", "");
                String accountId;
                // Business mode queries by the account id and user mode by the user's own id, both
                // read from preferences.
                if (businessHours) {
                    accountId = prefs.getString("account_id", "");
                } else {
                    accountId = prefs.getString("id", "");
                }
                // Any exception is caught, not only IOException, so the task always returns, with
                // null on failure.
                response = ApiRequests.getMemberByType(accessToken, accountId, businessHours);
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected final void onPostExecute(HttpHelper response) {
            super.onPostExecute(response);

            try {
                if (response != null && response.getResponseStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(response.getResponseData());
                    if (jsonObject.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {
                        String resp = response.getResponseData();
                        HashMap<String, Object> configObject = objectMapper.readValue(jsonObject.getJSONObject("data")
                                .getJSONObject("awhours").getString("weekDayConfig"), HashMap.class);
                        // The list is cleared only after weekDayConfig parses, so a parse failure
                        // keeps the cached entries on screen.
                        workingHours.clear();
                        for (Map.Entry<String, Object> obj : configObject.entrySet()) {
                            WorkingHourJDO workingHourJDO = new WorkingHourJDO();
                            HashMap<String, Object> vVal = (HashMap<String, Object>) obj.getValue();
                            HashMap<String, Object> hours = ((List<HashMap<String, Object>>) vVal.get("hours")).get(0);
                            // The "start:end" key groups days. For example, MO and TU at 480–1020
                            // and SA at 600–900 yield two entries: "480:1020" with MO and TU, and
                            // "600:900" with SA. Group order follows HashMap iteration, not
                            // weekday order.
                            workingHourJDO.setKey(hours.get("start") + ":" + hours.get("end"));
                            int index = workingHours.indexOf(workingHourJDO);
                            if (index >= 0) {
                                workingHours.get(index).addDays(obj.getKey());
                            } else {
                                // Times are set only when a group is created. Later days with the
                                // same key just add their day code to it.
                                workingHourJDO.setStartTime((Integer) hours.get("start"));
                                workingHourJDO.setEndTime((Integer) hours.get("end"));
                                workingHourJDO.addDays(obj.getKey());
                                workingHours.add(workingHourJDO);
                            }
                        }
                    } else {
                        workingHours.clear();
                    }
                    // These reads come after the list is rebuilt, so a missing timezone or
                    // roundTheClock key throws after workingHours has changed but before the
                    // adapter is refreshed.
                    String timeZone = jsonObject.getJSONObject("data").getJSONObject("awhours").getString("timezone");
                    roundTheClock = jsonObject.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock");
                    // setChecked notifies the checked-change listener attached in onCreate when
                    // the state changes.
                    roundTheClockSwitch.setChecked(roundTheClock);
                    timeZoneText.setText(timeZone);
                    // Only business hours are cached here. User hours reach preferences only
                    // through a successful save.
                    if (businessHours) {
                        prefs.edit().putString("business_hours", objectMapper.writeValueAsString(workingHours))
                                .putString("business_time_zone", timeZone)
                                .putBoolean("business_working_24_7", roundTheClock)
                                .apply();
                    }
                    refreshAdapter();
                } else if (response != null && response.getResponseStatusCode() == 404) {
                    // A 404 appends one entry with start 480 and end 1020 and no days, without
                    // clearing the cached list. Other statuses leave the list untouched.
                    workingHours.add(new WorkingHourJDO(480, 1020));
                    refreshAdapter();
                }
                // This runs for every status code; when parsing throws, the catch below dismisses
                // the dialog instead.
                new Handler().postDelayed(new DismissDialogRunnable(this), 500);
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
                new Handler().postDelayed(new DismissDialogRunnable(this), 500);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            progressDialog = uiUtils.showMessageDialog(context, "Fetching your details");
        }
    }

    /**
     * Builds the PUT body from the activity's current state and returns null if any JSON step
     * throws.
     */
    static String buildRequestJson(EditWorkingWorkActivity context) {
        String requestJson = null;
        try {
            JSONObject jsonObject = new JSONObject();

            // weekDayConfig is sent only when round-the-clock is off and at least one entry
            // exists. Otherwise the body carries just timezone, type and roundTheClock.
            if (!context.roundTheClock && context.workingHours.size() > 0) {
                JSONObject weekConfObject = new JSONObject();
                for (WorkingHourJDO obj : context.workingHours) {
                    JSONArray hoursJsonArray = new JSONArray();
                    JSONObject hoursObject = new JSONObject();
                    hoursObject.put("start", obj.getStartTime());
                    hoursObject.put("end", obj.getEndTime());
                    hoursJsonArray.put(hoursObject);

                    JSONObject daysObject = new JSONObject();
                    daysObject.put("hours", hoursJsonArray);
                    // Every day of an entry maps to the same object. For example, 480–1020 on MO
                    // and TU gives {"MO":{"hours":[{"start":480,"end":1020}]},"TU":same}. An entry
                    // without days adds nothing, and a day listed in two entries keeps the later
                    // entry's hours because put replaces the earlier value.
                    for (String key : obj.getDays()) {
                        weekConfObject.put(key, daysObject);
                    }
                }
                weekConfObject.length();
                jsonObject.put("weekDayConfig", weekConfObject);
            }
            // The time zone sent is whatever the label shows, which is the value set in onCreate
            // or loaded by FetchHoursTask.
            jsonObject.put("timezone", context.timeZoneText.getText().toString());
            jsonObject.put("type", context.businessHours ? "account" : "user");
            jsonObject.put("roundTheClock", context.roundTheClock);

            requestJson = jsonObject.toString();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }

        return requestJson;
    }

    /**
     * Save entry point: it requires round-the-clock or at least one entry with a day, then checks
     * the network before starting UpdateHoursTask. Each failed check only shows a toast.
     */
    public static void submitHours(EditWorkingWorkActivity context) {
        boolean somethingSelected = context.roundTheClock;
        if (!somethingSelected) {
            for (WorkingHourJDO obj : context.workingHours) {
                if (obj.getDays().size() > 0) {
                    somethingSelected = true;
                    break;
                }
            }
        }
        if (!somethingSelected) {
            CallDialogs.showToast(context.context, "Please select at least one day");
        } else {
            if (context.networkUtils.isNetworkAvailable(context.context)) {
                // context.new binds the inner task to this activity instance, whose fields it
                // reads on both threads.
                context.new UpdateHoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                CallDialogs.showToast(context.context, "There is no internet connection");
            }

        }
    }

    /**
     * Applies the time last stored by setSelectedTime through the adapter's callback and shows the
     * save button. The sheet is dismissed even when no callback is set.
     */
    public static void confirmTimeSelection(EditWorkingWorkActivity context) {
        if (context.timeSetListener != null) {
            context.timeSetListener.onTimeSet(context.selectedHour, context.selectedMinute);
            context.saveText.setVisibility(View.VISIBLE);
        }
        context.bottomSheet.dismiss();
    }

    /**
     * Adds a new entry for the user to fill in. While round-the-clock is on, no entry is added and
     * the switch is turned off instead.
     */
    public static void addWorkingHour(EditWorkingWorkActivity context) {
        if (!context.roundTheClock) {
            // A new entry is only added when no existing entry is still without days
            boolean somethingSelected = false;
            // The flag is true when some entry has no days yet. Nothing is added in that case, so
            // repeated taps do not stack empty entries.
            for (WorkingHourJDO obj : context.workingHours) {
                if (obj.getDays().size() == 0) {
                    somethingSelected = true;
                    break;
                }
            }
            if (!somethingSelected) {
                // Seven entries is the cap, so the eighth attempt only shows a toast.
                if (context.workingHours.size() < 7) {
                    WorkingHourJDO workingHourJDO = new WorkingHourJDO();
                    workingHourJDO.setStartTime(480);
                    workingHourJDO.setEndTime(1020);

                    // The key uses the same "start:end" form as FetchHoursTask, here "480:1020".
                    workingHourJDO.setKey(workingHourJDO.getStartTime() + ":" + workingHourJDO.getEndTime());
                    context.workingHours.add(workingHourJDO);
                    context.refreshAdapter();
                } else {
                    CallDialogs.showToast(context.context, "Can't customize more than 7 working hours");
                }
            }
        }
        // When round-the-clock is on, the switch is set to unchecked, which notifies its
        // checked-change listener.
        boolean somethingChanged = context.roundTheClock;
        if (somethingChanged) {
            context.roundTheClockSwitch.setChecked(!context.roundTheClock);
        }
    }

    /**
     * Applies the switch state. Turning it on hides the list but keeps its entries, so they return
     * when it is turned off, and buildRequestJson ignores them meanwhile. Turning it off with an
     * empty list seeds one Monday-to-Friday entry at 480–1020.
     */
    public static void setRoundTheClock(EditWorkingWorkActivity context, boolean b) {
        context.saveText.setVisibility(View.VISIBLE);
        if (b) {
            context.hoursList.setVisibility(View.GONE);
            context.roundTheClock = true;
        } else {
            context.roundTheClock = false;
            if (context.workingHours.size() == 0) {
                HashSet<String> days = new HashSet<>();
                days.add("MO");
                days.add("TU");
                days.add("WE");
                days.add("TH");
                days.add("FR");
                WorkingHourJDO workingHourJDO = new WorkingHourJDO(480, 1020, days);
                workingHourJDO.setKey(workingHourJDO.getStartTime() + ":" + workingHourJDO.getEndTime());
                context.workingHours.add(workingHourJDO);
                context.refreshAdapter();
            }
            context.hoursList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the values. Nothing changes on screen until confirmTimeSelection runs.
     */
    public static void setSelectedTime(EditWorkingWorkActivity context, int hour, int minute) {
        context.selectedHour = hour;
        context.selectedMinute = minute;
    }

}
