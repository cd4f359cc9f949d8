package np.com.softwel.suswa_csm;

import static np.com.softwel.suswa_csm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import np.com.softwel.suswa_csm.activities.HomeActivity;
import np.com.softwel.suswa_csm.databases.InternalDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountAndSyncTest {

    /**
     * Opens the set-account menu item, types both fields into the newest dialog and presses its
     * positive button. Callers that need the result wait on a preference, toast or dialog.
     */
    private static void setAccount(HomeActivity home, String username, String password) {
        shadowOf(home).clickMenuItem(R.id.action_set);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(username);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        click(dialog, Dialog.BUTTON_POSITIVE);
    }

    @Test
    public void setAccount_storesAKnownUser() throws Exception {
        HomeActivity home = home();
        setAccount(home, USER, PASSWORD);
        // A user_flag of 1 marks the account as set. username and password are stored only in that
        // case.
        waitFor(() -> prefs().getInt("user_flag", 0) == 1);
        assertEquals(USER, prefs().getString("username", ""));
        assertEquals(PASSWORD, prefs().getString("password", ""));
        assertEquals("User Details set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAccount_refusesWrongPasswordUnknownUserAndEmptyField() throws Exception {
        HomeActivity home = home();
        // Covers three refusals in turn: a wrong password ends in a toast, an unknown user ends in
        // a dialog message, and an empty password is refused at once. No waitFor is needed for the
        // empty case, so it never reaches the service.
        setAccount(home, USER, "wrong");
        waitFor(() -> "Incorrect Password".equals(ShadowToast.getTextOfLatestToast()));
        setAccount(home, "nobody", "x");
        waitFor(() -> "Incorrect Username/Password".equals(message(latestDialog())));
        setAccount(home, USER, "");
        assertEquals("Username or Password is Empty", ShadowToast.getTextOfLatestToast());
        // After all three attempts, the account must still be unset and the stored username empty.
        assertEquals(0, prefs().getInt("user_flag", 0));
        assertEquals("", prefs().getString("username", ""));
    }

    @Test
    public void sync_fillsTheReferenceTables() throws Exception {
        syncedHome();
        InternalDatabase db = new InternalDatabase(context());
        assertEquals(2, db.getProvinces().size());
        assertEquals(2, db.getDistrictFromProvince("1").size());
        assertEquals("Kirtipur", db.getMunicipalityFromDistrictCode("301", "3").get(1).getMun_name());
        assertEquals(4, db.getProjectDetailsGPS().size());
        assertEquals("Bagmati", db.getProjectDetailsGPS().get(2).getProvinceCode());
        assertEquals(2, db.getCategory().size());
        assertEquals("Other", db.getType("Civil Works").get(2).getType());
        assertEquals(1, prefs().getInt("synced_from_server", 0));
    }

    @Test
    public void withTheServiceDown_syncUnlocksNothingAndSettingTheAccountAgainUnsetsIt() throws Exception {
        // commit() writes the values synchronously, so HomeActivity starts with an account already
        // set.
        prefs().edit().putString("username", USER).putString("password", PASSWORD).putInt("user_flag", 1).commit();
        HomeActivity home = home();
        ServiceStandIn.stop();
        try {
            home.syncCard.performClick();
            click(latestDialog(), Dialog.BUTTON_POSITIVE);
            // Waits for the key to exist, then checks it was written as 0. The default of 1 in
            // getInt makes sure the 0 came from that write.
            waitFor(() -> prefs().contains("synced_from_server"));
            assertEquals("No response from the server", ShadowToast.getTextOfLatestToast());
            assertEquals(0, prefs().getInt("synced_from_server", 1));
            home.viewMapCard.performClick();
            assertEquals("You have not synced from server. Please sync from server.", message(latestDialog()));

            ShadowToast.reset();
            // Setting the account again while the service is down resets user_flag to 0, so new
            // monitoring reports that no account is set.
            setAccount(home, USER, PASSWORD);
            waitFor(() -> "No response from the server".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, prefs().getInt("user_flag", 0));
            home.newMonitoringCard.performClick();
            assertEquals("Account Not Set", message(latestDialog()));
        } finally {
            ServiceStandIn.start();
        }
    }

    @Test
    public void sync_withoutAccount_isRefused() throws Exception {
        // Starts with no account saved, so neither card may open another screen.
        HomeActivity home = home();
        home.syncCard.performClick();
        assertEquals("Account Not Set", message(latestDialog()));
        home.newMonitoringCard.performClick();
        assertEquals("Account Not Set", message(latestDialog()));
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }
}
