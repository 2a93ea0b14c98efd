/*
 * Checks the FAQ screen against tblAskedQuestion rows that the tests post and later delete through
 * master. faqList opens the screen and waits for its first adapter. loadMore scrolls to the end,
 * fires the idle scroll callback and waits for a new adapter. groups and expand read the shown
 * questions and an expanded question with its answer. The rows are deleted in finally blocks
 * because other runs and tests share the table.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.Server.idleUntil;
import static com.ralnonor.smartliving.Server.master;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralnonor.smartliving.activity.FaqActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The FAQ shows the staff's valid questions with their answers. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    private static String faqRow(String question, String answer, boolean valid) throws Exception {
        // validity decides whether the FAQ shows the row; the objectId is returned so the row can
        // be deleted afterwards.
        return master("POST", "/classes/tblAskedQuestion", new JSONObject().put("question", question)
                .put("answer", answer).put("validity", valid)).getString("objectId");
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> shown = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            shown.add((String) adapter.getGroup(g));
        return shown;
    }

    /** Expands a group and returns the question and answer its rows show. */
    private static String expand(ExpandableListView list, int group) {
        list.expandGroup(group);
        // The flat position counts the expanded children of earlier groups; selecting it scrolls
        // the group on screen. Subtracting the first visible position turns it into a child index
        // of the list view, and the answer is the next flat position.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.setSelection(flat);
        shadowOf(Looper.getMainLooper()).idle();
        TextView question = list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.lblListHeader);
        TextView answer = list.getChildAt(flat + 1 - list.getFirstVisiblePosition()).findViewById(R.id.lblListItem);
        return question.getText() + " -> " + answer.getText();
    }

    private static ExpandableListView faqList(JSONObject user) throws Exception {
        FaqActivity faq = Server.open(Server.logIn(user), R.id.activity_main_menu_faq, FaqActivity.class);
        ExpandableListView list = faq.findViewById(R.id.activity_faq_lv_container);
        idleUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    /** Scrolls to the end and waits for the larger page that the scroll loads. */
    private static void loadMore(ExpandableListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The current adapter is kept so the wait can tell when the load has put a new one in
        // place.
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> list.getExpandableListAdapter() != shown);
    }

    @Test
    public void validQuestionsShowWithAnswers() throws Exception {
        String first = Server.unique("How do I order medicine? ");
        String hidden = Server.unique("Draft question ");
        String second = Server.unique("Can I pay on delivery? ");
        // Created in this order: the list is sorted by creation, so the hidden row falls between.
        List<String> ids = new ArrayList<>();
        ids.add(faqRow(first, "Use Order Medicine.", true));
        ids.add(faqRow(hidden, "Not published.", false));
        ids.add(faqRow(second, "Yes, in cash.", true));
        try {
            ExpandableListView list = faqList(Server.newUser());

            // Other runs' rows come first; scrolling to the end loads a larger page until ours show.
            while (!groups(list).contains(second)) {
                int before = list.getExpandableListAdapter().getGroupCount();
                loadMore(list);
                assertTrue("FAQ stopped loading before our rows", groups(list).size() > before);
            }
            List<String> shown = groups(list);
            assertTrue(shown.contains(first));
            assertFalse(shown.contains(hidden));
            assertEquals(first + " -> Use Order Medicine.", expand(list, shown.indexOf(first)));
            assertEquals(second + " -> Yes, in cash.", expand(list, shown.indexOf(second)));
        } finally {
            // Deleted even when an assertion fails, so these rows don't show in later runs' FAQ.
            for (String id : ids)
                master("DELETE", "/classes/tblAskedQuestion/" + id, null);
        }
    }

    @Test
    public void failedLoadMoreKeepsTheList() throws Exception {
        String id = faqRow(Server.unique("Do you deliver at night? "), "No.", true);
        try {
            JSONObject user = Server.newUser();
            ExpandableListView list = faqList(user);
            List<String> before = groups(list);
            // Ending the sessions makes the next page's load fail; the shown groups must stay as
            // they were, in the same order.
            Server.endSessions(user);
            loadMore(list);
            assertEquals(before, groups(list));
        } finally {
            master("DELETE", "/classes/tblAskedQuestion/" + id, null);
        }
    }
}
