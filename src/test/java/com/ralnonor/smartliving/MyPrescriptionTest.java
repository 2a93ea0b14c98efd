/*
 * Drives the My Rx screens against a Parse Server through the Server helpers: each test makes a
 * fresh user, opens screens by clicking, and checks both the rows shown and the rows stored in
 * tblMyPrescription, tblOrder and tblOrderedMedicine. Rows are either seeded with master requests
 * or typed into the add screen's row views, which typeRow fills by index. The tests cover blank
 * names, sessions ended partway through, the local datastore copy used offline, overlapping
 * background loads, and the refill path through Test1, Test2 and Test3 to a submitted order.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.R.id.*;
import static com.ralnonor.smartliving.Server.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.parse.ParseQuery;
import com.ralnonor.smartliving.activity.*;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;

/** My prescriptions and their refill, against the Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class MyPrescriptionTest {

    /**
     * Logs the user in and clicks the main menu's My Rx entry; open returns the screen of the
     * given class reached by that click.
     */
    private static MyRxListActivity myRx(JSONObject user) throws Exception {
        return open(logIn(user), activity_main_menu_my_rx, MyRxListActivity.class);
    }

    /** Each row under its header; the medicines of one prescription come in any order. */
    private static List<String> grouped(List<String> rows) {
        // Prefixes each row with the latest header row seen and then sorts, so only which header a
        // row falls under is compared, not its position.
        List<String> out = new ArrayList<>();
        // Rows that come before any header get the empty header and read " / row".
        String header = "";
        // Example: "Prescription no. 1" becomes "Prescription no. 1 / Prescription no. 1", and the
        // next row "1 Napa 500mg Tab" becomes "Prescription no. 1 / 1 Napa 500mg Tab".
        for (String r : rows) out.add((header = r.startsWith("Prescription") ? r : header) + " / " + r);
        Collections.sort(out);
        return out;
    }

    /**
     * row is the child index inside the ll13 container of medicine rows, and type is a spinner
     * position; the stored rows below show that position 1 is Tab and 2 is Cap.
     */
    private static void typeRow(Activity a, int row, String name, int type) {
        View r = ((ViewGroup) a.findViewById(activity_add_my_prescription_ll13)).getChildAt(row);
        ((TextView) r.findViewById(activity_my_rx_add_row_et_name_mg)).setText(name);
        ((Spinner) r.findViewById(activity_my_rx_add_row_sp_medicine_type)).setSelection(type);
    }

    /**
     * Clearing the shadow ConnectivityManager's active network makes the app see no connection,
     * which sends it down the offline path.
     */
    private static void goOffline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void prescriptionsSaveAsNextIdAndListOffline() throws Exception {
        JSONObject user = newUser();
        String uid = user.getString("objectId");
        MyRxListActivity rx = myRx(user);
        // A fresh user's list starts empty.
        MyRxListShowActivity list = open(rx, activity_my_rx_list_iv_refill, MyRxListShowActivity.class);
        assertEquals(0, rows(list, activity_my_prescription_list_listview).size());
        // Two prescriptions: the first with two medicines, so the add-medicine button is clicked
        // once to make row 1, and the second with one.
        for (String[] names : new String[][] {{"Napa 500mg", "Seclo 20mg"}, {"Ace Plus"}}) {
            MyRxListAddActivity add = open(list, activity_my_prescription_list_add_prescription_layout, MyRxListAddActivity.class);
            for (int i = 0; i < names.length; i++) {
                if (i > 0) add.findViewById(activity_add_my_prescription_tv_add_med_layout).performClick();
                typeRow(add, i, names[i], i + 1);
            }
            // Proceed saves and returns to the list, which then serves as the base for the next
            // add.
            list = open(add, activity_add_my_prescription_tv_proceed, MyRxListShowActivity.class);
        }
        // Prescription ids count up from 1 for each user, and medicines are numbered from 1 within
        // each prescription.
        List<String> shown = grouped(Arrays.asList("Prescription no. 1", "1 Napa 500mg Tab", "2 Seclo 20mg Cap",
                "Prescription no. 2", "1 Ace Plus Tab"));
        assertEquals(shown, grouped(rows(list, activity_my_prescription_list_listview)));
        assertEquals(new HashSet<>(Arrays.asList("1 1 Napa 500mg Tab", "1 2 Seclo 20mg Cap", "2 1 Ace Plus Tab")),
                each(find("tblMyPrescription", new JSONObject().put("userId", uid)),
                        "prescriptionId", "medicineId", "medicineName", "medicineType"));

        // Polls until all three rows are in the local datastore; a failing count is treated as not
        // yet, so the wait carries on instead of throwing.
        idleUntil(() -> { // the online load pins the rows in the background
            try {
                return ParseQuery.getQuery("tblMyPrescription").fromLocalDatastore().whereEqualTo("userId", uid).count() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        // With no network, the list must be built from those pinned rows and still show the same
        // grouping.
        goOffline();
        list = open(rx, activity_my_rx_list_iv_refill, MyRxListShowActivity.class);
        assertEquals(shown, grouped(rows(list, activity_my_prescription_list_listview)));
    }

    @Test
    public void prescriptionRowWithoutNameSavesNothing() throws Exception {
        JSONObject user = newUser();
        MyRxListAddActivity add = addScreen(user);
        // Dialog count before proceed, so the check below can show that no progress dialog was
        // added.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The untouched first row has no name.
        add.findViewById(activity_add_my_prescription_tv_proceed).performClick();
        assertEquals("Please Type Medicine Brand Name First.", ShadowToast.getTextOfLatestToast());
        typeRow(add, 0, "Napa 500mg", 1);
        // Adding a second, empty row after a named one still blocks proceed.
        add.findViewById(activity_add_my_prescription_tv_add_med_layout).performClick();
        // Resets the toast record so the next assertion cannot pass on the first toast.
        ShadowToast.reset();
        add.findViewById(activity_add_my_prescription_tv_proceed).performClick();
        assertEquals("Please Type Medicine Brand Name First.", ShadowToast.getTextOfLatestToast());
        // Runs pending main-looper work, so any dialog posted by the click is recorded before the
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no "Saving" progress
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(0, find("tblMyPrescription", new JSONObject().put("userId", user.getString("objectId"))).length());
    }

    /** A blank row dropped from the screen is not checked; a session ended elsewhere shows its error. */
    @Test
    public void refillPastDroppedRowAndEndedSession() throws Exception {
        JSONObject user = newUser();
        // Seeds one prescription row through master, skipping the add screen.
        master("POST", "/classes/tblMyPrescription", new JSONObject().put("userId", user.getString("objectId"))
                .put("prescriptionId", 1).put("medicineId", 1).put("medicineName", "Napa 500mg").put("medicineType", "Tab"));
        MyRxListShowActivity list = open(myRx(user), activity_my_rx_list_iv_refill, MyRxListShowActivity.class);
        // The first list row's refill button opens Test1 filled with that prescription's
        // medicines.
        views(list, activity_my_prescription_list_listview).get(0).findViewById(list_item_my_prescription_list_layout1_btn_refill).performClick();
        Test1 t1 = nextScreen(list, Test1.class);
        // Adds a second order row.
        t1.findViewById(activity_test_one_tv_add_med_layout).performClick();
        ViewGroup rows = t1.findViewById(activity_test_one_ll13);
        ((TextView) rows.getChildAt(1).findViewById(activity_order_medicine_row_et_medicine_qty)).setText("3");
        TextView name = rows.getChildAt(0).findViewById(activity_order_medicine_row_et_name_mg);
        name.setText(""); // drops row 1
        // Retyping the name restores row 0 only; row 1 stays removed, so its blank name cannot
        // block proceed.
        name.setText("Napa 500mg");
        // Test1 proceeds to Test2, which proceeds to the checkout screen Test3.
        Test3 t3 = open(open(t1, activity_test_one_tv_proceed, Test2.class), activity_test2_tv_proceed, Test3.class);
        // Ending the user's sessions on the server makes the submit request fail with an invalid
        // session token.
        endSessions(user);
        t3.findViewById(activity_checkout_btn_submit_order).performClick();
        assertEquals("Error: Invalid session token", dialogText());
    }

    private static MyRxListAddActivity addScreen(JSONObject user) throws Exception {
        return open(open(myRx(user), activity_my_rx_list_iv_refill, MyRxListShowActivity.class),
                activity_my_prescription_list_add_prescription_layout, MyRxListAddActivity.class);
    }

    @Test
    public void clearedRowTakesOverTheEmptyRowAndProceedSaves() throws Exception {
        JSONObject user = newUser();
        MyRxListAddActivity add = addScreen(user);
        typeRow(add, 0, "Napa 500mg", 1);
        add.findViewById(activity_add_my_prescription_tv_add_med_layout).performClick(); // an empty row
        typeRow(add, 0, "", 1); // clearing the first row removes the empty one
        // Retyped with type 2, so exactly one row is stored, as Cap.
        typeRow(add, 0, "Ace Plus", 2);
        open(add, activity_add_my_prescription_tv_proceed, MyRxListShowActivity.class);
        assertEquals(Collections.singleton("1 1 Ace Plus Cap"), each(find("tblMyPrescription", new JSONObject()
                .put("userId", user.getString("objectId"))), "prescriptionId", "medicineId", "medicineName", "medicineType"));
    }

    @Test
    public void failedQueryEndsSavingWithAnError() throws Exception {
        JSONObject user = newUser();
        MyRxListAddActivity add = addScreen(user);
        typeRow(add, 0, "Napa 500mg", 1);
        // The session is ended after the screen is open, so only the save's query fails.
        endSessions(user);
        add.findViewById(activity_add_my_prescription_tv_proceed).performClick();
        assertEquals("Error: Invalid session token", dialogText());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing()); // no "Saving" left
    }

    @Test
    public void listHeadsEachPrescriptionIdAfterOverlappingLoads() throws Exception {
        JSONObject user = newUser();
        // Seeds prescriptions 2 and 5 with rows 2-1, 2-2 and 5-1; each name is built from both
        // numbers, e.g. Med21.
        for (int[] r : new int[][] {{2, 1}, {2, 2}, {5, 1}}) // ids with gaps
            master("POST", "/classes/tblMyPrescription", new JSONObject().put("userId", user.getString("objectId"))
                    .put("prescriptionId", r[0]).put("medicineId", r[1]).put("medicineName", "Med" + r[0] + r[1]).put("medicineType", "Tab"));
        MyRxListActivity rx = myRx(user);
        List<Runnable> loads = new ArrayList<>(); // a second load starts before the first one ends
        // Collects each async task's work instead of running it, so both loads are queued before
        // either one runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        open(rx, activity_my_rx_list_iv_refill, MyRxListShowActivity.class);
        open(rx, activity_my_rx_list_iv_refill, MyRxListShowActivity.class);
        // Restores normal execution for later tasks.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs both queued loads, one after the other, on a separate thread, then idles the main
        // looper to deliver their results.
        Thread background = new Thread(() -> loads.forEach(Runnable::run));
        background.start();
        background.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The third, normal load is the one checked: its headers must follow the stored ids 2 and
        // 5 rather than count from 1, and the overlapping loads must not leave doubled rows.
        MyRxListShowActivity list = open(rx, activity_my_rx_list_iv_refill, MyRxListShowActivity.class);
        assertEquals(grouped(Arrays.asList("Prescription no. 2", "1 Med21 Tab", "2 Med22 Tab", "Prescription no. 5", "1 Med51 Tab")),
                grouped(rows(list, activity_my_prescription_list_listview)));
    }

    @Test
    public void refillOrdersThePrescriptionsMedicines() throws Exception {
        JSONObject user = newUser();
        String uid = user.getString("objectId");
        String[] names = {unique("Napa"), unique("Seclo"), unique("Maxpro"), unique("Ace")};
        String[] types = {"Tab", "Cap", "Syp", "Tab"};
        Set<String> expected = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            master("POST", "/classes/tblMyPrescription", new JSONObject().put("userId", uid).put("prescriptionId", 1)
                    .put("medicineId", i + 1).put("medicineName", names[i]).put("medicineType", types[i]).put("medicineRemarks", ""));
            // Each refill row is expected to read as name, a quantity of 10, and type.
            expected.add(names[i] + " 10 " + types[i]);
        }
        MyRxListShowActivity list = open(myRx(user), activity_my_rx_list_iv_refill, MyRxListShowActivity.class);
        ListView lv = list.findViewById(activity_my_prescription_list_listview);
        // Five rows: one header and four medicines.
        assertEquals(5, rows(list, activity_my_prescription_list_listview).size());
        // Row 0's view is built directly from the adapter, so its refill button can be clicked
        // without laying out the list.
        lv.getAdapter().getView(0, null, lv).findViewById(list_item_my_prescription_list_layout1_btn_refill).performClick();
        Test1 t1 = nextScreen(list, Test1.class);
        ViewGroup prefilled = t1.findViewById(activity_test_one_ll13);
        Set<String> shown = new HashSet<>();
        // A set is used, so the order of the prefilled rows is ignored.
        for (int i = 0; i < prefilled.getChildCount(); i++) shown.add(texts(prefilled.getChildAt(i)));
        assertEquals(expected, shown);
        // a row's delete button (onDeleteClicked) drops it from the order
        View deleted = prefilled.getChildAt(3);
        String deletedName = ((TextView) deleted.findViewById(activity_order_medicine_row_et_name_mg)).getText().toString();
        deleted.findViewById(activity_order_medicine_row_delete).performClick();
        // Four prefilled rows minus the deleted one.
        assertEquals(3, prefilled.getChildCount());

        Test2 t2 = open(t1, activity_test_one_tv_proceed, Test2.class);
        ListView review = t2.findViewById(activity_test2_lv_medicine);
        List<String> reviewed = rows(t2, activity_test2_lv_medicine);
        assertEquals(3, reviewed.size());
        assertFalse(reviewed.toString().contains(deletedName));
        // The thumbnail on review row 1 removes that row, leaving rows 0 and 2 in order.
        review.getAdapter().getView(1, null, review).findViewById(thumbnail).performClick();
        assertEquals(Arrays.asList(reviewed.get(0), reviewed.get(2)), rows(t2, activity_test2_lv_medicine));

        // Highest orderId on the server before submitting, read by createdAt descending with limit
        // 1; the new order's id must be above it.
        int newest = master("GET", "/classes/tblOrder?order=-createdAt&limit=1", null).getJSONArray("results")
                .getJSONObject(0).getInt("orderId");
        // Submitting at checkout opens SubmitActivity.
        open(open(t2, activity_test2_tv_proceed, Test3.class), activity_checkout_btn_submit_order, SubmitActivity.class);
        JSONArray orders = find("tblOrder", new JSONObject().put("userId", uid));
        assertEquals(1, orders.length());
        int orderId = orders.getJSONObject(0).getInt("orderId");
        assertTrue(orderId > newest);
        // The recipient is the account's full name.
        assertEquals("Test Patient", orders.getJSONObject(0).getString("recipientFullName"));
        Set<String> kept = new HashSet<>(); // the review rows read "serial name qty type"
        // Cutting the text up to the first space drops the serial: with order 12, the review row
        // "1 Napa 10 Tab" becomes "12 Napa 10 Tab".
        for (int i : new int[] {0, 2}) kept.add(orderId + " " + reviewed.get(i).substring(reviewed.get(i).indexOf(' ') + 1));
        assertEquals(kept, each(find("tblOrderedMedicine", new JSONObject().put("userId", uid)),
                "orderId", "medicineName", "medicineQty", "medicineType"));
    }
}
