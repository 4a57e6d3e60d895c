package com.dalsanix.anywhereworks.activity;

import app.adapter.WorkingHoursAdapter;

/**
 * EditWorkingWorkActivity's listener on its hour rows: an accepted edit shows the save button; a
 * start or end time tap keeps the row's callback, seeds the time sheet with the row's time and
 * shows it. The sheet's done button (confirmTimeSelection) applies the time to the kept callback.
 */
final class TimePickerListener implements WorkingHoursAdapter.TimePickerListener {

    final EditWorkingWorkActivity activity;

    TimePickerListener(EditWorkingWorkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.saveText.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void onTimePicked(WorkingHoursAdapter.TimeCallback timeCallback, int hour, int minute) {
        activity.timeSetListener = timeCallback;
        // Stored as well as seeded: the picker's change listener does not fire when the time
        // equals the one already shown, and done must then apply this row's time.
        EditWorkingWorkActivity.setSelectedTime(activity, hour, minute);
        activity.timePicker.setHour(hour);
        activity.timePicker.setMinute(minute);
        activity.bottomSheet.show();
    }
}
