package com.ralnonor.smartliving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnonor.smartliving.activity.LoginActivity;
import com.ralnonor.smartliving.activity.MainMenuActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test helpers: the Parse Server on this machine (server/start.sh) and the main looper. */
public final class Server {

    static final String URL = "http://127.0.0.1:1337/parse";

    private Server() {
    }

    /** A REST call with the master key, as the pharmacy's staff makes it. */
    public static JSONObject master(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "smartliving");
        c.setRequestProperty("X-Parse-Master-Key", "smartliving-master");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String text = bytes.toString("UTF-8");
        if (code >= 400)
            throw new IllegalStateException(method + " " + path + ": " + code + " " + text);
        return new JSONObject(text);
    }

    /** The rows of a class matching a where clause (JSON), read with the master key. */
    public static JSONArray find(String className, JSONObject where) throws Exception {
        return master("GET", "/classes/" + className + "?limit=1000&order=createdAt&where="
                + URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
    }

    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** Runs the main looper until the condition holds; Parse callbacks arrive there. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another screen and starts it as Android would. */
    public static <T extends Activity> T nextScreen(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    public static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        from.findViewById(id).performClick();
        return nextScreen(from, next);
    }

    /** The texts a view shows (buttons left out), joined by spaces. */
    public static String texts(View v) {
        if (v instanceof Button) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s.append(" ").append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString().replaceAll(" +", " ").trim();
    }

    /** The rows of a list, once its adapter is set, as the ListView builds them. */
    public static List<View> views(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        idleUntil(() -> list.getAdapter() != null);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    public static List<String> rows(Activity a, int listId) {
        List<String> rows = new ArrayList<>();
        for (View row : views(a, listId))
            rows.add(texts(row));
        return rows;
    }

    /** The given fields of each server row, as "value value ...". */
    public static Set<String> each(JSONArray rows, String... keys) throws JSONException {
        Set<String> out = new HashSet<>();
        for (int i = 0; i < rows.length(); i++) {
            StringBuilder s = new StringBuilder();
            for (String k : keys) s.append(s.length() > 0 ? " " : "").append(rows.getJSONObject(i).get(k));
            out.add(s.toString());
        }
        return out;
    }

    private static Dialog lastSeen;

    /** Waits for a new NotificationDialog, closes it with its button and returns "title: message". */
    public static String dialogText() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != lastSeen
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notification_header_tv) != null);
        Dialog dialog = lastSeen = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.dialog_notification_header_tv);
        TextView message = dialog.findViewById(R.id.dialog_notification_message_tv);
        String text = title.getText() + ": " + message.getText();
        dialog.findViewById(R.id.dialog_notification_ok_bt).performClick();
        return text;
    }

    /** A new account on the server (made with the master key), with the fields the sign-up writes. */
    public static JSONObject newUser() throws Exception {
        String email = unique("user") + "@example.com";
        JSONObject user = new JSONObject().put("username", email).put("password", "secret123").put("email", email)
                .put("fullName", "Test Patient").put("phoneNo", "01711223344").put("gender", "Female")
                .put("birthDate", "15/6/1990").put("userAddress", "House 1, Road 2").put("notification_flag", true);
        user.put("objectId", master("POST", "/users", user).getString("objectId"));
        return user;
    }

    /** Ends the user's sessions on the server, as a password reset does: the app's next request fails. */
    public static void endSessions(JSONObject user) throws Exception {
        JSONArray sessions = find("_Session", new JSONObject().put("user", new JSONObject().put("__type", "Pointer")
                .put("className", "_User").put("objectId", user.getString("objectId"))));
        for (int i = 0; i < sessions.length(); i++)
            master("DELETE", "/sessions/" + sessions.getJSONObject(i).getString("objectId"), null);
    }

    /** Logs the user in through the login screen and returns the main menu it opens. */
    public static MainMenuActivity logIn(JSONObject user) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_et_email)).setText(user.getString("username"));
        ((EditText) login.findViewById(R.id.activity_login_et_password)).setText(user.getString("password"));
        login.findViewById(R.id.activity_login_btn_login).performClick();
        return nextScreen(login, MainMenuActivity.class);
    }
}
