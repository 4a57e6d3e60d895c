/*
 * Shows one user's working hours in a host screen, keeping a full list of rows, a short preview
 * list for the profile screen, and a bottom sheet that lists every day. onCreateView wires the
 * views and draws the signed-in user's cached hours from preferences. It then starts a background
 * fetch whose result reaches the list through mergeFetchedHours. New data may come from the fetch,
 * from an edit result in onActivityResult, or from a local "working_hours_update" broadcast; in
 * each case it refills workingHours in place and calls refreshHours, which collapses or orders the
 * rows and notifies the adapter. openEditScreen turns the displayed rows back into time-range
 * groups before handing them to the edit activity.
 */
package com.dalsanix.anywhereworks.fragment;

import app.adapter.WorkingHoursAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.customviews.NonScrollListView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ui.WorkingHourKeyFilter;
import app.listeners.ActivityDispatchClickListener;
import app.api.ApiRequests;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.TimeUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Represents the working hours screen. The fragment displays the working hours of the given user.
 */
public class WorkingHoursFragment extends Fragment {
    /**
     * Request code used when starting the {@link EditWorkingWorkActivity} activity.
     */
    private int requestCode = 1110;

    /**
     * List of the working hours.
     */
    private ArrayList<WorkingHourJDO> workingHours = new ArrayList<>();

    /**
     * List of visible hours.
     */
    private ArrayList<WorkingHourJDO> visibleHours = new ArrayList<>();

    /**
     * list view for displaying working hours details.
     */
    private NonScrollListView listView;

    /**
     * Shows "24/7" or "No working hours found" when there are no working hours.
     */
    private LatoTextView hourStatus;

    /**
     * Opens the edit screen; shown only for the signed-in user's own working hours.
     */
    private LatoTextView editOption;

    /**
     * Header label, hidden once working hours are shown.
     */
    private LatoTextView headerLabelView;

    /**
     * For displaying all working days.
     */
    private LatoTextView showAllDaysView;

    /**
     * Shared preferences storage.
     */
    private SharedPreferences preferences;

    /**
     * Id of the user whose working hours are shown.
     */
    private String userId;

    /**
     * Refers to the current {@link Context}.
     */
    private Context context;

    /**
     * {@link WorkingHoursAdapter} renders working hours using the items in collection.
     */
    private WorkingHoursAdapter adapter;

    /**
     * Reads and writes working hour lists in JSON format.
     */
    private ObjectMapper objectMapper;

    /**
     * Refers to the {@link LatoTextView} to show on monday's working hours.
     */
    private LatoTextView monday;

    /**
     * Refers to the {@link LatoTextView} to show on tuesday's working hours.
     */
    private LatoTextView tuesday;

    /**
     * Refers to the {@link LatoTextView} to show on wednesday's working hours.
     */
    private LatoTextView wednesday;

    /**
     * Refers to the {@link LatoTextView} to show on thursday's working hours.
     */
    private LatoTextView thursday;

    /**
     * Refers to the {@link LatoTextView} to show on friday's working hours.
     */
    private LatoTextView friday;

    /**
     * Refers to the {@link LatoTextView} to show on saturday's working hours.
     */
    private LatoTextView saturday;

    /**
     * Refers to the {@link LatoTextView} to show on sunday's working hours.
     */
    private LatoTextView sunday;

    /**
     * To display the bottom sheet showing their respective working hours for all the days.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * Refers to the {@link TimeUtils}.
     */
    private TimeUtils timeFormatter;

    /**
     * {@link ChatUtils} contains utility methods.
     */
    private ChatUtils parser;

    /**
     * True if the working hours were grouped into a single weekdays or all days row.
     */
    private boolean isAllDaysCovered;

    /**
     * True if the working hours are set round the clock (24/7).
     */
    private boolean is247Enabled;

    /**
     * Returns the display label for a day key, or an empty string on failure.
     */
    private String translateDayLabel(String key) {
        // Falls back to an empty label, so a failed lookup leaves the day name blank in the bottom
        // sheet instead of aborting the text being built; the failure is still reported to Sentry.
        String day = "";
        try {
            day = parser.getDayLabel(key);
        } catch (Exception e) {
            SentryReporting.Companion.reportCaughtException(e);
            e.printStackTrace();
        }
        return day;
    }

    /**
     * {@link WorkingHoursFragment.WorkingHoursFetchTask} fetches the user's working hours from the server
     * on a background thread and refreshes the list.
     */
    private final class WorkingHoursFetchTask extends AsyncTask<Void, Integer, HttpHelper> {
        WorkingHoursFetchTask() {
        }

        /**
         * Runs on the thread pool and returns the raw HttpHelper. Any exception is reported and
         * becomes a null result, which onPostExecute treats like an unexpected status and answers
         * with a toast.
         */
        @Override
        protected HttpHelper doInBackground(Void... params) {

            HttpHelper response = null;
            try {
                // Sends the stored access token, or an empty string when none is stored, together
                // with the userId read from the fragment arguments.
                response = ApiRequests.getMemberByType(preferences.getString("fullAuth_accessToken", ""), userId, false);
            } catch (Exception e) {
                SentryReporting.Companion.reportCaughtException(e);
                e.printStackTrace();
            }

            return response;
        }

        /**
         * Runs on the main thread, so it may touch the lists and views directly. A 200 response is
         * read from data.awhours. A 404 redraws whatever workingHours already holds, such as the
         * cached list read in onCreateView. Anything else shows a toast. Parse errors, such as a
         * missing data or awhours object, are reported and leave the screen as it was.
         */
        @Override
        protected void onPostExecute(HttpHelper response) {
            super.onPostExecute(response);
            try {
                if ((response != null) && response.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject responseObject = new JSONObject(response.getResponseData());
                    JSONObject awhours = responseObject.getJSONObject("data").getJSONObject("awhours");

                    // A weekDayConfig entry means per-day rows exist, and parseWorkingHours turns
                    // the whole response into them. The old rows are cleared first because
                    // mergeFetchedHours appends to workingHours instead of replacing it.
                    if (awhours.has("weekDayConfig")) {
                        ArrayList<WorkingHourJDO> list = parser.parseWorkingHours(userId, responseObject);
                        workingHours.clear();
                        // mergeFetchedHours refreshes the list itself (refreshing a collapsed list
                        // again split its one row into a week of empty ones).
                        mergeFetchedHours(list);
                        objectMapper.writeValueAsString(workingHours);
                    } else {
                        // Without weekDayConfig the list is emptied, so on the profile screen only
                        // the round-the-clock flag decides between the 24/7 text and the no hours
                        // text. If roundTheClock is absent, is247Enabled keeps its earlier value.
                        if (awhours.has("roundTheClock")) {
                            is247Enabled = responseObject.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock");
                        }

                        workingHours.clear();
                        refreshHours();
                    }
                } else if ((response != null) && response.getResponseStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    refreshHours();
                } else {
                    CallDialogs.showToast(context, "Something went wrong");
                }
            } catch (Exception e) {
                SentryReporting.Companion.reportCaughtException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups the working hours into a weekdays or all days row where possible, otherwise
     * into one row per day in week order, then refreshes the list.
     */
    private void refreshHours() {
        // five weekdays or all seven days with the same hours collapse into one row
        if (workingHours.size() == 5 || workingHours.size() == 7) {
            // The collapsed flag is cleared here and set again only if the rows turn out to share
            // one time range.
            isAllDaysCovered = false;
            WorkingHourJDO simpleHour = new WorkingHourJDO("MO");
            // The second group holds every key of the first one, so this check passes exactly when
            // MO, TU, WE, TH and FR are all present. Each key is matched through WorkingHourJDO
            // equality against a probe that changes only its key.
            if (((workingHours.contains(simpleHour) && workingHours.contains(simpleHour.withKey("TU"))) &&
                    workingHours.contains(simpleHour.withKey("WE")) && (
                    workingHours.contains(simpleHour.withKey("TH")) && workingHours.contains(simpleHour.withKey("FR")))) || (workingHours.contains(simpleHour)
                    && workingHours.contains(simpleHour.withKey("TU")) && workingHours.contains(simpleHour.withKey("WE")) &&
                    workingHours.contains(simpleHour.withKey("TH")) && (workingHours.contains(simpleHour.withKey("FR")) &&
                    workingHours.contains(simpleHour.withKey("SA")) && workingHours.contains(simpleHour.withKey("SU"))))
                    ) {
                // The first row is kept and relabelled as the single collapsed row, so its key and
                // times carry into the result.
                WorkingHourJDO allDay = workingHours.get(0);
                int hour = allDay.getStartTime();
                // Rows are compared by start and by end. Every row must have the same start and
                // the same end as the first row for the group to collapse.
                int endHour = allDay.getEndTime();
                boolean isAllDaySimilar = true;

                for (WorkingHourJDO wkhrs : workingHours) {
                    // Example: five rows all running 540 to 1020 stay similar and become one
                    // WeekDays row. If Friday ends at 960 instead, the flag turns false, the five
                    // rows are kept and isAllDaysCovered stays false.
                    if (hour != wkhrs.getStartTime() || endHour != wkhrs.getEndTime()) isAllDaySimilar = false;
                }
                if (isAllDaySimilar) {
                    isAllDaysCovered = true;
                    // A seven-row list only reaches here with the five weekday keys present. Equal
                    // times across all seven rows give AllDays, and equal times across five rows
                    // give WeekDays.
                    if (workingHours.size() == 5) {
                        allDay.setDay("WeekDays");
                        workingHours.clear();
                        workingHours.add(allDay);
                    } else {
                        allDay.setDay("AllDays");
                        workingHours.clear();
                        workingHours.add(allDay);
                    }

                }
            }

        }
        // a single schedule shared by several days
        else if (workingHours.size() == 1) {
            // A single row can stand for several days through its days set. It is rebuilt as
            // tempHour so the collapsed row is a new object, and setKey then gives it the original
            // row's key.
            WorkingHourJDO hour = workingHours.get(0);
            Set<String> days = hour.getDays();
            WorkingHourJDO tempHour = new WorkingHourJDO("MO");
            tempHour.setStartTime(workingHours.get(0).getStartTime());
            tempHour.setEndTime(workingHours.get(0).getEndTime());
            tempHour.setKey(workingHours.get(0).getKey());
            // Exactly MO to FR gives one WeekDays row with a fresh five-day set. The size check
            // stops a set with extra days from matching here.
            if ((days.size() == 5) && (days.contains("MO") && days.contains("TU") && (days.contains("WE") && days.contains("TH") && (days.contains("FR"))))) {
                isAllDaysCovered = true;
                tempHour.setDay("WeekDays");
                Set<String> set = new HashSet<>();
                set.add("MO");
                set.add("TU");
                set.add("WE");
                set.add("TH");
                set.add("FR");
                tempHour.setDays(set);
                workingHours.clear();
                workingHours.add(tempHour);
            } else if (days.size() == 7 && days.contains("MO") && days.contains("TU") && (days.contains("WE") && days.contains("TH") && (days.contains("FR") && days.contains("SA") && (days.contains("SU"))))) {
                isAllDaysCovered = true;
                tempHour.setDay("AllDays");
                workingHours.clear();
                workingHours.add(tempHour);
            } else {
                // Any other day set, such as MO, WE and FR, is split into one row per day and put
                // in week order. The profile preview can then show the first two days with a
                // show-all link.
                isAllDaysCovered = false;

                WorkingHourJDO temp;
                WorkingHourJDO schedule = workingHours.get(0);

                // split the shared schedule into one entry per day
                if (schedule.getDays().size() > 0) {
                    workingHours.clear();
                    for (String day : schedule.getDays()) {
                        temp = new WorkingHourJDO();
                        temp.setStartTime(schedule.getStartTime());
                        temp.setEndTime(schedule.getEndTime());
                        // Day codes are matched case-insensitively but stored in upper case as
                        // both day and key. Each split row copies the shared start and end. An
                        // unknown code still adds a row, with neither day nor key set.
                        switch (day.toLowerCase()) {
                            case "mo":
                                temp.setDay("MO");
                                temp.setKey("MO");
                                break;
                            case "tu":
                                temp.setDay("TU");
                                temp.setKey("TU");
                                break;
                            case "we":
                                temp.setDay("WE");
                                temp.setKey("WE");
                                break;
                            case "th":
                                temp.setDay("TH");
                                temp.setKey("TH");
                                break;
                            case "fr":
                                temp.setDay("FR");
                                temp.setKey("FR");
                                break;
                            case "sa":
                                temp.setDay("SA");
                                temp.setKey("SA");
                                break;
                            case "su":
                                temp.setDay("SU");
                                temp.setKey("SU");
                                break;
                        }
                        workingHours.add(temp);
                    }
                }

                // one slot per week day, Monday first
                ArrayList<WorkingHourJDO> tempList = new ArrayList<>();
                // Seven slots hold the days, Monday at index 0 through Sunday at index 6. A row
                // overwrites the slot for its key, so a later row with the same key replaces an
                // earlier one. Rows whose key matches no case are dropped when workingHours is
                // replaced by tempList.
                tempList.add(new WorkingHourJDO());
                tempList.add(new WorkingHourJDO());
                tempList.add(new WorkingHourJDO());
                tempList.add(new WorkingHourJDO());
                tempList.add(new WorkingHourJDO());
                tempList.add(new WorkingHourJDO());
                tempList.add(new WorkingHourJDO());

                for (WorkingHourJDO wh : workingHours) {

                    switch (wh.getKey()) {
                        case "MO":
                            tempList.set(0, wh);
                            break;
                        case "TU":
                            tempList.set(1, wh);
                            break;
                        case "WE":
                            tempList.set(2, wh);
                            break;
                        case "TH":
                            tempList.set(3, wh);
                            break;
                        case "FR":
                            tempList.set(4, wh);
                            break;
                        case "SA":
                            tempList.set(5, wh);
                            break;
                        case "SU":
                            tempList.set(6, wh);
                            break;
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tempList.removeIf(new WorkingHourKeyFilter()); // a Predicate: drops days with an empty key (removeIf is API 24)
                }
                workingHours.clear();
                workingHours.addAll(tempList);
            }

        } else {
            // Zero rows, or a count of 2, 3, 4, 6 or more than 7, keeps the list as it is and
            // clears the collapsed flag.
            isAllDaysCovered = false;
        }

        // Only the profile screen builds the short visibleHours preview and touches these views;
        // elsewhere the adapter shows workingHours in full.
        if (context instanceof ViewProfileActivity) {
            visibleHours.clear();
            showAllDaysView.setVisibility(View.GONE);
            if (workingHours.size() == 0) {
                hourStatus.setVisibility(View.VISIBLE);
                hourStatus.setText(is247Enabled ? "24/7 - 12:00 AM to 11:59 PM " : "No working hours found ");
                showAllDaysView.setVisibility(View.GONE);
                updateAdapter();
            } else {
                hourStatus.setVisibility(View.GONE);
                headerLabelView.setVisibility(View.GONE);
            }

            // Preview rule: when the rows are per day and 24/7 is off, only the first two rows are
            // shown, and the show-all link opens the bottom sheet for the rest. A collapsed
            // WeekDays or AllDays row, or the 24/7 case, shows every row. Example: split rows MO,
            // WE and FR show MO and WE plus the link.
            if (!isAllDaysCovered && !is247Enabled) {
                if (workingHours.size() > 0) {
                    visibleHours.add(workingHours.get(0));
                    if (workingHours.size() > 1) {
                        visibleHours.add(workingHours.get(1));
                    }
                    showAllDaysView.setVisibility(View.VISIBLE);
                }
            } else {
                visibleHours.addAll(workingHours);
            }
        }

        updateAdapter();
    }

    /**
     * Update the adapter on refresh hours.
     */
    private void updateAdapter() {
        // onCreateView sets adapter to null, so each new view gets a fresh adapter on its first
        // refresh. That adapter is built over visibleHours on the profile screen and workingHours
        // elsewhere. After that only notifyDataSetChanged runs, and the lists are changed in place
        // rather than replaced.
        if (adapter == null) {
            adapter = new WorkingHoursAdapter(context, R.layout.wh_item,
                    context instanceof ViewProfileActivity ? visibleHours : workingHours, false);
            listView.setAdapter(adapter);
        }
        else adapter.notifyDataSetChanged();
    }

    /**
     * Open the edit screen.
     */
    public static void openEditScreen(WorkingHoursFragment fragment) {
        // Static and given the fragment, so it reads the fragment's private state directly to
        // build the list for EditWorkingWorkActivity.
        Intent intent;
        intent = new Intent(fragment.context, EditWorkingWorkActivity.class);
        ArrayList<WorkingHourJDO> hours;

        hours = fragment.workingHours;

        boolean isWeedKey = false;

        // A collapsed WeekDays row is edited in place. With start 540 and end 1020, its key
        // becomes 540:1020 and its days MO to FR. The fragment's own list is then sent as is, so
        // the displayed row keeps these changes.
        if (fragment.workingHours.size() == 1 && fragment.workingHours.get(0).getDay().equals("WeekDays")) {
            WorkingHourJDO data = fragment.workingHours.get(0);
            data.setKey(data.getStartTime() + ":" + data.getEndTime());
            Set<String> days = new HashSet<>();
            days.add("MO");
            days.add("TU");
            days.add("WE");
            days.add("TH");
            days.add("FR");
            data.setDays(days);
            isWeedKey = true;
        }

        if (isWeedKey) {
            hours = fragment.workingHours;
        } else {
            hours = new ArrayList<>();

            // group days that share the same start and end time
            for (WorkingHourJDO obj : fragment.workingHours) {
                // Each row builds a probe keyed start:end, for example 540:1020. When
                // WorkingHourJDO equality finds a matching entry already in hours, the row's day
                // is added to that entry; otherwise copyObject's result is added. A collapsed
                // AllDays row also goes through this branch.
                WorkingHourJDO temp = new WorkingHourJDO(obj.getStartTime() + ":" + obj.getEndTime());
                if (hours.contains(temp)) {
                    hours.get(hours.indexOf(temp)).addDays(obj.getDay());
                } else {
                    hours.add(obj.copyObject());
                }
            }
        }

        // These two extras are the same ones that onActivityResult and the update receiver read
        // back.
        intent.putExtra("working_hours_list", hours);
        intent.putExtra("is_enabled_24_7", fragment.is247Enabled);

        // The result is requested through the host activity with requestCode 1110, so the platform
        // delivers it to that activity's onActivityResult. This fragment's handler only sees it if
        // that activity passes it on.
        fragment.getActivity().startActivityForResult(intent, fragment.requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fade_out);
    }

    /**
     * Adds the fetched working hours in week order, Monday first, and refreshes the list.
     */
    void mergeFetchedHours(ArrayList<WorkingHourJDO> list) {

        // Appends to workingHours rather than replacing it, so the caller clears the list first.
        // Each probe, MO through SU in order, picks the first matching row of list through
        // WorkingHourJDO equality; rows with other keys and later duplicates are dropped. Example:
        // a list of FR, MO, WE becomes MO, WE, FR.
        try {

            // An empty list skips the picks but still refreshes, so the empty state is drawn.
            if (!list.isEmpty()) {
                WorkingHourJDO simpleHour = new WorkingHourJDO();
                simpleHour.setKey("MO");
                if (list.contains(simpleHour)) workingHours.add(list.get(list.indexOf(simpleHour)));
                simpleHour.setKey("TU");
                if (list.contains(simpleHour)) workingHours.add(list.get(list.indexOf(simpleHour)));
                simpleHour.setKey("WE");
                if (list.contains(simpleHour)) workingHours.add(list.get(list.indexOf(simpleHour)));
                simpleHour.setKey("TH");
                if (list.contains(simpleHour)) workingHours.add(list.get(list.indexOf(simpleHour)));
                simpleHour.setKey("FR");
                if (list.contains(simpleHour)) workingHours.add(list.get(list.indexOf(simpleHour)));
                simpleHour.setKey("SA");
                if (list.contains(simpleHour)) workingHours.add(list.get(list.indexOf(simpleHour)));
                simpleHour.setKey("SU");
                if (list.contains(simpleHour)) workingHours.add(list.get(list.indexOf(simpleHour)));
                objectMapper.writeValueAsString(workingHours);
            }
            refreshHours();
        } catch (IOException e) {
            e.printStackTrace();
            refreshHours();
        }
    }

    /**
     * Shows the bottom sheet with the working hours of all days, or cancels it.
     */
    @SuppressLint("SetTextI18n")
    private void showDayPopup(boolean isOpen) {
        // The bottom sheet is built once per view in onCreateView, so each opening rewrites its
        // labels. A day with no matching row keeps whatever text its label already had.
        if (isOpen) {
            // An AllDays row gives all seven labels the same range, each prefixed by
            // translateDayLabel with a lower-case day code.
            boolean isAllDays = (workingHours.size() == 1 && workingHours.get(0).getDay().equalsIgnoreCase("AllDays"));
            if (isAllDays) {
                WorkingHourJDO time = workingHours.get(0);
                int startTime = time.getStartTime();
                int endtime = time.getEndTime();
                monday.setText(translateDayLabel("mo") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endtime));
                tuesday.setText(translateDayLabel("tu") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endtime));
                wednesday.setText(translateDayLabel("we") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endtime));
                thursday.setText(translateDayLabel("th") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endtime));
                friday.setText(translateDayLabel("fr") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endtime));
                saturday.setText(translateDayLabel("sa") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endtime));
                sunday.setText(translateDayLabel("su") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endtime));
            } else {
                for (WorkingHourJDO hour : workingHours) {
                    // Rows are matched by their day, not their key, in lower case. A WeekDays row
                    // fills Monday to Friday with fixed English names, while single-day codes go
                    // through translateDayLabel.
                    switch (hour.getDay().toLowerCase()) {
                        case "mo":
                            monday.setText(translateDayLabel(hour.getDay()) + " " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            break;
                        case "tu":
                            tuesday.setText(translateDayLabel(hour.getDay()) + " " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            break;
                        case "we":
                            wednesday.setText(translateDayLabel(hour.getDay()) + " " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            break;
                        case "th":
                            thursday.setText(translateDayLabel(hour.getDay()) + " " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            break;
                        case "fr":
                            friday.setText(translateDayLabel(hour.getDay()) + " " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            break;
                        case "sa":
                            saturday.setText(translateDayLabel(hour.getDay()) + " " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            break;
                        case "su":
                            sunday.setText(translateDayLabel(hour.getDay()) + " " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            break;
                        case "weekdays":
                            monday.setText("Monday       - " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            tuesday.setText("Tuesday       - " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            wednesday.setText("Wednesday - " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            thursday.setText("Thursday     - " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            friday.setText("Friday           - " + timeFormatter.formatMinuteOfDay(hour.getStartTime()) + " to " + timeFormatter.formatMinuteOfDay(hour.getEndTime()));
                            break;
                    }
                }
            }
            bottomSheet.show();
        } else {
            // Also runs from onDestroyView, which closes the sheet if it is still open when the
            // view goes away.
            bottomSheet.cancel();
        }
    }

    /**
     * Accepts only RESULT_OK for requestCode 1110. The returned list replaces the contents of
     * workingHours in place, and the 24/7 flag defaults to false when missing. refreshHours then
     * collapses the rows again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            workingHours.clear();
            workingHours.addAll((ArrayList<WorkingHourJDO>) data.getSerializableExtra("working_hours_list"));
            is247Enabled = data.getBooleanExtra("is_enabled_24_7", false);
            refreshHours();
        }
    }

    /**
     * Order matters here. Views and helpers are set up before refreshHours can run, and adapter is
     * reset so the new list view gets its own adapter. The cached rows are drawn before the
     * network fetch starts, and the fetch result is applied later on the main thread.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.working_hours_view, container, false);
        listView = view.findViewById(R.id.wh_list_view);
        adapter = null;
        hourStatus = view.findViewById(R.id.hour_status_info);
        editOption = view.findViewById(R.id.location_option);
        headerLabelView = view.findViewById(R.id.split_by_label);
        showAllDaysView = view.findViewById(R.id.show_all_view);

        context = getContext();
        objectMapper = new ObjectMapper();
        parser = new ChatUtils(context);
        timeFormatter = new TimeUtils(context);
        preferences = new PreferenceStore(context).getPreferences();

        // user_id decides whose hours are fetched. Compared with the stored id, it also decides
        // whether the edit option and the cached hours apply.
        userId = getArguments().getString("user_id");
        getArguments().getString("user_type");

        bottomSheet = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);
        bottomSheet.setContentView(R.layout.show_all_hours_view);
        bottomSheet.setCanceledOnTouchOutside(true);
        monday = bottomSheet.findViewById(R.id.monday_label);
        tuesday = bottomSheet.findViewById(R.id.tuesday_label);
        wednesday = bottomSheet.findViewById(R.id.wednesday_label);
        thursday = bottomSheet.findViewById(R.id.thursday_label);
        friday = bottomSheet.findViewById(R.id.friday_label);
        saturday = bottomSheet.findViewById(R.id.saturday_label);
        sunday = bottomSheet.findViewById(R.id.sunday_label);

        // update the working hours
        IntentFilter filter = new IntentFilter();
        filter.addAction("working_hours_update");
        // Registered here and unregistered in onDestroyView, so each view creation adds one
        // registration that its destruction removes.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver,
                filter);

        // On the profile screen the edit option and status start hidden, and refreshHours shows
        // the status there only when there are no rows.
        if (context instanceof ViewProfileActivity) {
            editOption.setVisibility(View.GONE);
            hourStatus.setVisibility(View.GONE);
        } else {
            editOption.setVisibility(View.VISIBLE);
            hourStatus.setVisibility(View.VISIBLE);
        }

        // Only the signed-in user's own hours can be edited; for anyone else the option is hidden
        // even outside the profile screen.
        if (userId != null && userId.equals(preferences.getString("id", ""))) {
            editOption.setOnClickListener(new ActivityDispatchClickListener(this, 16));
        } else {
            editOption.setVisibility(View.GONE);
        }

        // display the current users working hours
        try {
            if (userId != null && userId.equals(preferences.getString("id", ""))) {
                // The cached JSON, defaulting to an empty array, is read into a new list before
                // any adapter exists. A read failure is only printed and leaves the earlier list
                // in place.
                workingHours = objectMapper.readValue(preferences.getString("working_hours", "[]"), new WorkingHourListType());
                refreshHours();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a connection the fetch is skipped and a toast is shown, so only the cached
        // hours, if any, stay on screen.
        boolean isNetworkAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            isNetworkAvailable = true;
        }
        if (isNetworkAvailable) {
            // retrieving the working hours of the user
            new WorkingHoursFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            CallDialogs.showToast(context, "There is no internet connection");
        }

        // The show-all link, which refreshHours makes visible only in the per-day preview case,
        // opens the bottom sheet.
        showAllDaysView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayPopup(true);
            }
        });

        return view;
    }

    /**
     * The receiver is removed with the same context it was registered with in onCreateView, and an
     * analytics event is recorded each time the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showDayPopup(false);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        AnalyticsTracker.getInstance(context).trackEvent("Working Hours", "Working Hours", "");
    }

    /**
     * WorkingHoursFragment update receiver. Implemented to handle updates and broadcasts.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        // Handles local working_hours_update broadcasts like an edit result. The list is refilled
        // in place from working_hours_list, the 24/7 flag defaults to false, and refreshHours
        // redraws. It receives only between registration in onCreateView and onDestroyView.
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "working_hours_update":
                        workingHours.clear();
                        workingHours.addAll((ArrayList<WorkingHourJDO>) intent.getSerializableExtra("working_hours_list"));
                        is247Enabled = intent.getBooleanExtra("is_enabled_24_7", false);
                        refreshHours();
                        break;

                }
            }
        }
    };
}
