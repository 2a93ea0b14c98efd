/*
 * Tests the reminder add screen against the Parse Server and Robolectric's alarm and notification
 * shadows. Dates and times are entered through the real picker dialogs by pickDate and pickTime.
 * at turns a day and a clock time into epoch seconds, so they can be compared with the trigger
 * times that alarms collects. The tests check that a save schedules one daily alarm per dose,
 * writes a tblUserReminder row and lists it, that missing fields and past times are refused, and
 * that a failed server query leaves the screen usable.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.R.id.*;
import static com.ralnonor.smartliving.Server.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.ralnonor.smartliving.activity.*;
import com.ralnonor.smartliving.alarm.AlarmReceiver;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.time.LocalTime;
import java.util.*;

/** Medicine reminders with their alarm, against the Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class MyReminderTest {

    private static MyRxListActivity myRx(JSONObject user) throws Exception {
        return open(logIn(user), activity_main_menu_my_rx, MyRxListActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the date button, then returns the date the picker showed when opened, as
     * day/month/year, before setting it to c and confirming.
     */
    private static String pickDate(Activity a, int buttonId, Calendar c) {
        a.findViewById(buttonId).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker p = d.getDatePicker();
        // DatePicker months start at 0, hence the +1.
        String opened = p.getDayOfMonth() + "/" + (p.getMonth() + 1) + "/" + p.getYear();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the picked date reaches the screen before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private static void pickTime(Activity a, int iconId, int hour, int minute) {
        a.findViewById(iconId).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Today moved by fromToday days, keeping the current clock time; Calendar.add rolls over month
     * and year ends.
     */
    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    private static String shown(Calendar c) {
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    private static MyRxScheduleAddActivity addReminder(Activity list, String name, Calendar start, Calendar end) {
        MyRxScheduleAddActivity add = open(list, activity_my_rx_schedule_add_reminder_layout, MyRxScheduleAddActivity.class);
        type(add, activity_add_reminder_et_med_name, name);
        pickDate(add, activity_add_reminder_btn_start_date, start);
        assertEquals(shown(start), pickDate(add, activity_add_reminder_btn_end_date, end)); // opens on the start
        return add;
    }

    /**
     * Epoch seconds for day at hour:minute:00 local time. The milliseconds left over from the
     * now-based calendar are not reset, but dividing by 1000 drops them.
     */
    private static long at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** When each scheduled alarm first rings, in seconds; each repeats every day. */
    private static Set<Long> alarms(Activity a) {
        Set<Long> times = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Every alarm must repeat every 86,400,000 ms, one day, and wake the device at a
            // wall-clock time.
            assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            times.add(alarm.getTriggerAtMs() / 1000);
        }
        return times;
    }

    @Test
    public void reminderSetsAlarmSavesRowAndNotifies() throws Exception {
        JSONObject user = newUser();
        JSONObject mine = new JSONObject().put("userId", user.getString("objectId"));
        Activity list = open(myRx(user), activity_my_rx_list_iv_reminder, MyRxScheduleListShowActivity.class);
        // Start three days ahead and end forty days ahead, so both alarms first ring on the start
        // day.
        Calendar start = day(3), end = day(40);
        MyRxScheduleAddActivity add = addReminder(list, "Napa 500mg", start, end);
        pickTime(add, activity_add_reminder_iv_alarm_1, 8, 30);
        pickTime(add, activity_add_reminder_iv_alarm_2, 20, 15);
        type(add, activity_add_reminder_et_note, "after meal");
        add.findViewById(activity_add_reminder_btn_save).performClick();
        // Polls until the first toast appears before checking the outcome.
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Medicine reminder set successfully.", ShadowToast.getTextOfLatestToast());

        assertEquals(new HashSet<>(Arrays.asList(at(start, 8, 30), at(start, 20, 15))), alarms(add)); // one per dose
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(add.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm's PendingIntent targets AlarmReceiver; delivering that intent by hand shows
        // the notification it posts.
        android.content.Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(add, fired);
        Notification n = shadowOf(add.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Medicine Reminder Notification!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MyRxScheduleListShowActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Dates are saved as day/month/year and doses in 12-hour form; alarmId equals the highest
        // dose slot filled, 2 here and 3 for the dose-3-only reminder below.
        assertEquals(Collections.singleton("Napa 500mg " + shown(start) + " " + shown(end) + " 8:30 AM 8:15 PM after meal 2"),
                each(find("tblUserReminder", mine), "medicineName", "startDate", "endDate", "medicineDose1",
                        "medicineDose2", "note", "alarmId"));

        // Cancel returns to the list, which is used as the base for the second reminder.
        list = open(add, activity_add_reminder_btn_cancel, MyRxScheduleListShowActivity.class);
        // A one-day reminder: it starts and ends on the same day.
        add = addReminder(list, "Seclo 20mg", day(1), day(1));
        pickTime(add, activity_add_reminder_iv_alarm_3, 9, 5);
        add.findViewById(activity_add_reminder_btn_save).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        JSONObject second = find("tblUserReminder", mine).getJSONObject(1);
        assertEquals("9:05 AM 3", second.getString("medicineDose3") + " " + second.getInt("alarmId"));

        List<String> rows = rows(open(add, activity_add_reminder_btn_cancel, MyRxScheduleListShowActivity.class),
                activity_my_rx_schedule_listview);
        assertEquals(2, rows.size());
        // Each row names its dose as "Time n:" with the dose's slot number.
        assertTrue(rows.get(0), rows.get(0).contains("Napa 500mg") && rows.get(0).contains("Time 2: 8:15 PM"));
        assertTrue(rows.get(1), rows.get(1).contains("Seclo 20mg") && rows.get(1).contains("Time 3: 9:05 AM"));
    }

    @Test
    public void reminderChecksItsFields() throws Exception {
        // Below, 0:00 today must be past and 23:59 still ahead: wait out the minutes around midnight.
        while (LocalTime.now().isAfter(LocalTime.of(23, 58)) || LocalTime.now().isBefore(LocalTime.of(0, 1)))
            Thread.sleep(1000);
        JSONObject user = newUser();
        MyRxScheduleAddActivity add = open(open(myRx(user), activity_my_rx_list_iv_reminder, MyRxScheduleListShowActivity.class),
                activity_my_rx_schedule_add_reminder_layout, MyRxScheduleAddActivity.class);
        // Error messages in the order the save checks for them: name, start date, end date, then a
        // dose time.
        int[] messages = {R.string.medicine_name_validity_error_text, R.string.start_date_blank_error_text,
                R.string.end_date_blank_error_text, R.string.reminder_blank_error_text};
        // Each pass fills one more field, so each click stops at the next check.
        for (int i = 0; i < 4; i++) {
            if (i == 1) type(add, activity_add_reminder_et_med_name, "Napa 500mg");
            if (i == 2) pickDate(add, activity_add_reminder_btn_start_date, day(0));
            if (i == 3) pickDate(add, activity_add_reminder_btn_end_date, day(0));
            add.findViewById(activity_add_reminder_btn_save).performClick();
            assertEquals("Error: " + add.getString(messages[i]), dialogText());
        }
        pickTime(add, activity_add_reminder_iv_alarm_1, 0, 0); // today, already past
        add.findViewById(activity_add_reminder_btn_save).performClick();
        idleUntil(() -> "Please check the date and time.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save schedules no alarm and writes no row.
        assertTrue(shadowOf(add.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals(0, find("tblUserReminder", new JSONObject().put("userId", user.getString("objectId"))).length());

        pickTime(add, activity_add_reminder_iv_alarm_1, 23, 59); // still ahead today
        pickTime(add, activity_add_reminder_iv_alarm_4, 0, 0); // past: neither rung nor saved
        add.findViewById(activity_add_reminder_btn_save).performClick();
        idleUntil(() -> "Medicine reminder set successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Only the 23:59 dose rings.
        assertEquals(Collections.singleton(at(day(0), 23, 59)), alarms(add));
        JSONObject row = find("tblUserReminder", new JSONObject().put("userId", user.getString("objectId"))).getJSONObject(0);
        // Dose 4 is missing from the saved row, so has returns false.
        assertEquals("11:59 PM false", row.getString("medicineDose1") + " " + row.has("medicineDose4"));
    }

    @Test
    public void failedQueryShowsAnErrorAndSaveWorksAgain() throws Exception {
        JSONObject user = newUser();
        MyRxScheduleAddActivity add = addReminder(open(myRx(user), activity_my_rx_list_iv_reminder,
                MyRxScheduleListShowActivity.class), "Napa 500mg", day(1), day(2));
        pickTime(add, activity_add_reminder_iv_alarm_1, 8, 30);
        // Sessions end after the form is filled, so only the save's server query fails.
        endSessions(user);
        add.findViewById(activity_add_reminder_btn_save).performClick();
        assertEquals("Error: Invalid session token", dialogText());
        // Every dialog shown, any progress dialog included, has been dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        // Save stays clickable, so the user can try again.
        assertTrue(add.findViewById(activity_add_reminder_btn_save).isClickable());
    }
}
