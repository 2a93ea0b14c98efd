/*
 * Drives the medicine-ordering screens in Robolectric against a running Parse Server, then reads
 * back with the master key what the app saved. Every test starts with orderScreen, which creates a
 * new user, logs in, picks a city and an area from list dialogs and opens the order screen.
 * Helpers then fill medicine rows, step through review and checkout with nextScreen, and submit
 * finds the saved tblOrder row by a unique recipient name. The fields user, order and photo are
 * set by orderScreen and takePhoto and read by the later helpers, so those two must run first. The
 * picture tests write a real PNG where the camera or gallery would, then check the size of the
 * file the server stored.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.Server.find;
import static com.ralnonor.smartliving.Server.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnonor.smartliving.activity.CheckoutByImageActivity;
import com.ralnonor.smartliving.activity.CheckoutByTextActivity;
import com.ralnonor.smartliving.activity.ImagePickerActivity;
import com.ralnonor.smartliving.activity.OrderHeaderActivity;
import com.ralnonor.smartliving.activity.OrderMedicineActivity;
import com.ralnonor.smartliving.activity.ProceedActivity;
import com.ralnonor.smartliving.activity.SubmitActivity;
import com.ralnonor.smartliving.activity.TakePhotoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** Ordering medicine by a typed list and by a prescription photo. */
@RunWith(RobolectricTestRunner.class)
public class OrderMedicineTest {

    /**
     * The fields sent at sign-up plus the objectId the server returned; saved rows are matched to
     * this user through it.
     */
    private JSONObject user;
    /**
     * Set by orderScreen; row, fillRow and the photo helpers all work on this screen.
     */
    private OrderMedicineActivity order;

    /**
     * The cast lets it fill EditText and any other TextView alike; any other view type throws
     * ClassCastException.
     */
    private static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Relies on the click just before it having opened an AlertDialog list; otherwise the cast
     * fails or an older dialog is used.
     */
    private static void pick(int item) { // an item of the list dialog just opened
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    /** Logs in and opens the order screen, picking the city and area by their list positions. */
    private void orderScreen(int city, int area) throws Exception {
        // A new account for each test, so rows found by its objectId can only come from this run.
        user = Server.newUser();
        OrderHeaderActivity header = Server.open(Server.logIn(user), R.id.activity_main_menu_order_medicine,
                OrderHeaderActivity.class);
        click(header, R.id.activity_order_header_city_spiner);
        pick(city);
        click(header, R.id.activity_order_header_area_spiner);
        pick(area);
        click(header, R.id.activity_order_header_btn_go_to_order);
        // Blocks until the header screen starts OrderMedicineActivity, then creates that screen.
        order = nextScreen(header, OrderMedicineActivity.class);
    }

    /**
     * The index counts the rows currently in the container, so after a row is deleted or dropped,
     * the later rows shift down by one.
     */
    private View row(int index) {
        return ((ViewGroup) order.findViewById(R.id.activity_order_medicine_ll13)).getChildAt(index);
    }

    /**
     * type is a spinner position, not a name; the first test shows position 3 saved as "Inj" and
     * position 4 as "Syp".
     */
    private void fillRow(int index, String name, String qty, int type, String remarks) {
        type(row(index).findViewById(R.id.activity_order_medicine_row_et_name_mg), name);
        type(row(index).findViewById(R.id.activity_order_medicine_row_et_medicine_qty), qty);
        ((Spinner) row(index).findViewById(R.id.activity_order_medicine_row_sp_medicine_type)).setSelection(type);
        type(row(index).findViewById(R.id.activity_order_medicine_row_et_remarks), remarks);
    }

    /** Submits a checkout screen for a new recipient; returns the tblOrder row it saved. */
    private static JSONObject submit(Activity checkout) throws Exception {
        // On an empty table (a new server) the first order gets orderId 1.
        JSONArray latest = Server.master("GET", "/classes/tblOrder?order=-createdAt&limit=1", null).getJSONArray("results");
        // If the newest row has orderId 7, the new order must get 8 or more for the check below to
        // pass.
        int newest = latest.length() == 0 ? 0 : latest.getJSONObject(0).getInt("orderId");
        // A random recipient name lets find pick out exactly this order among all rows on the
        // server.
        String recipient = Server.unique("Recipient ");
        type(checkout.findViewById(R.id.activity_checkout_et_full_name), recipient);
        click(checkout, R.id.activity_checkout_btn_submit_order);
        // Reaching SubmitActivity shows the save has finished, so the query below sees the row.
        nextScreen(checkout, SubmitActivity.class);
        JSONArray rows = find("tblOrder", new JSONObject().put("recipientFullName", recipient));
        // Exactly one match: the order was saved once, not twice.
        assertEquals(1, rows.length());
        assertTrue(rows.getJSONObject(0).getInt("orderId") > newest);
        return rows.getJSONObject(0);
    }

    @Test
    public void typedListSavesOrderAndItsMedicines() throws Exception {
        orderScreen(1, 21); // Khulna, Sonadanga
        // Row 0 starts as Napa, quantity 2, spinner position 1.
        fillRow(0, "Napa 500mg", "2", 1, "after meals");
        String[] names = { "Seclo 20mg", "Ace 500mg", "Fexofenadine 120mg" };
        for (int i = 1; i <= 3; i++) {
            click(order, R.id.activity_order_medicine_tv_add_med_layout);
            // Rows 1 to 3 get Seclo/3/position 2, Ace/4/position 3 and Fexofenadine/5/position 4,
            // with remarks note 1 to note 3.
            fillRow(i, names[i - 1], "" + (i + 2), i + 1, "note " + i);
        }
        // After this, Ace and Fexofenadine move up to rows 1 and 2.
        row(1).findViewById(R.id.activity_order_medicine_row_delete).performClick(); // Seclo
        click(order, R.id.activity_order_medicine_tv_proceed);
        ProceedActivity review = nextScreen(order, ProceedActivity.class);
        ListView list = review.findViewById(R.id.activity_proceed_lv_medicine);
        shadowOf(Looper.getMainLooper()).idle(); // lays the list out
        // Three rows remain: Napa, Ace and Fexofenadine.
        assertEquals(3, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.thumbnail).performClick(); // removes Napa
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // With Napa gone, Ace heads the list.
        assertEquals("Ace 500mg", ((TextView) list.getChildAt(0).findViewById(R.id.tv_med)).getText().toString());
        click(review, R.id.activity_proceed_tv_proceed);

        JSONObject saved = submit(nextScreen(review, CheckoutByTextActivity.class));
        assertEquals(user.getString("objectId"), saved.getString("userId"));
        assertEquals("Khulna/Sonadanga", saved.getString("recipientCity") + "/" + saved.getString("recipientArea"));
        // Matching on orderId as well keeps medicines from any other order by this user out of the
        // count.
        JSONArray items = find("tblOrderedMedicine", new JSONObject().put("userId", user.getString("objectId"))
                .put("orderId", saved.getInt("orderId")));
        assertEquals(2, items.length());
        // Each row is joined as name/qty/type/remarks; contains() makes the check independent of
        // the order in which the rows come back.
        String got = "";
        for (int i = 0; i < 2; i++) {
            JSONObject it = items.getJSONObject(i);
            got += it.getString("medicineName") + "/" + it.getString("medicineQty") + "/"
                    + it.getString("medicineType") + "/" + it.getString("medicineRemarks") + ";";
        }
        // got is passed as the failure message so a mismatch shows what was actually saved.
        assertTrue(got, got.contains("Ace 500mg/4/Inj/note 2;") && got.contains("Fexofenadine 120mg/5/Syp/note 3;"));
    }

    @Test
    public void orderRowsShowTheirMessages() throws Exception {
        // First city and first area; these tests never reach the server's order rows.
        orderScreen(0, 0);
        String[][] cases = { // name, quantity, message
                { "", "", "Please Add Medicine Brand Name and Quantity." },
                { "", "2", "Please Type Medicine Brand Name First." },
                { "Napa 500mg", "", "Please Specify Corresponding Medicine Quantity." } };
        for (String[] c : cases) {
            // Each case overwrites row 0, so only that case's name and quantity are present when
            // proceeding.
            fillRow(0, c[0], c[1], 1, "");
            click(order, R.id.activity_order_medicine_tv_proceed);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the three attempts opened the review screen.
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void blankRowDroppedFromTheScreenIsNotChecked() throws Exception {
        orderScreen(0, 0);
        fillRow(0, "Napa 500mg", "2", 1, "");
        click(order, R.id.activity_order_medicine_tv_add_med_layout);
        // Row 1 gets a quantity but no name, which would trigger "Please Type Medicine Brand Name
        // First." if it were still checked.
        type(row(1).findViewById(R.id.activity_order_medicine_row_et_medicine_qty), "3");
        type(row(0).findViewById(R.id.activity_order_medicine_row_et_name_mg), ""); // drops row 1
        // Row 0 is valid again, and row 1 is no longer on the screen.
        type(row(0).findViewById(R.id.activity_order_medicine_row_et_name_mg), "Napa 500mg");
        click(order, R.id.activity_order_medicine_tv_proceed);
        // No toast at all means the dropped row was not checked.
        assertNull(ShadowToast.getTextOfLatestToast());
        nextScreen(order, ProceedActivity.class);
    }

    /** One typed row, reviewed: the text checkout screen. */
    private CheckoutByTextActivity textCheckout() throws Exception {
        orderScreen(0, 0);
        // A single valid row, enough to pass the order screen's checks.
        fillRow(0, "Napa 500mg", "2", 1, "");
        click(order, R.id.activity_order_medicine_tv_proceed);
        ProceedActivity review = nextScreen(order, ProceedActivity.class);
        click(review, R.id.activity_proceed_tv_proceed);
        return nextScreen(review, CheckoutByTextActivity.class);
    }

    /** Renamed elsewhere, the user still orders; once the session is ended elsewhere, submit shows why it fails. */
    private void submitAfterChangesElsewhere(Activity checkout) throws Exception {
        // Renames the user directly on the server, so the name the app knows no longer matches.
        Server.master("PUT", "/users/" + user.getString("objectId"), new JSONObject().put("username", Server.unique("u")));
        // The order still saves after the rename.
        submit(checkout);
        // Gives the app's background request time to answer before the looper delivers its result.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle(); // the look-up of the user by name has answered
        // Deleting the sessions invalidates the app's token, so the second submit below on the
        // same checkout screen gets an error.
        Server.endSessions(user);
        click(checkout, R.id.activity_checkout_btn_submit_order);
        // The dialog shows the server's error text after the "Error" title.
        assertEquals("Error: Invalid session token", Server.dialogText());
    }

    @Test
    public void textCheckoutAfterChangesElsewhere() throws Exception {
        submitAfterChangesElsewhere(textCheckout());
    }

    @Test
    public void checkoutShowsItsMessages() throws Exception {
        CheckoutByTextActivity checkout = textCheckout();
        // Order matches the first three columns of each case.
        int[] fields = { R.id.activity_checkout_et_full_name, R.id.activity_checkout_et_cell_phone,
                R.id.activity_checkout_et_address };
        Object[][] cases = { // name, phone, address, message
                { "", "01711223344", "House 1, Road 2", R.string.full_name_blank_error_text },
                { "Al", "01711223344", "House 1, Road 2", R.string.full_name_validity_error_text },
                { "Alim", "123456", "House 1, Road 2", R.string.phone_validity_error_text },
                { "Alim", "017112233445", "House 1, Road 2", R.string.phone_validity_error_text },
                { "Alim", "01711223344", "Road 5", R.string.address_length_error_text } };
        for (Object[] c : cases) {
            // All three fields are retyped each time, so each case's values replace the previous
            // case's.
            for (int i = 0; i < 3; i++)
                type(checkout.findViewById(fields[i]), (String) c[i]);
            click(checkout, R.id.activity_checkout_btn_submit_order);
            // The expected text is loaded from the app's string resource for that case.
            assertEquals("Error: " + checkout.getString((Integer) c[3]), Server.dialogText());
        }
        // No case got past validation to start a screen.
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    /** The device's part: a real PNG picture of the given size. */
    private static void writePng(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel so the PNG has real content.
        bitmap.eraseColor(0xFF3366CC);
        // The stream is closed after compress, so the file is complete before the app reads it.
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Picture icon, then "Take a photo" (0) or "Pick up from Gallery" (1): the photo screen. */
    private TakePhotoActivity photoScreen(int choice) throws Exception {
        // Area position 5 of the first city; the picture tests use it.
        orderScreen(0, 5);
        click(order, R.id.activity_order_medicine_take_picture);
        pick(choice);
        return nextScreen(order, TakePhotoActivity.class);
    }

    /**
     * Set by takePhoto and read by the tests that call it; the gallery test uses a local screen
     * instead.
     */
    private TakePhotoActivity photo;

    /** The photo screen with a 24x36 picture from the camera; returns the picture's file. */
    private File takePhoto() throws Exception {
        photo = photoScreen(0);
        // The photo screen starts the camera intent right away, with no further click.
        Intent camera = shadowOf(photo).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The Uri where the camera is asked to write; its path is used as a plain file here.
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes a 24x36 picture into that file, standing in for the device's camera.
        writePng(new FileOutputStream(output.getPath()), 24, 36);
        // RESULT_OK with no data, as a camera returns after writing to EXTRA_OUTPUT; the screen
        // then reads the file itself.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        // Returned so a test can delete the picture before submitting.
        return new File(output.getPath());
    }

    /** The photo screen shows the picture; proceed and submit save the order, its image row and file. */
    private void submitPhotoOrder(TakePhotoActivity photo, int width, int height) throws Exception {
        View shown = photo.findViewById(R.id.activity_take_photo_title_iv);
        // Only the width is checked here; both sides are checked on the uploaded file below.
        assertEquals(width, ((BitmapDrawable) shown.getBackground()).getBitmap().getWidth());
        click(photo, R.id.activity_take_photo_proceed);
        JSONObject saved = submit(nextScreen(order, CheckoutByImageActivity.class));
        // The user is new, so exactly one image row should exist for it.
        JSONArray images = find("tblImageOrder", new JSONObject().put("userId", user.getString("objectId")));
        assertEquals(1, images.length());
        assertEquals(saved.getInt("orderId"), images.getJSONObject(0).getInt("orderId"));
        // Downloads the stored file from the URL the server gave and decodes it.
        URL file = new URL(images.getJSONObject(0).getJSONObject("userPrescriptionImage").getString("url"));
        BufferedImage uploaded = ImageIO.read(file);
        // Compared as one string, for example "24x36", so a mismatch shows both sides.
        assertEquals(width + "x" + height, uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    @Test
    public void cameraPhotoOrderUploadsThePicture() throws Exception {
        takePhoto();
        submitPhotoOrder(photo, 24, 36);
    }

    @Test
    public void photoCheckoutAfterChangesElsewhere() throws Exception {
        takePhoto();
        click(photo, R.id.activity_take_photo_proceed);
        submitAfterChangesElsewhere(nextScreen(order, CheckoutByImageActivity.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
    public void photoRemovedBeforeSubmitShowsAnError() throws Exception {
        // delete returns true only if the file existed at that path, so the picture is now gone
        // before proceed.
        assertTrue(takePhoto().delete());
        click(photo, R.id.activity_take_photo_proceed);
        click(nextScreen(order, CheckoutByImageActivity.class), R.id.activity_checkout_btn_submit_order);
        // The expected text comes from the app's prescription-image error string.
        assertEquals("Error: " + order.getString(R.string.prescription_image_error_text), Server.dialogText());
    }

    @Test
    public void galleryPhotoOrderUploadsTheChosenPicture() throws Exception {
        TakePhotoActivity photo = photoScreen(1);
        ContentResolver media = photo.getContentResolver();
        for (int i = 1; i <= 2; i++) { // the gallery holds rx1.png (20x30) and rx2.png (40x50)
            ContentValues values = new ContentValues();
            values.put(Media.DISPLAY_NAME, "rx" + i + ".png");
            values.put(Media.MIME_TYPE, "image/png");
            values.put(Media.RELATIVE_PATH, "DCIM/");
            // Each picture is written through the media store, so it shows up in the gallery
            // queries of the screens below.
            writePng(media.openOutputStream(media.insert(Media.EXTERNAL_CONTENT_URI, values)), 20 * i, 10 + 20 * i);
        }
        // The intent the photo screen sent to open the gallery.
        Intent gallery = shadowOf(photo).getNextStartedActivity();
        // The app's own picker is built with that intent, in place of Android starting it.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, gallery).setup().get();
        AdapterView<?> grid = picker.findViewById(R.id.activity_image_picker_gv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        // The adapter order of the two pictures is not fixed, so the position whose item names rx2
        // is chosen: 0 if the first item is rx2, otherwise 1.
        int chosen = grid.getAdapter().getItem(0).toString().contains("/rx2") ? 0 : 1;
        grid.performItemClick(grid.getChildAt(chosen), chosen, chosen);
        // Choosing a picture closes the picker.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the photo screen, as Android would.
        shadowOf(photo).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // rx2 is 40x50, so both the shown and the uploaded picture must have that size.
        submitPhotoOrder(photo, 40, 50);
    }
}
