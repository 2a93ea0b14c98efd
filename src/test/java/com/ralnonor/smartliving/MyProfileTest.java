/*
 * Checks the profile screen against the Parse Server: it opens prefilled with a fresh user's
 * session values, and an update writes both the _User row and the session strings. The first test
 * edits the text fields, picks a birth date and a gender, and then waits on the session before
 * reading the row. The second shows that a blank field, or a login name changed on the server,
 * stops the update with an error dialog.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.Server.dialogText;
import static com.ralnonor.smartliving.Server.find;
import static com.ralnonor.smartliving.Server.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnonor.smartliving.activity.MyProfileActivity;
import com.ralnonor.smartliving.utility.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My profile shows the session values and updates the user's row and the session. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /**
     * Logs the user in and opens the profile screen from its main-menu entry.
     */
    private static MyProfileActivity profileScreen(JSONObject user) throws Exception {
        return Server.open(Server.logIn(user), R.id.activity_main_menu_my_profile, MyProfileActivity.class);
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    @Test
    public void updateWritesRowAndRefreshesSession() throws Exception {
        JSONObject user = Server.newUser();
        MyProfileActivity p = profileScreen(user);
        Spinner gender = (Spinner) p.findViewById(R.id.activity_my_profile_sp_gender);
        TextView birth = (TextView) p.findViewById(R.id.activity_my_profile_btn_set_birthdate);
        assertEquals("Test Patient", field(p, R.id.activity_my_profile_et_full_name).getText().toString());
        assertEquals("01711223344", field(p, R.id.activity_my_profile_et_cell_phone).getText().toString());
        assertEquals(user.getString("email"), field(p, R.id.activity_my_profile_et_email).getText().toString());
        assertEquals("House 1, Road 2", field(p, R.id.activity_my_profile_et_address).getText().toString());
        // The birth date shows as day/month/year without leading zeros.
        assertEquals("15/6/1990", birth.getText().toString());
        assertEquals("Female", gender.getSelectedItem());

        field(p, R.id.activity_my_profile_et_full_name).setText("Nadia Islam");
        field(p, R.id.activity_my_profile_et_cell_phone).setText("+8801999888777");
        field(p, R.id.activity_my_profile_et_address).setText("Flat 3, Lake Road");
        birth.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and shows as 5/3/1985.
        picker.updateDate(1985, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the date listener updates the text before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/3/1985", birth.getText().toString());
        // Spinner position 0 is Male, as the saved row shows below.
        gender.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        p.findViewById(R.id.activity_my_profile_btn_my_profile_update_text).performClick();

        // Polls until the session holds the new name, and only then reads the server row.
        idleUntil(() -> SessionManager.getStringSetting(p, "LOGIN_USER_FULL_NAME").equals("Nadia Islam"));
        JSONObject row = find("_User", new JSONObject().put("username", user.getString("username"))).getJSONObject(0);
        assertEquals("Nadia Islam", row.getString("fullName"));
        // The phone is stored without the leading +88 typed above: +8801999888777 becomes
        // 01999888777.
        assertEquals("01999888777", row.getString("phoneNo"));
        assertEquals("Flat 3, Lake Road", row.getString("userAddress"));
        assertEquals("5/3/1985", row.getString("birthDate"));
        assertEquals("Male", row.getString("gender"));
        assertEquals("01999888777", SessionManager.getStringSetting(p, "LOGIN_USER_PHONE_NO"));
        assertEquals("5/3/1985", SessionManager.getStringSetting(p, "LOGIN_USER_BIRTH_DATE"));
        assertEquals("Male", SessionManager.getStringSetting(p, "LOGIN_USER_GENDER"));
        assertEquals("Flat 3, Lake Road", SessionManager.getStringSetting(p, "LOGIN_USER_ADDRESS_TEXT"));
        // The age derived from the 1985 birth date is expected to start with 4.
        assertTrue(SessionManager.getStringSetting(p, "LOGIN_USER_AGE").startsWith("4"));
    }

    @Test
    public void emptiedFieldOrRenamedUserShowsMessage() throws Exception {
        JSONObject user = Server.newUser();
        MyProfileActivity p = profileScreen(user);
        String expected = "Error: " + p.getString(R.string.empty_info_error_text);
        for (int id : new int[] { R.id.activity_my_profile_et_full_name, R.id.activity_my_profile_et_cell_phone,
                R.id.activity_my_profile_et_address }) {
            String before = field(p, id).getText().toString();
            // A single space counts as empty, so surrounding whitespace does not make a field
            // filled.
            field(p, id).setText(" ");
            p.findViewById(R.id.activity_my_profile_btn_my_profile_update_text).performClick();
            assertEquals(expected, dialogText());
            // Restores the field, so each pass leaves exactly one field blank.
            field(p, id).setText(before);
        }
        // None of the blocked updates reached the server.
        JSONObject row = find("_User", new JSONObject().put("username", user.getString("username"))).getJSONObject(0);
        assertEquals("Test Patient", row.getString("fullName"));
        // The login name stored in the session matches no user once it is changed elsewhere.
        Server.master("PUT", "/users/" + user.getString("objectId"), new JSONObject().put("username", Server.unique("u")));
        p.findViewById(R.id.activity_my_profile_btn_my_profile_update_text).performClick();
        assertEquals("Error: " + p.getString(R.string.empty_into_parse), dialogText());
    }
}
