/*
 * Robolectric tests of CommonActivity's helpers: photo scaling and orientation, stamping text on a
 * photo, reading and filling widgets, exporting and importing a report, and listing report
 * folders. Two ExternalDatabase queries are also checked against rows the tests insert. Before
 * each test the working database is reset and a fresh CommonActivity is set up.
 */
package np.com.softwel.suswa_csm;

import static np.com.softwel.suswa_csm.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import np.com.softwel.suswa_csm.databases.ExternalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics gives bitmaps real pixel storage, which the getPixel checks and the JPEG
 * encoding rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonActivityTest {
    private CommonActivity screen;

    @Before
    public void open() {
        // Runs before the activity is built, so each test starts without a working database file.
        resetWorkingDb();
        screen = Robolectric.buildActivity(CommonActivity.class).setup().get();
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void scalePhoto_boundsLargePhotosAndKeepsSmallOnes() {
        // The expected sizes keep the 4:3 ratio, truncated: 1200x900 becomes 675x506 from 506.25.
        // The 800x600 bitmap comes back as the same object, with no copy made.
        assertEquals("1024x768", size(CommonActivity.scalePhoto(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888))));
        assertEquals("675x506", size(CommonActivity.scalePhoto(Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888))));
        assertEquals("768x1024", size(CommonActivity.scalePhoto(Bitmap.createBitmap(3000, 4000, Bitmap.Config.ARGB_8888))));
        Bitmap small = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        assertSame(small, CommonActivity.scalePhoto(small));
        assertEquals(36, CommonActivity.convertToPixels(screen, 9, 1000));
    }

    @Test
    public void imageOrientation_isWrittenAndApplied() throws Exception {
        File photo = new File(screen.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // writeFile sets the EXIF orientation tag, which is then read back from the file.
        CommonActivity.writeFile(photo, ExifInterface.ORIENTATION_ROTATE_90);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // With ROTATE_90 the 40x20 bitmap comes back as 20x40; with NORMAL it stays 40x20.
        assertEquals("20x40", size(screen.setImageOrientation(photo, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))));
        CommonActivity.writeFile(photo, ExifInterface.ORIENTATION_NORMAL);
        assertEquals("40x20", size(screen.setImageOrientation(photo, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))));
        // convert must return the file's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), screen.convert(photo.getPath()));
    }

    @Test
    public void writeTextOnDrawable_stampsACopy() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // The original must stay white at (12,12). The stamped copy must change near the top-left
        // and bottom-left corners and stay white at the right edge, at (390,150).
        Bitmap stamped = screen.writeTextOnDrawable(screen, photo, 0, "Site 1", "2024-01-01");
        assertEquals(Color.WHITE, photo.getPixel(12, 12));
        assertNotEquals(Color.WHITE, stamped.getPixel(12, 12));
        assertNotEquals(Color.WHITE, stamped.getPixel(12, 290));
        assertEquals(Color.WHITE, stamped.getPixel(390, 150));
    }

    @Test
    public void fieldHelpers_readAndFillWidgets() {
        EditText field = new EditText(screen);
        // An empty field reads "" in mode 0 and "0" in mode 1.
        assertEquals("", screen.getEditTextValue(field, 0));
        assertEquals("0", screen.getEditTextValue(field, 1));
        // The literal text "null" leaves the field empty, and " 12 " reads back as "12" without
        // the spaces.
        screen.setEditextValue("null", field);
        assertEquals("", field.getText().toString());
        screen.setEditextValue(" 12 ", field);
        assertEquals("12", screen.getEditTextValue(field, 1));
        Spinner spinner = new Spinner(screen);
        spinner.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_spinner_item, Arrays.asList("Select", "A", "B")));
        screen.setSpinnerValue("B", spinner);
        assertEquals("B", screen.getSpinnerValue(spinner));
        // After "0" is passed, the spinner's value reads as an empty string.
        screen.setSpinnerValue("0", spinner);
        assertEquals("", screen.getSpinnerValue(spinner));
        // Form ids are the prefix, an underscore and 13 digits; dates are yyyy-MM-dd, a tab, then
        // HH:mm.
        assertTrue(screen.createFormId("R1").matches("R1_\\d{13}"));
        assertTrue(screen.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}\t\\d{2}:\\d{2}"));
        CommonActivity.alertMessage(screen, "Saved");
        assertEquals("Saved", message(latestDialog()));
    }

    @Test
    public void exportAndImport_keepTheReportsRows() {
        ContentValues row = new ContentValues();
        row.put("uuid", "U1");
        row.put("province", "Koshi");
        assertTrue(new ExternalDatabase(screen).insertDataInTable(row, "tbl_initial_details"));
        // Export makes a folder named after the report, holding a file with the same name plus
        // ".db".
        screen.exportDB("P1_2024-01-01_10-00-00");
        assertTrue(screen.getFile("P1_2024-01-01_10-00-00", "P1_2024-01-01_10-00-00.db").isFile());
        // Removes the working file, so the import below is the only source of the row.
        resetWorkingDb();
        assertFalse(new ExternalDatabase(screen).checkDataBase(CommonActivity.CURRENT_DB_PATH));
        // The import copies the report's file back as the working database; "Koshi" is read
        // through province_code.
        assertTrue(screen.importDBFromSdCard("P1_2024-01-01_10-00-00"));
        assertEquals("Koshi", new ExternalDatabase(screen).getInitialDetail().get(0).getProvince_code());

        // An uploaded report whose file kept its old name is still found.
        assertTrue(screen.getFileFolder("P1_2024-01-01_10-00-00").renameTo(screen.getFileFolder("U_P1_2024-01-01_10-00-00")));
        resetWorkingDb();
        assertTrue(screen.importDBFromSdCard("U_P1_2024-01-01_10-00-00"));
        assertEquals(1, new ExternalDatabase(screen).getRowCount("tbl_initial_details"));
        // A report folder that does not exist makes the import return false.
        assertFalse(screen.importDBFromSdCard("P9_missing"));
    }

    @Test
    public void emptyObservationCount_countsOnlyUnfilledObservations() {
        ExternalDatabase db = new ExternalDatabase(screen);
        ContentValues filled = new ContentValues();
        filled.put("form_id", "F1");
        filled.put("observation_category", "Civil Works");
        filled.put("type", "Intake");
        db.insertDataInTable(filled, "tbl_construction_observation_details");
        ContentValues noCategory = new ContentValues();
        noCategory.put("form_id", "F2");
        noCategory.put("observation_category", "");
        noCategory.put("type", "Intake");
        db.insertDataInTable(noCategory, "tbl_construction_observation_details");
        ContentValues untouched = new ContentValues();
        untouched.put("form_id", "F3");
        db.insertDataInTable(untouched, "tbl_construction_observation_details");
        // F1 is filled, F2 has an empty category, and F3 has both columns NULL, so 2 rows count.
        // F3 has the highest id, so it comes first in the list.
        assertEquals(2, db.getEmptyObservationCount());
        assertEquals("F3", db.getObservationList("tbl_construction_observation_details").get(0).getForm_id());
    }

    @Test
    public void listOfFolders_givesTheNewestFirst() {
        // An empty report name gives the root folder that holds all report folders.
        File root = screen.getFileFolder("");
        String[] names = {"A_1_1", "B_2_2", "C_3_3"};
        for (int i = 0; i < names.length; i++) {
            File folder = new File(root, names[i]);
            assertTrue(folder.mkdirs());
            // A gets 1,000,000 ms, while B and C both get 3,000,000 ms. The expected order puts B
            // before C on that tie, and A last.
            assertTrue(folder.setLastModified(1_000_000L * (i == 1 ? 3 : i + 1)));
        }
        assertEquals(Arrays.asList("B_2_2", "C_3_3", "A_1_1"), screen.listOfFolders());
    }
}
