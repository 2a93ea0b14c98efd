/*
 * Logs a fresh user in through the Server helpers, then checks that each of the eight main-menu
 * entries is visible and starts its own screen. It also checks that the profile screen's home
 * button starts the main menu again with clear-top and finishes itself.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.Server.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralnonor.smartliving.activity.AskaDocActivity;
import com.ralnonor.smartliving.activity.ContactActivity;
import com.ralnonor.smartliving.activity.DiagnosticResultListActivity;
import com.ralnonor.smartliving.activity.FaqActivity;
import com.ralnonor.smartliving.activity.MainMenuActivity;
import com.ralnonor.smartliving.activity.MyProfileActivity;
import com.ralnonor.smartliving.activity.MyRxListActivity;
import com.ralnonor.smartliving.activity.NotificationActivity;
import com.ralnonor.smartliving.activity.OrderHeaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu opens each screen, and a screen's home button comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void eachEntryOpensItsScreenAndHomeReturns() throws Exception {
        MainMenuActivity menu = Server.logIn(Server.newUser());
        // entries and screens are parallel arrays: entries[i] must start screens[i], so both need
        // the same order and length, and the loop runs over entries.length.
        int[] entries = { R.id.activity_main_menu_order_medicine, R.id.activity_main_menu_my_rx,
                R.id.activity_main_menu_ask_a_doc, R.id.activity_main_menu_faq,
                R.id.activity_main_menu_diagnostic_result, R.id.activity_main_menu_my_profile,
                R.id.activity_main_menu_contact, R.id.activity_main_menu_notification };
        Class<?>[] screens = { OrderHeaderActivity.class, MyRxListActivity.class, AskaDocActivity.class,
                FaqActivity.class, DiagnosticResultListActivity.class, MyProfileActivity.class,
                ContactActivity.class, NotificationActivity.class };
        for (int i = 0; i < entries.length; i++) {
            assertTrue(menu.findViewById(entries[i]).isShown());
            menu.findViewById(entries[i]).performClick();
            // getNextStartedActivity takes the oldest unread start, so each click's intent is read
            // before the next click adds another.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // The loop read every earlier start from the menu's queue, so the profile screen taken
        // next comes from this click.
        menu.findViewById(R.id.activity_main_menu_my_profile).performClick();
        MyProfileActivity profile = nextScreen(menu, MyProfileActivity.class);
        profile.findViewById(R.id.activity_my_profile_home_btn).performClick();
        Intent home = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), home.getComponent().getClassName());
        // Clear-top, together with the profile screen finishing, brings back the existing menu
        // rather than stacking a new one on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(profile.isFinishing());
    }
}
