/*
 * Checks the report picker that HomeActivity's Edit and Upload cards open. Before each test the
 * working database is deleted and a synced HomeActivity is built, so the reference data that
 * newReport picks from is in place. Each test then makes reports, opens the picker with a card
 * click, picks row 0 and presses dialog buttons. The tests cover importing a report for editing,
 * the refusals of edit and upload, deletion by long press, and the U_ renaming that marks a report
 * uploaded.
 */
package np.com.softwel.suswa_csm;

import static np.com.softwel.suswa_csm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import np.com.softwel.suswa_csm.activities.HomeActivity;
import np.com.softwel.suswa_csm.activities.InitialDetailsEdit;
import np.com.softwel.suswa_csm.activities.Observation_List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ServiceStandIn;

/** The report picker of the Edit and Upload cards. */
@RunWith(RobolectricTestRunner.class)
public class ReportPickerTest {
    private HomeActivity home;

    @Before
    public void syncFirst() throws Exception {
        // Deleting the database and its journal first makes the sync fill an empty working
        // database.
        resetWorkingDb();
        home = syncedHome();
    }

    /** Picks row 0 of the picker's list; returns its row view. */
    private static View pick(ListView list) {
        // Row 0 is built from the adapter and handed to performItemClick, so the list's item click
        // listener runs as it would on a tap.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        return row;
    }

    @Test
    public void edit_importsTheReportAndShowsItsDetails() {
        Observation_List saved = newReport(home);
        // The working database is dropped after saving, so the details shown next can only come
        // from importing the saved report.
        resetWorkingDb();
        home.editMonitoringCard.performClick();
        Dialog picker = latestDialog();
        assertEquals(1, home.notUploadedList.getCount());
        pick(home.notUploadedList);
        click(picker, Dialog.BUTTON_POSITIVE);
        InitialDetailsEdit edit = next(home, InitialDetailsEdit.class);
        assertEquals("Koshi", edit.provinceSpinner.getSelectedItem());
        assertEquals("Jhapa", InitialDetailsEdit.districtEdit.getText().toString());
        assertEquals("Mechinagar", InitialDetailsEdit.municipalityEdit.getText().toString());
        assertTrue(edit.projectCodeEdit.getText().toString().startsWith("(P101)"));
        // Saving the unchanged details must reopen the same report, with the same database name,
        // date and project code.
        edit.saveButton.performClick();
        Observation_List list = next(edit, Observation_List.class);
        assertEquals(saved.dbName, list.dbName);
        assertEquals(saved.observationDate, list.observationDate);
        assertEquals("P101", list.projectCode);
    }

    @Test
    public void edit_refusesNoSelectionAndUploadedReports_andALongPressDeletesAReport() {
        Observation_List saved = newReport(home);
        home.editMonitoringCard.performClick();
        Dialog picker = latestDialog();
        click(picker, Dialog.BUTTON_POSITIVE);
        assertEquals("No report selected. Please select a report.", message(latestDialog()));

        home.editMonitoringCard.performClick();
        picker = latestDialog();
        pick(home.notUploadedList);
        // Tab 1 holds the uploaded reports; while it is current, the positive button refuses to
        // edit.
        home.reportTabHost.setCurrentTab(1);
        click(picker, Dialog.BUTTON_POSITIVE);
        assertEquals("Editing uploaded reports is not allowed.", ShadowToast.getTextOfLatestToast());

        home.editMonitoringCard.performClick();
        View row = home.notUploadedList.getAdapter().getView(0, null, home.notUploadedList);
        // The long press listener is called directly, and pressing the negative button of the
        // dialog it opens leaves no report folder.
        home.notUploadedList.getOnItemLongClickListener().onItemLongClick(home.notUploadedList, row, 0, 0);
        click(latestDialog(), Dialog.BUTTON_NEGATIVE);
        assertTrue(home.listOfFolders().isEmpty());
    }

    @Test
    public void upload_sendsTheReportAndMarksItUploaded() throws Exception {
        Observation_List list = addObservation(newReport(home), "Intake");
        String name = list.dbName;
        home.uploadCard.performClick();
        Dialog picker = latestDialog();
        pick(home.notUploadedList);
        click(picker, Dialog.BUTTON_POSITIVE);
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        waitFor(() -> "File Upload Complete".equals(message(latestDialog())));
        // The second positive press above confirmed the upload. Afterwards ServiceStandIn holds
        // the file under USER, and the report exists only in its U_ form.
        assertTrue(ServiceStandIn.storedFile(USER, name + ".db").isFile());
        assertTrue(home.getFile("U_" + name, "U_" + name + ".db").isFile());
        assertFalse(new File(home.getFileFolder(""), name).exists());
        // A report whose project code starts with U is not taken for an uploaded one.
        assertTrue(home.getFileFolder("UP7_2024-01-01_10-00-00").isDirectory());
        // The reload must list the U_ report as uploaded and the UP7 report as not uploaded.
        home.tabLoadListViewDataForUpload();
        assertEquals(1, home.uploadedReports.size());
        assertEquals("U_" + name, home.uploadedReports.get(0).getReport_name());
        assertEquals(1, home.notUploadedReports.size());
        assertEquals("UP7_2024-01-01_10-00-00", home.notUploadedReports.get(0).getReport_name());
    }

    @Test
    public void upload_refusesAReportWithNoObservationOrAnUnfilledOne() {
        Observation_List list = newReport(home);
        home.uploadCard.performClick();
        Dialog picker = latestDialog();
        pick(home.notUploadedList);
        click(picker, Dialog.BUTTON_POSITIVE);
        assertEquals("No observation is taken.\nPlease fill at least one observation to upload.", message(latestDialog()));

        // Add is pressed but the observation screen is never saved, and exportDB writes the
        // working database into the report file. The report then holds an observation that was not
        // filled, which the upload check refuses.
        list.findViewById(R.id.add_obs).performClick();
        list.exportDB(list.dbName);
        home.uploadCard.performClick();
        picker = latestDialog();
        pick(home.notUploadedList);
        click(picker, Dialog.BUTTON_POSITIVE);
        assertTrue(message(latestDialog()).startsWith("Some observations of this file have not been completed."));
    }
}
