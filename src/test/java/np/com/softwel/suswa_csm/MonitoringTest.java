/*
 * Runs the monitoring workflow end to end against a reset and synced working database: starting a
 * report from the home screen, picking a project by location, adding, editing and deleting
 * observations, and returning home. Each report is stored in ExternalDatabase and also exported as
 * a .db file found through Observation_List.getFile, and the tests check both after the steps that
 * write. TestSupport helpers such as newReport, addObservation, select and rows do most of the
 * setup, so the tests depend on their seed data, including projects P101 and P102.
 */
package np.com.softwel.suswa_csm;

import static np.com.softwel.suswa_csm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import np.com.softwel.suswa_csm.activities.HomeActivity;
import np.com.softwel.suswa_csm.activities.InitialDetailsActivity;
import np.com.softwel.suswa_csm.activities.NewConstructionObservation;
import np.com.softwel.suswa_csm.activities.Observation_List;
import np.com.softwel.suswa_csm.databases.ExternalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    private HomeActivity home;

    /**
     * Each test starts from a freshly reset database and a home screen that has already synced, so
     * the lookup tables and projects exist before any form opens.
     */
    @Before
    public void syncFirst() throws Exception {
        resetWorkingDb();
        home = syncedHome();
    }

    /**
     * Asks the adapter for a fresh row view at the given position and reads its display-name text,
     * so it does not depend on the ListView having laid out its rows.
     */
    private static String rowText(Observation_List list, int position) {
        View row = list.adapter.getView(position, null, list.listView);
        return ((TextView) row.findViewById(R.id.txtdisplaypname)).getText().toString();
    }

    @Test
    public void newMonitoring_savesAndExportsTheReport() {
        Observation_List list = newReport(home);
        // The report name joins the project code with the creation date and time in two-digit
        // fields. The same name is the exported file's folder and base name.
        assertTrue(list.dbName.matches("P101_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}"));
        assertEquals("P101", list.projectCode);
        assertEquals("Koshi", new ExternalDatabase(context()).getInitialDetail().get(0).getProvince_code());
        File exported = list.getFile(list.dbName, list.dbName + ".db");
        // The exported file holds exactly one initial-details row, and the stored visit date
        // equals the list's observationDate.
        assertEquals(1, rows(exported, "tbl_initial_details"));
        assertEquals(list.observationDate, new ExternalDatabase(context()).getInitialDetail().get(0).getVisit_date());
    }

    @Test
    public void newMonitoring_withASelectLeft_isRefused() {
        home.newMonitoringCard.performClick();
        InitialDetailsActivity initial = next(home, InitialDetailsActivity.class);
        // Only the province is chosen and the other spinners keep their defaults, so saving must
        // neither start the next screen nor store a row.
        select(initial.provinceSpinner, "Koshi");
        initial.saveButton.performClick();
        assertNull(shadowOf(initial).getNextStartedActivity());
        assertTrue(new ExternalDatabase(context()).getInitialDetail().isEmpty());
    }

    @Test
    public void getLocation_listsTheTwoNearestProjectsAndPickingOneFillsTheSpinners() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.newMonitoringCard.performClick();
        InitialDetailsActivity initial = next(home, InitialDetailsActivity.class);
        initial.getLocationButton.performClick();
        // The dialog lists only the two projects nearest this fix, ordered by distance, so P102
        // comes first with a distance beginning "2." and P101 second.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.47);
        fix.setLongitude(87.28);
        shadowOf((LocationManager) initial.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        ListView nearest = latestDialog().findViewById(R.id.projectDetailsLV);
        assertEquals(2, nearest.getCount());
        assertTrue(nearest.getItemAtPosition(0).toString().startsWith("(P102) Biratnagar Sanitation\nDistance: 2."));
        assertTrue(nearest.getItemAtPosition(1).toString().startsWith("(P101) Mechinagar Water Supply\nDistance: "));
        // Picking the second entry fills the spinners. Each spinner's list may depend on the one
        // before it, so ten idle passes run before the final selections are read.
        nearest.performItemClick(null, 1, 1);
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertEquals("Koshi", initial.provinceSpinner.getSelectedItem());
        assertEquals("Jhapa", initial.districtSpinner.getSelectedItem());
        assertEquals("Mechinagar", initial.municipalitySpinner.getSelectedItem());
        assertEquals("P101", initial.projectCode);
    }

    @Test
    public void observations_fillEditDeleteAndGoHome() throws Exception {
        Observation_List list = addObservation(newReport(home), "Reservoir");
        // Rows are labelled with the observation number and its type.
        assertEquals("Obs1 (Reservoir)", rowText(list, 0));
        File exported = list.getFile(list.dbName, list.dbName + ".db");
        // A filled observation no longer counts as empty, and the exported copy stores the
        // category as "Civil Works".
        assertEquals(0, new ExternalDatabase(context()).getEmptyObservationCount());
        SQLiteDatabase report = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("Civil Works/Reservoir", DatabaseUtils.stringForQuery(report,
                "SELECT observation_category || '/' || type FROM tbl_construction_observation_details", null));
        report.close();
        String formId = list.observations.get(0).getForm_id();

        // Edit reopens the observation with what it holds.
        View row = list.adapter.getView(0, null, list.listView);
        // Tapping a row opens a dialog whose positive button edits the observation and whose
        // negative button deletes it.
        row.findViewById(R.id.txtdisplaypname).performClick();
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        NewConstructionObservation edit = next(list, NewConstructionObservation.class);
        idle();
        assertEquals(formId, edit.formId);
        assertEquals("Civil Works", edit.categorySpinner.getSelectedItem());
        assertEquals("Reservoir", edit.typeSpinner.getSelectedItem());
        // A report file that can't be written is told, not shown as saved.
        assertTrue(exported.delete() && exported.mkdir());
        edit.findViewById(R.id.save_obs).performClick();
        assertEquals("Data Not Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(exported.delete());

        // Delete takes the row, its file rows and image files with it.
        ContentValues image = new ContentValues();
        image.put("form_id", formId);
        image.put("file_name", "photo.jpg");
        new ExternalDatabase(context()).insertDataInTable(image, "tbl_file");
        // The image file goes in the report's folder, which is where the delete is expected to
        // clean up.
        File photo = list.getFile(list.dbName + "/", "photo.jpg");
        assertTrue(photo.createNewFile());
        row.findViewById(R.id.txtdisplaypname).performClick();
        click(latestDialog(), Dialog.BUTTON_NEGATIVE);
        assertEquals(0, new ExternalDatabase(context()).getRowCount("tbl_construction_observation_details"));
        assertTrue(new ExternalDatabase(context()).getImagesOfObservation(formId).isEmpty());
        assertFalse(photo.exists());
        // The exported file is written again after the delete, so it too shows no observation
        // rows.
        assertEquals(0, rows(exported, "tbl_construction_observation_details"));

        // The search menu item leads back to HomeActivity.
        shadowOf(list).clickMenuItem(R.id.action_search);
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void observations_addIsRefusedWhileTheNewestIsUnfilled_andSaveNeedsBothSpinners() {
        Observation_List list = newReport(home);
        list.findViewById(R.id.add_obs).performClick();
        NewConstructionObservation observation = next(list, NewConstructionObservation.class);
        // Saving without a category and type is refused with a toast and starts no screen, while
        // the observation row created by the add tap stays unfilled.
        observation.findViewById(R.id.save_obs).performClick();
        assertEquals("Please select Category and Type", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(observation).getNextStartedActivity());

        // Back on the list, the unfilled row is shown and holds off another, tap after tap.
        getInstrumentation().callActivityOnPause(list);
        getInstrumentation().callActivityOnResume(list);
        assertEquals(1, list.adapter.getCount());
        list.findViewById(R.id.add_obs).performClick();
        Dialog refused = latestDialog();
        assertEquals("Please fill the added observation first.", message(refused));
        click(refused, Dialog.BUTTON_POSITIVE);
        // After the first dialog is dismissed, a second tap builds a new refusal dialog rather
        // than reusing the old one, and still adds nothing, as the empty count of 1 shows.
        list.findViewById(R.id.add_obs).performClick();
        assertNotSame(refused, latestDialog());
        assertEquals(1, new ExternalDatabase(context()).getEmptyObservationCount());
    }
}
