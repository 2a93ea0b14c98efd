/*
 * Seeds pathology data on the server through master and checks the three diagnostic screens and
 * the PDF download. The seeded data is test names, results per user and individual values. result
 * posts a tblPathologyResult pointing to a user and a test, with the test day one day before the
 * delivery day. individual and value add a named sub-test and a user's value for it on a given
 * day. openList logs in and opens the list from the main menu. shown flattens list rows into date
 * headers and "serial name" strings, and details taps a row's result field to open the details
 * screen.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.Server.master;
import static com.ralnonor.smartliving.Server.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ralnonor.smartliving.activity.DiagnosticResultDetailsActivity;
import com.ralnonor.smartliving.activity.DiagnosticResultListActivity;
import com.ralnonor.smartliving.activity.DiagnosticResultSingleListActivity;
import com.ralnonor.smartliving.utility.FileOperations;
import com.ralnonor.smartliving.utility.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Diagnostic results (lab data put on the server by the staff) and the PDF report. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticResultTest {

    /**
     * Two fixed days a week apart; B is the later one and heads the lists below.
     */
    private static final LocalDate A = LocalDate.of(2024, 3, 5), B = LocalDate.of(2024, 3, 12);

    /**
     * A Parse pointer object: the REST form of a reference to another row by class and objectId.
     */
    private static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /** Noon of the day on the device's clock, so the screens' MM/dd/yyyy gives that day. */
    private static JSONObject date(LocalDate day) throws Exception {
        // Parse's Date type takes an ISO-8601 instant in the iso field, the form Instant.toString
        // gives in UTC.
        return new JSONObject().put("__type", "Date")
                .put("iso", day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toString());
    }

    /**
     * Returns the new row's objectId so later rows can point to it.
     */
    private static String post(String className, JSONObject row) throws Exception {
        return master("POST", "/classes/" + className, row).getString("objectId");
    }

    private static String labTest(String name) throws Exception {
        return post("tblPathologyTestName", new JSONObject().put("testName", name).put("specimen", "Blood")
                .put("sampleType", "Serum").put("machineName", "Analyzer X"));
    }

    /**
     * The test is given twice, as a pointer and as the plain id in testObjectId.
     */
    private static void result(JSONObject user, String testId, String invoice, LocalDate delivered) throws Exception {
        post("tblPathologyResult", new JSONObject().put("userId", pointer("_User", user.getString("objectId")))
                .put("testId", pointer("tblPathologyTestName", testId)).put("testObjectId", testId)
                .put("invoiceNo", invoice).put("bedNo", "B7").put("refBy", "Dr. Karim")
                .put("deliveredDate", date(delivered)).put("testDate", date(delivered.minusDays(1))));
    }

    private static DiagnosticResultListActivity openList(JSONObject user) throws Exception {
        return Server.open(Server.logIn(user), R.id.activity_main_menu_diagnostic_result,
                DiagnosticResultListActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A header row as its date, a result row as "serial name". */
    private static List<String> shown(List<View> rows) {
        List<String> out = new ArrayList<>();
        // A row is a header exactly when it holds the header layout's date view; otherwise the
        // result layout's serial and name are read.
        for (View row : rows)
            out.add(row.findViewById(R.id.list_item_diagnostic_report_layout1_tv_date) != null
                    ? text(row, R.id.list_item_diagnostic_report_layout1_tv_date)
                    : text(row, R.id.list_item_diagnostic_report_layout2_tv_serial) + " "
                            + text(row, R.id.list_item_diagnostic_report_layout2_tv_test_name));
        return out;
    }

    private static DiagnosticResultDetailsActivity details(Activity from, View row) {
        // The click goes to the row's result field; nextScreen then returns the details activity
        // it started.
        row.findViewById(R.id.list_item_diagnostic_report_layout2_tv_result).performClick();
        return nextScreen(from, DiagnosticResultDetailsActivity.class);
    }

    private static String invoiceOf(Activity from, View row) {
        return text(details(from, row).getWindow().getDecorView(), R.id.activity_diagnostic_report_view_tv_invoice);
    }

    private static String individual(String testId, String name, String unit, String range) throws Exception {
        // The sub-test is linked to its test by the plain testObjectId, not a pointer.
        return post("tblPathologyIndividualTestName", new JSONObject().put("testObjectId", testId)
                .put("testName", name).put("testUnit", unit).put("testReferenceRange", range));
    }

    private static void value(JSONObject user, String testId, String subId, String result, LocalDate day)
            throws Exception {
        // Here testId is the plain id, while userId and testSubId are pointers; result is a
        // string, so values show exactly as typed.
        post("tblPathologyIndiviTestResult", new JSONObject().put("userId", pointer("_User", user.getString("objectId")))
                .put("testId", testId).put("testSubId", pointer("tblPathologyIndividualTestName", subId))
                .put("result", result).put("testDate", date(day)));
    }

    @Test
    public void listGroupsByDeliveryDateAndOpensTheTappedResult() throws Exception {
        JSONObject user = Server.newUser();
        String cbc = labTest("CBC"), lipid = labTest("Lipid Profile");
        result(user, cbc, "INV-1", A);
        result(user, lipid, "INV-2", B);
        result(user, cbc, "INV-3", A);
        DiagnosticResultListActivity list = openList(user);
        List<View> rows = Server.views(list, R.id.activity_diagnostic_report_list_listview);
        View screen = list.getWindow().getDecorView();
        // The header text must match the user made by Server.newUser, and the age is read back
        // from the session setting instead of being fixed.
        assertEquals("Patient Name : Test Patient", text(screen, R.id.activity_diagnostic_report_list_tv_patient_name));
        assertEquals("Age : " + SessionManager.getStringSetting(list, "LOGIN_USER_AGE") + "     Gender : Female",
                text(screen, R.id.activity_diagnostic_report_list_tv_age));
        // Headers follow each date's last occurrence: B, then A.
        assertEquals(Arrays.asList("03/12/2024", "2 Lipid Profile", "03/05/2024", "1 CBC", "3 CBC"), shown(rows));
        // Serials follow posting order, not grouping: the lipid result was posted second, so it is
        // 2 under B, and the CBC results keep 1 and 3 under A. rows.get(1) and rows.get(3) are the
        // first result under each header, INV-2 and INV-1.
        assertEquals("Invoice Id : INV-2      Bed No : B7", invoiceOf(list, rows.get(1)));
        assertEquals("Invoice Id : INV-1      Bed No : B7", invoiceOf(list, rows.get(3)));
    }

    @Test
    public void singleListShowsOneTestsResults() throws Exception {
        JSONObject user = Server.newUser();
        String cbc = labTest("CBC"), lipid = labTest("Lipid Profile");
        result(user, cbc, "INV-1", A);
        result(user, lipid, "INV-2", A);
        result(user, cbc, "INV-3", B);
        result(user, cbc, "INV-4", A);
        String hb = individual(cbc, "Hemoglobin", "g/dL", "13-17");
        // Hemoglobin gets a value on each CBC test day, 14.2 on B's and 9.9 on A's, so the details
        // of INV-3 must list only 14.2.
        value(user, cbc, hb, "14.2", B.minusDays(1));
        value(user, cbc, hb, "9.9", A.minusDays(1));
        DiagnosticResultListActivity list = openList(user);
        // The CBC row under B (header B, INV-3; header A, INV-1, INV-2, INV-4).
        Server.views(list, R.id.activity_diagnostic_report_list_listview).get(1)
                .findViewById(R.id.list_item_diagnostic_report_layout2_tv_test_name).performClick();
        DiagnosticResultSingleListActivity single = nextScreen(list, DiagnosticResultSingleListActivity.class);
        // The single list learns its test through the testId extra.
        assertEquals(cbc, single.getIntent().getStringExtra("testId"));

        List<View> rows = Server.views(single, R.id.activity_diagnostic_report_list_listview);
        // Serials count only the CBC results in posting order: INV-1 is 1, INV-3 is 2 and INV-4 is
        // 3, so B shows 2 and A shows 1 then 3.
        assertEquals(Arrays.asList("03/12/2024", "2 CBC", "03/05/2024", "1 CBC", "3 CBC"), shown(rows));
        // The details of INV-3 show its test day (before the day it was entered) and that day's values.
        DiagnosticResultDetailsActivity details = details(single, rows.get(1));
        View screen = details.getWindow().getDecorView();
        assertEquals("Invoice Id : INV-3      Bed No : B7", text(screen, R.id.activity_diagnostic_report_view_tv_invoice));
        assertTrue(text(screen, R.id.activity_diagnostic_report_view_tv_date).startsWith("Date : 03/11/2024 "));
        assertEquals(Arrays.asList("Hemoglobin 14.2 g/dL 13-17"),
                Server.rows(details, R.id.activity_diagnostic_report_view_listview));
    }

    @Test
    public void noResultsShowsTheDialog() throws Exception {
        openList(Server.newUser());
        // A user with no results gets this dialog once the list has loaded.
        assertEquals("No Data: No diagnostic report found.", Server.dialogText());
    }

    @Test
    public void detailsListTheDaysResultsAndDownloadWritesTheReport() throws Exception {
        JSONObject user = Server.newUser();
        // A unique test name lets the saved PDF be found by its file-name suffix among other runs'
        // files.
        String name = Server.unique("Hematology");
        String test = labTest(name);
        result(user, test, "INV-9", A);
        String hb = individual(test, "Hemoglobin", "g/dL", "13-17");
        String wbc = individual(test, "WBC", "/cumm", "4000-11000");
        LocalDate tested = A.minusDays(1);
        // Two values fall on the test day and one 9.9 hemoglobin on the delivery day; only the
        // first two belong to this result.
        for (Object[] r : new Object[][] { { wbc, "7500", tested }, { hb, "14.2", tested }, { hb, "9.9", A } })
            value(user, test, (String) r[0], (String) r[1], (LocalDate) r[2]);

        DiagnosticResultListActivity list = openList(user);
        // Row 1 is the only result, just under its date header.
        DiagnosticResultDetailsActivity details =
                details(list, Server.views(list, R.id.activity_diagnostic_report_list_listview).get(1));
        // Only the test day's results, in the order the test names were made.
        assertEquals(Arrays.asList("Hemoglobin 14.2 g/dL 13-17", "WBC 7500 /cumm 4000-11000"),
                Server.rows(details, R.id.activity_diagnostic_report_view_listview));

        View download = details.findViewById(R.id.activity_diagnostic_report_view_btn_download);
        download.performClick();
        assertEquals("Your test result has been downloaded in your download directory.",
                ShadowToast.getTextOfLatestToast());
        // Read back a second later, by the name the report was saved under.
        Thread.sleep(1100);
        // The report's file name ends with a dash, the test name and ".pdf"; exactly one such file
        // must exist.
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .list((dir, file) -> file.endsWith("-" + name + ".pdf"));
        assertEquals(1, saved.length);
        // read takes the name without its extension; a null result fails the assertion below with
        // the expected text in its message.
        String pdf = new FileOperations().read(saved[0].replace(".pdf", ""));
        for (String expected : new String[] { "Invoice No : INV-9", "Patient's Name: Test Patient", "Ref. By: Dr. Karim",
                "Specimen | Blood", "Sample Type: Serum", "Tests are carried out by Analyzer X", "Hemoglobin", "14.2",
                "13-17", "WBC", "7500", "4000-11000" })
            assertTrue(expected + " in " + pdf, pdf != null && pdf.contains(expected));
        // The delivery-day value must not appear in the report.
        assertFalse(pdf.contains("9.9"));
    }

    @Test
    public void downloadBeforeTheResultsAreLoadedShowsTheError() {
        // No test id or date: the loading task never starts.
        DiagnosticResultDetailsActivity details =
                Robolectric.buildActivity(DiagnosticResultDetailsActivity.class, new Intent()).setup().get();
        // With nothing loaded, the download click only shows the error toast.
        details.findViewById(R.id.activity_diagnostic_report_view_btn_download).performClick();
        assertEquals("Opps there is an error.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResultWhoseTestIsGoneLeavesTheOtherNamesInPlace() throws Exception {
        JSONObject user = Server.newUser();
        String gone = labTest("Old Test");
        result(user, gone, "INV-1", A);
        result(user, labTest("CBC"), "INV-2", A);
        // The first result's test is deleted: its row has no name, the next keeps its own.
        master("DELETE", "/classes/tblPathologyTestName/" + gone, null);
        // Serial 1 stays in place with nothing after the space, and the next row keeps its own
        // name instead of taking the missing one's place.
        assertEquals(Arrays.asList("03/05/2024", "1 ", "2 CBC"),
                shown(Server.views(openList(user), R.id.activity_diagnostic_report_list_listview)));
    }
}
