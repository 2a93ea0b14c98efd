/*
 * Checks the contact screen reached from the main menu. Sending feedback shows a thank-you dialog
 * and leads to a tblFeedback row for the logged-in user. Blank or whitespace-only feedback shows
 * the empty-info error and stores nothing. The website entry starts a view intent. feedbackOf
 * reads the user's feedback rows back from the server by userId.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.Server.dialogText;
import static com.ralnonor.smartliving.Server.find;
import static com.ralnonor.smartliving.Server.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ralnonor.smartliving.activity.ContactActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback to the pharmacy and the link to its website. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private static ContactActivity contactScreen(JSONObject user) throws Exception {
        return Server.open(Server.logIn(user), R.id.activity_main_menu_contact, ContactActivity.class);
    }

    private static JSONArray feedbackOf(JSONObject user) throws Exception {
        return find("tblFeedback", new JSONObject().put("userId", user.getString("objectId")));
    }

    @Test
    public void feedbackIsSavedAndThanked() throws Exception {
        JSONObject user = Server.newUser();
        ContactActivity contact = contactScreen(user);
        ((EditText) contact.findViewById(R.id.activity_contact_et_feedback)).setText("  Fast delivery, thanks!\n");
        contact.findViewById(R.id.activity_contact_btn_send_feedback).performClick();
        // The dialog is checked right after the click, but the row is polled for below instead of
        // being read once.
        assertEquals("Thank You.: " + contact.getString(R.string.thank_feedback_text), dialogText());

        idleUntil(() -> {
            try {
                return feedbackOf(user).length() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject row = feedbackOf(user).getJSONObject(0);
        assertEquals("Fast delivery, thanks!", row.getString("userFeedback"));
        // The row copies the user's email and phone number and points back to the user through
        // uId.
        assertEquals(user.getString("email"), row.getString("userEmail"));
        assertEquals(user.getString("phoneNo"), row.getString("userPhoneNo"));
        assertEquals(user.getString("objectId"), row.getJSONObject("uId").getString("objectId"));
    }

    @Test
    public void emptyFeedbackShowsMessage() throws Exception {
        JSONObject user = Server.newUser();
        ContactActivity contact = contactScreen(user);
        String message = "Error: " + contact.getString(R.string.empty_info_error_text);
        contact.findViewById(R.id.activity_contact_btn_send_feedback).performClick();
        assertEquals(message, dialogText());
        ((EditText) contact.findViewById(R.id.activity_contact_et_feedback)).setText("   \n ");
        contact.findViewById(R.id.activity_contact_btn_send_feedback).performClick();
        assertEquals(message, dialogText());
        assertEquals(0, feedbackOf(user).length());
    }

    @Test
    public void websiteLinkOpensTheSite() throws Exception {
        ContactActivity contact = contactScreen(Server.newUser());
        contact.findViewById(R.id.activity_contact_website).performClick();
        // The click must start an ACTION_VIEW intent whose data is the site's address.
        Intent view = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.pharmacy-site.example"), view.getData());
    }
}
