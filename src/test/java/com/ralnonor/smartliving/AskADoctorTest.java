/*
 * Drives the ask-a-doctor screen under Robolectric against the Parse Server reached through the
 * Server helpers. Each test makes a fresh user, logs in, opens AskaDocActivity from the main menu
 * and acts on its views. It then checks both the UI (dialog text, next started activity) and the
 * tblAskedQuestion rows the server holds. thanksThenBack checks the thank-you round trip by
 * advancing the paused main looper. setNetwork switches connectivity both in the
 * ConnectivityManager shadow and by broadcast, so the offline test can queue a question while
 * disconnected and then watch it reach the server once connected.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.Server.dialogText;
import static com.ralnonor.smartliving.Server.find;
import static com.ralnonor.smartliving.Server.idleUntil;
import static com.ralnonor.smartliving.Server.master;
import static com.ralnonor.smartliving.Server.newUser;
import static com.ralnonor.smartliving.Server.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralnonor.smartliving.activity.AfterQuestionActivity;
import com.ralnonor.smartliving.activity.AskaDocActivity;
import com.ralnonor.smartliving.activity.MyAskedQuestionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Ask a doctor (online and offline) and the list of my asked questions. */
@RunWith(RobolectricTestRunner.class)
public class AskADoctorTest {

    /**
     * Logs the user in and taps the main menu's ask-a-doctor entry; every test below clicks on the
     * activity this returns.
     */
    private static AskaDocActivity askScreen(JSONObject user) throws Exception {
        return Server.open(Server.logIn(user), R.id.activity_main_menu_ask_a_doc, AskaDocActivity.class);
    }

    /**
     * Matches on the exact question text; the tests build that text with Server.unique, so a count
     * here sees only this test's rows on the shared server.
     */
    private static JSONArray rows(String question) throws Exception {
        return find("tblAskedQuestion", new JSONObject().put("question", question));
    }

    /** The thank-you screen goes back to AskaDocActivity after its display time. */
    private static void thanksThenBack(AskaDocActivity ask) {
        AfterQuestionActivity thanks = nextScreen(ask, AfterQuestionActivity.class);
        // The asking screen finishes as the thank-you screen opens, and the thank-you screen later
        // starts a new AskaDocActivity instead of going back to the old one.
        assertTrue(ask.isFinishing());
        // Advancing the main looper clock by exactly the display time runs the delayed hand-off;
        // without it the thank-you screen would stay open for the rest of the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AfterQuestionActivity.SPLASH_DISPLAY_TIME));
        nextScreen(thanks, AskaDocActivity.class);
        assertTrue(thanks.isFinishing());
    }

    /**
     * Sets the network as Android does: the active network and the CONNECTIVITY_ACTION broadcast.
     * On a device the Parse SDK's receiver stays registered on the one Application of the process;
     * Robolectric makes a new Application per test while the SDK keeps its static receiver, so it
     * is registered on this test's Application too.
     */
    private static void setNetwork(boolean connected) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver lives in the private static field singleton of
        // com.parse.ConnectivityNotifier, so it is read by reflection and made accessible first.
        Field notifier = Class.forName("com.parse.ConnectivityNotifier").getDeclaredField("singleton");
        notifier.setAccessible(true);
        app.registerReceiver((BroadcastReceiver) notifier.get(null),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The shadow's active network is set before the broadcast, so a receiver that queries
        // ConnectivityManager sees the new state: Wi-Fi, subtype 0, with availability and state
        // both following the flag.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, connected,
                        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // EXTRA_NO_CONNECTIVITY is the inverse of connected, as Android sets it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        // Idling the main looper delivers the broadcast before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void questionIsSavedAndThanked() throws Exception {
        JSONObject user = newUser();
        AskaDocActivity ask = askScreen(user);
        String question = Server.unique("Is it safe to take paracetamol daily? ");
        ((EditText) ask.findViewById(R.id.activity_askadoc_et_question)).setText(question);
        ask.findViewById(R.id.activity_askadoc_btn_ask).performClick();
        thanksThenBack(ask);

        JSONArray saved = rows(question);
        // After the thank-you round trip exactly one row carries this text; userId holds the plain
        // id and uId a pointer to the same _User.
        assertEquals(1, saved.length());
        JSONObject row = saved.getJSONObject(0);
        assertEquals(user.getString("objectId"), row.getString("userId"));
        assertEquals(user.getString("objectId"), row.getJSONObject("uId").getString("objectId"));
        // A new question is stored with this fixed placeholder as its answer, compared word for
        // word.
        assertEquals("Haven't answer yet.", row.getString("answer"));
    }

    @Test
    public void failedSaveShowsErrorAndStays() throws Exception {
        JSONObject user = newUser();
        AskaDocActivity ask = askScreen(user);
        // Ending the user's server sessions after the screen is open makes the save fail while the
        // app still holds its login.
        Server.endSessions(user);
        String question = Server.unique("Lost question ");
        ((EditText) ask.findViewById(R.id.activity_askadoc_et_question)).setText(question);
        ask.findViewById(R.id.activity_askadoc_btn_ask).performClick();
        // Only the "Error: " prefix is fixed; the text after it is not checked.
        assertTrue(dialogText().startsWith("Error: "));
        // No thank-you screen is started and no row is stored, so a failed save leaves nothing
        // behind.
        assertEquals(null, shadowOf(ask).getNextStartedActivity());
        assertEquals(0, rows(question).length());
    }

    @Test
    public void emptyQuestionShowsMessage() throws Exception {
        JSONObject user = newUser();
        AskaDocActivity ask = askScreen(user);
        // The question field is left empty, so the click must give the empty-info error string.
        ask.findViewById(R.id.activity_askadoc_btn_ask).performClick();
        assertEquals("Error: " + ask.getString(R.string.empty_info_error_text), dialogText());
        assertEquals(null, shadowOf(ask).getNextStartedActivity());
        // With no question text to search by, the check counts every row of this fresh user
        // instead.
        assertEquals(0, find("tblAskedQuestion", new JSONObject().put("userId", user.getString("objectId"))).length());
    }

    @Test
    public void offlineQuestionIsQueuedAndSentWhenBackOnline() throws Exception {
        AskaDocActivity ask = askScreen(newUser());
        // Offline, the previous-questions button is refused with a network dialog and opens
        // nothing.
        setNetwork(false);
        ask.findViewById(R.id.activity_askadoc_my_prev_asked_question).performClick();
        assertEquals("Network Error: " + ask.getString(R.string.please_connect_to_the_internet), dialogText());
        assertEquals(null, shadowOf(ask).getNextStartedActivity());

        String question = Server.unique("Offline question ");
        ((EditText) ask.findViewById(R.id.activity_askadoc_et_question)).setText(question);
        // Asking while offline still goes through the thank-you round trip.
        ask.findViewById(R.id.activity_askadoc_btn_ask).performClick();
        thanksThenBack(ask);
        // The one-second wait gives a send time to happen, so the zero count below shows the
        // question was held, not merely still on its way.
        Thread.sleep(1000);
        assertEquals(0, rows(question).length()); // held in the queue while offline

        // Once back online, the condition re-queries the server each time idleUntil checks it;
        // checked exceptions are wrapped because the lambda cannot throw them.
        setNetwork(true);
        idleUntil(() -> {
            try {
                return rows(question).length() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void myQuestionsShowWithAnswersAndMoreLoadOnScroll() throws Exception {
        JSONObject user = newUser();
        String id = user.getString("objectId");
        AskaDocActivity ask = askScreen(user);
        Map<String, String> mine = new HashMap<>();
        // Sixteen rows, one more than the first page shows: 15 groups appear at once and the
        // sixteenth only after the scroll.
        for (int i = 0; i < 16; i++) {
            String question = Server.unique("Question " + i + " ");
            mine.put(question, "Answer " + i);
            // Each row sets both userId and a uId pointer to _User, the same shape the app saves
            // in questionIsSavedAndThanked.
            master("POST", "/classes/tblAskedQuestion", new JSONObject().put("userId", id).put("question", question)
                    .put("answer", "Answer " + i).put("uId", new JSONObject().put("__type", "Pointer")
                            .put("className", "_User").put("objectId", id)));
        }
        ask.findViewById(R.id.activity_askadoc_my_prev_asked_question).performClick();
        MyAskedQuestionActivity list = nextScreen(ask, MyAskedQuestionActivity.class);
        ExpandableListView view = list.findViewById(R.id.activity_faq_lv_container);
        // The adapter is set only when the asynchronous load ends, so a non-null adapter marks the
        // first page as loaded.
        idleUntil(() -> view.getExpandableListAdapter() != null);
        assertEquals(15, shownGroups(view, mine));

        // With groups 0 and 1 collapsed and the list at its top, child views 2 and 3 are group 2's
        // header and its answer row.
        view.expandGroup(2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView question = view.getChildAt(2).findViewById(R.id.lblListHeader);
        TextView answer = view.getChildAt(3).findViewById(R.id.lblListItem);
        assertEquals(mine.get(question.getText().toString()), answer.getText().toString());

        // Selecting the last row scrolls to the end; first keeps the current adapter so the wait
        // below can tell when a new one replaces it.
        view.setSelection(view.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListAdapter first = view.getExpandableListAdapter();
        // The scroll listener the activity registered is called directly with SCROLL_STATE_IDLE,
        // as a finished scroll would call it.
        shadowOf(view).getOnScrollListener().onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> view.getExpandableListAdapter() != first);
        assertEquals(16, shownGroups(view, mine));
    }

    /** The number of groups shown, each one of the user's questions with its answer. */
    private static int shownGroups(ExpandableListView view, Map<String, String> mine) {
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // Each group's first child must be the answer posted for that question; a question not in
        // mine maps to null and fails unless its child is null too.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            String question = (String) adapter.getGroup(g);
            assertEquals(mine.get(question), adapter.getChild(g, 0));
        }
        return adapter.getGroupCount();
    }
}
