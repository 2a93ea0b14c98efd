/*
 * Drives the login and sign-up screens under Robolectric against a running Parse Server, then
 * checks the dialogs shown, the stored _User rows and the session preferences. Static helpers from
 * Server create users, query rows, read dialog text and wait for the next screen; unique emails
 * keep repeated runs from colliding. Each test builds its own screens, and the last one compares
 * LoginActivity.calculateAge with java.time.Period without touching the server.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.Server.dialogText;
import static com.ralnonor.smartliving.Server.find;
import static com.ralnonor.smartliving.Server.idleUntil;
import static com.ralnonor.smartliving.Server.newUser;
import static com.ralnonor.smartliving.Server.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralnonor.smartliving.activity.LoginActivity;
import com.ralnonor.smartliving.activity.MainMenuActivity;
import com.ralnonor.smartliving.activity.SignUpActivity;
import com.ralnonor.smartliving.utility.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Sign up, log in and forgot password, against the Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reaches sign-up the way a user does, through the login screen's link, so every sign-up test
     * also covers that navigation.
     */
    private static SignUpActivity signUpScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_tv_back_to_registration).performClick();
        return nextScreen(login, SignUpActivity.class);
    }

    /**
     * The full name is fixed; each call overwrites all five fields, so a later call in one test
     * replaces every earlier value.
     */
    private static void fill(SignUpActivity s, String email, String phone, String password, String retype) {
        type(s, R.id.activity_register_et_full_name, "Rahim Uddin");
        type(s, R.id.activity_register_et_email, email);
        type(s, R.id.activity_register_et_cell_phone, phone);
        type(s, R.id.activity_register_et_password, password);
        type(s, R.id.activity_register_et_retype_password, retype);
    }

    private static void pickBirthDate(SignUpActivity s) {
        s.findViewById(R.id.activity_register_btn_set_birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 5 means June and the stored birth date reads
        // 15/6/1990.
        picker.updateDate(1990, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper deliver the button's queued click so the date is set before the
        // test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the text of whatever dialog the click produced, validation error or server refusal
     * alike.
     */
    private static String submit(SignUpActivity s) {
        s.findViewById(R.id.activity_register_btn_register).performClick();
        return dialogText();
    }

    @Test
    public void signUpSavesUserAndOpensMainMenu() throws Exception {
        SignUpActivity s = signUpScreen();
        // A unique prefix means this address has no _User row yet, whatever earlier runs left
        // behind.
        String email = Server.unique("new") + "@example.com";
        fill(s, email, "+8801711223344", "secret123", "secret123");
        pickBirthDate(s);
        ((Spinner) s.findViewById(R.id.activity_register_sp_gender)).setSelection(1);
        s.findViewById(R.id.activity_register_btn_register).performClick();
        nextScreen(s, MainMenuActivity.class);

        JSONObject row = find("_User", new JSONObject().put("username", email)).getJSONObject(0);
        assertEquals("Rahim Uddin", row.getString("fullName"));
        // Typed with a +88 prefix but expected back as 01711223344, so the screen strips it before
        // saving.
        assertEquals("01711223344", row.getString("phoneNo"));
        assertEquals("Female", row.getString("gender"));
        // Day and month are saved without zero padding, day first.
        assertEquals("15/6/1990", row.getString("birthDate"));
        assertEquals(email, row.getString("email"));
        // The password must not appear as a plain column of the row.
        assertFalse(row.has("pass"));
        Activity app = s;
        assertEquals(row.getString("objectId"), SessionManager.getStringSetting(app, "LOGIN_USER_ID"));
        assertEquals(email, SessionManager.getStringSetting(app, "LOGIN_USER_EMAIL"));
        assertEquals("Rahim Uddin", SessionManager.getStringSetting(app, "LOGIN_USER_FULL_NAME"));
        // Born in 1990, the stored age text starts with 3 while the person is between 30 and 39.
        assertTrue(SessionManager.getStringSetting(app, "LOGIN_USER_AGE").startsWith("3"));
    }

    @Test
    public void signUpShowsEachValidationMessage() {
        SignUpActivity s = signUpScreen();
        String empty = s.getString(R.string.empty_info_error_text);
        fill(s, "a@example.com", "01711223344", "secret123", "secret123");
        // No birth date is picked yet, so the empty-field message comes first even though every
        // text field is filled.
        assertEquals("Error: " + empty, submit(s)); // no birth date yet
        pickBirthDate(s);
        // A single space still counts as empty, so blank text is trimmed before the check.
        type(s, R.id.activity_register_et_full_name, " ");
        assertEquals("Error: " + empty, submit(s));

        fill(s, "not-an-email", "01711223344", "secret123", "secret123");
        assertEquals("Error: " + s.getString(R.string.email_validity_error_text_2), submit(s));
        // Both a 6-digit and a 12-digit number are refused, bracketing the 11 digits that pass
        // elsewhere.
        fill(s, "a@example.com", "017112", "secret123", "secret123");
        assertEquals("Error: " + s.getString(R.string.phone_validity_error_text), submit(s));
        fill(s, "a@example.com", "017112233445", "secret123", "secret123");
        assertEquals("Error: " + s.getString(R.string.phone_validity_error_text), submit(s));
        // Five characters falls below the required password length.
        fill(s, "a@example.com", "01711223344", "short", "short");
        assertEquals("Error: " + s.getString(R.string.password_length_error_text), submit(s));
        fill(s, "a@example.com", "01711223344", "secret123", "secret124");
        assertEquals("Error: " + s.getString(R.string.password_mismatch), submit(s));
    }

    @Test
    public void signUpWithTakenEmailIsRefused() throws Exception {
        JSONObject existing = newUser();
        SignUpActivity s = signUpScreen();
        fill(s, existing.getString("email"), "01711223344", "secret123", "secret123");
        pickBirthDate(s);
        // The refusal must come before any write: the row count for that username stays at 1.
        assertEquals("Error: Your email was registered already. Please use another email.", submit(s));
        assertEquals(1, find("_User", new JSONObject().put("username", existing.getString("email"))).length());
    }

    @Test
    public void logInSavesSessionOrShowsError() throws Exception {
        JSONObject user = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_et_email, user.getString("username"));
        // A wrong password for an existing user must show the login error and keep the screen
        // open.
        type(login, R.id.activity_login_et_password, "wrong-password");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        assertEquals("Error: " + login.getString(R.string.logging_error_text), dialogText());

        type(login, R.id.activity_login_et_password, user.getString("password"));
        login.findViewById(R.id.activity_login_btn_login).performClick();
        nextScreen(login, MainMenuActivity.class);
        assertEquals(user.getString("objectId"), SessionManager.getStringSetting(login, "LOGIN_USER_ID"));
        // These values come from the row newUser created: its phone, address and notification
        // flag.
        assertEquals("01711223344", SessionManager.getStringSetting(login, "LOGIN_USER_PHONE_NO"));
        assertEquals("House 1, Road 2", SessionManager.getStringSetting(login, "LOGIN_USER_ADDRESS_TEXT"));
        assertTrue(SessionManager.getBooleanSetting(login, "LOGIN_USER_NOTIFICATION_FLAG", false));
    }

    @Test
    public void logInChecksItsFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checks run in order, empty user name, then e-mail format, then empty password, and each
        // click reports only the first that fails.
        login.findViewById(R.id.activity_login_btn_login).performClick();
        assertEquals("Error: " + login.getString(R.string.empty_user_name_error_text), dialogText());
        type(login, R.id.activity_login_et_email, "someone");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        assertEquals("Error: " + login.getString(R.string.email_validity_error_text_1), dialogText());
        type(login, R.id.activity_login_et_email, "someone@example.com");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        assertEquals("Error: " + login.getString(R.string.empty_password_error_text), dialogText());
    }

    @Test
    public void forgotPasswordSendsResetMail() throws Exception {
        JSONObject user = newUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_et_email, "no-at-sign");
        login.findViewById(R.id.activity_login_tv_forgot_pass).performClick();
        assertEquals("Error: " + login.getString(R.string.email_validity_error_text_1), dialogText());

        // The server appends each sent mail as a line here; the count before and after shows
        // whether a mail went out.
        Path mails = Paths.get("server/run/mails.jsonl");
        long before = Files.exists(mails) ? Files.readAllLines(mails).size() : 0;
        type(login, R.id.activity_login_et_email, Server.unique("nobody") + "@example.com");
        login.findViewById(R.id.activity_login_tv_forgot_pass).performClick();
        assertEquals("Error: No account was found for the email address.", dialogText());
        // An unknown address must add no mail line.
        assertEquals(before, Files.exists(mails) ? Files.readAllLines(mails).size() : 0);

        type(login, R.id.activity_login_et_email, user.getString("email"));
        login.findViewById(R.id.activity_login_tv_forgot_pass).performClick();
        // The dialog can appear before the mail is written, so the file is polled until it holds
        // the user's address.
        assertTrue(dialogText().startsWith("Email Sent!: "));
        idleUntil(() -> {
            try {
                return Files.exists(mails) && Files.readString(mails).contains(user.getString("email"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Birth dates 30 years back, in every month and on each day 1-28 (days every month has), meet
     * today's month before, the same as and after the birth month, with the birthday's day of the
     * month before, on and after today's, as far as today allows.
     */
    @Test
    public void calculateAgeMatchesPeriodOnEveryBranch() {
        // Both sides use the system zone, so the start-of-day conversion hands calculateAge the
        // same calendar date that Period measures from.
        LocalDate today = LocalDate.now();
        for (int month = 1; month <= 12; month++)
            for (int day = 1; day <= 28; day++) {
                LocalDate born = LocalDate.of(today.getYear() - 30, month, day);
                Period age = Period.between(born, today);
                // The birth date labels any failing case.
                assertEquals(born.toString(), age.getYears() + " Years, " + age.getMonths() + " Months, "
                        + age.getDays() + " Days", LoginActivity.calculateAge(
                                Date.from(born.atStartOfDay(ZoneId.systemDefault()).toInstant())).toString());
            }
    }
}
