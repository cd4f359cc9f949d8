/*
 * Drives the home screen and the screens it opens through Robolectric, checking widget visibility,
 * confirmation dialogs, stored preferences and the intent each step starts. Each test builds its
 * activity with the TestSupport helpers (home, syncedHome, next, latestDialog, click) and reads
 * the result back from the views, the activity's shadow or the shared preferences. Only the
 * form-screen test resets the working database and syncs first, because the new-monitoring card
 * opens screens that read that data.
 */
package np.com.softwel.suswa_csm;

import static np.com.softwel.suswa_csm.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import np.com.softwel.suswa_csm.activities.HomeActivity;
import np.com.softwel.suswa_csm.activities.InitialDetailsActivity;
import np.com.softwel.suswa_csm.activities.Observation_List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Calls idle twenty times in a row rather than once, so work queued while an earlier pass ran
     * also gets its turn before the test reads any visibility flags.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    @Test
    public void utilityPanel_slidesInAndOut_andBackAsksBeforeExit() throws Exception {
        HomeActivity home = home();
        assertEquals(View.GONE, home.utilityLayout.getVisibility());
        home.utilityCard.performClick();
        settle();
        assertTrue(home.utilityExpanded);
        assertEquals(View.GONE, home.formsLayout.getVisibility());
        assertEquals(View.VISIBLE, home.utilityLayout.getVisibility());
        // The first back press only collapses the open utility panel and brings the forms layout
        // back; the exit confirmation appears only on a second press, once the panel is closed.
        home.onBackPressed();
        settle();
        assertFalse(home.utilityExpanded);
        assertEquals(View.GONE, home.utilityLayout.getVisibility());
        assertEquals(View.VISIBLE, home.formsLayout.getVisibility());
        home.onBackPressed();
        assertEquals("Are you sure you want Exit?", message(latestDialog()));
    }

    @Test
    public void back_fromTheFormScreens_asksBeforeGoingHome() throws Exception {
        resetWorkingDb();
        HomeActivity home = syncedHome();
        home.newMonitoringCard.performClick();
        InitialDetailsActivity initial = next(home, InitialDetailsActivity.class);
        initial.onBackPressed();
        assertEquals("Are you sure you want to go to Home Page?", message(latestDialog()));
        // Accepting the dialog starts HomeActivity. The same confirm-then-home path is then
        // checked from the observation list, which is built directly here.
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(HomeActivity.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
        Observation_List list = Robolectric.buildActivity(Observation_List.class).setup().get();
        list.onBackPressed();
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiscalYear_offersFourLabelsAndStoresThePickedOne() throws Exception {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_set_dyear);
        ListView labels = ((AlertDialog) latestDialog()).getListView();
        // The start year y is the previous calendar year when the month is 7 or less, otherwise
        // the current one. Label i joins year y-2+i with the last two digits of y-1+i, so the four
        // labels run from two years back to one year ahead.
        String[] today = new SimpleDateFormat("yyyy-MM").format(new Date()).split("-");
        int y = Integer.parseInt(today[0]) - (Integer.parseInt(today[1]) <= 7 ? 1 : 0);
        String[] expected = new String[4];
        for (int i = 0; i < 4; i++) {
            expected[i] = (y - 2 + i) + "/" + String.valueOf(y - 1 + i).substring(2);
        }
        String[] shown = new String[labels.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = labels.getItemAtPosition(i).toString();
        }
        assertArrayEquals(expected, shown);
        // Picking position 2 must store that label's exact text under "dyear". The empty default
        // in the read makes a missing value fail the comparison.
        labels.performItemClick(null, 2, 2);
        assertEquals(expected[2], prefs().getString("dyear", ""));
    }

    @Test
    public void update_downloadsTheAppAndOpensTheInstaller() throws Exception {
        // Registers MediaStoreStandIn under MediaStore.AUTHORITY before the menu tap, so calls the
        // update makes to that authority reach a provider in the test runtime.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_update);
        // The download completes asynchronously, so the test polls until an activity start has
        // been queued before taking it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent installer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI under the app's own provider authority rather than a
        // file path, and the APK saved in public Downloads must match the stubs file byte for
        // byte.
        assertTrue(installer.getData().toString().startsWith("content://np.com.softwel.suswa_csm.provider/"));
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "suswa_csm.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/suswa_csm.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }
}
