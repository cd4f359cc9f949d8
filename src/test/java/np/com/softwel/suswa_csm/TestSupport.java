package np.com.softwel.suswa_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import np.com.softwel.suswa_csm.activities.HomeActivity;
import np.com.softwel.suswa_csm.activities.InitialDetailsActivity;
import np.com.softwel.suswa_csm.activities.NewConstructionObservation;
import np.com.softwel.suswa_csm.activities.Observation_List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServiceStandIn;

/** Drives the app as a user would: the main looper, dialogs, started screens. */
final class TestSupport {
    static final String USER = "field.officer";
    static final String PASSWORD = "suswa123";
    /** The working database, where exportDB and importDBFromSdCard find it. */
    static final File WORKING_DB = new File("/data/data/np.com.softwel.suswa_csm/databases/suswa_csm_ex.db");

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Lets the main looper run for a tenth of a second: posted work, layout, short delays. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** The app's start, with the stand-in service running and a fresh working database. */
    static HomeActivity home() throws Exception {
        ServiceStandIn.start();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static void resetWorkingDb() {
        WORKING_DB.delete();
        new File(WORKING_DB.getPath() + "-journal").delete();
    }

    /** Home after an account is stored and the Sync card's job has run. */
    static HomeActivity syncedHome() throws Exception {
        prefs().edit().putString("username", USER).putString("password", PASSWORD).putInt("user_flag", 1).commit();
        HomeActivity home = home();
        home.syncCard.performClick();
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        waitFor(() -> prefs().getInt("synced_from_server", 0) == 1);
        return home;
    }

    static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int which) {
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The screen that the given one started, created with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    static long rows(File db, String table) {
        SQLiteDatabase report = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(report, table);
        } finally {
            report.close();
        }
    }

    /** New monitoring from the New card for project P101, saved: the observation list that opens. */
    static Observation_List newReport(HomeActivity home) {
        home.newMonitoringCard.performClick();
        InitialDetailsActivity initial = next(home, InitialDetailsActivity.class);
        select(initial.provinceSpinner, "Koshi");
        select(initial.districtSpinner, "Jhapa");
        select(initial.municipalitySpinner, "Mechinagar");
        assertEquals("(P101)Mechinagar Water Supply", initial.projectSpinner.getSelectedItem());
        initial.saveButton.performClick();
        return next(initial, Observation_List.class);
    }

    /** Add on the list, then the category and type picked and saved: the list that opens. */
    static Observation_List addObservation(Observation_List list, String type) {
        list.findViewById(R.id.add_obs).performClick();
        NewConstructionObservation observation = next(list, NewConstructionObservation.class);
        select(observation.categorySpinner, "Civil Works");
        select(observation.typeSpinner, type);
        observation.findViewById(R.id.save_obs).performClick();
        return next(observation, Observation_List.class);
    }
}
