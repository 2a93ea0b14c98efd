/*
 * Checks the notification screen's custom toggle and the network-settings dialog. The first test
 * opens the screen from the main menu and checks that it sits inside the base layout's body, with
 * its title and hidden footer icons. It then clicks the toggle twice, reading the stored flag and
 * the drawn state after each click. The second test builds a bare activity, shows the dialog with
 * a header, a message and a settings intent, and checks that yes starts the intent for a result
 * while no starts nothing.
 */
package com.ralnonor.smartliving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ralnonor.smartliving.activity.NotificationActivity;
import com.ralnonor.smartliving.dialog.GPSOrWirelessNetworkEnableDialog;
import com.ralnonor.smartliving.utility.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The notification setting screen and the network-settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Session key that holds the notification setting.
     */
    private static final String FLAG = "LOGIN_USER_NOTIFICATION_FLAG";

    /** Lets the toggle's animations finish, then checks which state it shows. */
    private static void assertShows(Activity a, boolean on) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // When on, the circle sits at half the toggle's width; when off, at x 0. The 0.5 px
        // tolerance covers rounding.
        int half = a.getResources().getDimensionPixelSize(R.dimen.button_custom_toggle_width) / 2;
        assertEquals(on ? half : 0, a.findViewById(R.id.toggleCircle).getX(), 0.5);
        assertEquals(on ? View.VISIBLE : View.GONE, a.findViewById(R.id.background_oval_on).getVisibility());
        assertEquals(on ? View.GONE : View.VISIBLE, a.findViewById(R.id.background_oval_off).getVisibility());
    }

    @Test
    public void toggleStartsFromLogInFlagAndStoresEachClick() throws Exception {
        // the account's notification_flag is true
        NotificationActivity n = Server.open(Server.logIn(Server.newUser()), R.id.activity_main_menu_notification,
                NotificationActivity.class);
        // The screen's root view is placed inside the base layout's body view.
        assertSame(n.findViewById(R.id.activity_base_body_ll),
                n.findViewById(R.id.activity_notification_parent_vll).getParent());
        assertEquals("Notifications", ((TextView) n.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, n.findViewById(R.id.activity_base_footer_right_iv).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.activity_base_footer_notification_iv).getVisibility());
        assertShows(n, true);

        n.findViewById(R.id.layout).performClick();
        // Each default is the opposite of the expected value, so the check fails if the key was
        // never written.
        assertFalse(SessionManager.getBooleanSetting(n, FLAG, true));
        assertShows(n, false);
        n.findViewById(R.id.layout).performClick();
        assertTrue(SessionManager.getBooleanSetting(n, FLAG, false));
        assertShows(n, true);

        // The left footer icon finishes the screen.
        n.findViewById(R.id.activity_base_footer_left_iv).performClick();
        assertTrue(n.isFinishing());
    }

    @Test
    public void dialogShowsTextsAndOkStartsIntentForResult() {
        // A plain activity is enough to act as the dialog's caller.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent settings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        GPSOrWirelessNetworkEnableDialog dialog = new GPSOrWirelessNetworkEnableDialog(caller, "Network",
                "Please enable the network.", settings);
        dialog.show();
        assertEquals("Network", ((TextView) dialog.findViewById(
                R.id.dialog_gps_or_wireless_network_enable_header_tv)).getText().toString());
        assertEquals("Please enable the network.", ((TextView) dialog.findViewById(
                R.id.dialog_gps_or_wireless_network_enable_message_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_gps_or_wireless_network_enable_yes_bt).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Yes dismisses the dialog and starts the intent with request code 4.
        assertEquals(4, started.requestCode);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started.intent.getAction());
        // Reading it here as well leaves both queues empty, so the nulls after no prove that
        // nothing was started.
        shadowOf(caller).getNextStartedActivity(); // the same start, in the plain list

        // A new dialog, since the first one was dismissed.
        dialog = new GPSOrWirelessNetworkEnableDialog(caller, "Network", "Please enable the network.", settings);
        dialog.show();
        dialog.findViewById(R.id.dialog_gps_or_wireless_network_enable_no_bt).performClick();
        assertFalse(dialog.isShowing());
        // Both queues stay empty after no.
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
    }
}
