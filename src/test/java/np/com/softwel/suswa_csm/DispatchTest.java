/*
 * Tests the activity.dispatch runnables and app.dispatch.RunnableDispatcher against HomeActivity's
 * inner task classes. Each XxxRunnable pairs a task with an integer step. For provinces, the test
 * shows step 0 opening the progress dialog with a "Checking" message, step 1 fetching and
 * reporting by toast, step 2 dismissing, and step -1 showing the task's stored message.
 * RunnableDispatcher is checked two ways. With a JSONException it shows "Error: " and the
 * exception's message. With a ViewTransition and views it sets one tag on each view and clears
 * another. Private members are reached by reflection.
 */
package np.com.softwel.suswa_csm;

import static np.com.softwel.suswa_csm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;

import activity.dispatch.ConstructionTypeRunnable;
import activity.dispatch.DistrictDetailsRunnable;
import activity.dispatch.MunicipalityDetailsRunnable;
import activity.dispatch.ProvinceDetailsRunnable;
import app.dispatch.RunnableDispatcher;

import androidx.constraintlayout.motion.widget.ViewTransition;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import np.com.softwel.suswa_csm.activities.HomeActivity;
import np.com.softwel.suswa_csm.databases.InternalDatabase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/** The dispatch runnables: each runs one step of its task. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    @Test
    public void fetchRunnables_runTheirTasksSteps() throws Exception {
        HomeActivity home = home();
        // setPDialog installs the dialog that the runnables show, update and dismiss, and returns
        // it so the test can check it.
        ProgressDialog dialog = HomeActivity.setPDialog(home, new ProgressDialog(home));
        HomeActivity.GetProvinceDetails provinces = home.new GetProvinceDetails();
        new ProvinceDetailsRunnable(provinces, 0).run();
        assertTrue(dialog.isShowing());
        assertEquals("Checking Province Details...", shadowOf(dialog).getMessage().toString());
        new ProvinceDetailsRunnable(provinces, 1).run();
        // Lets the posted work finish before the toast is read.
        idle();
        assertEquals("Province Details fetched", ShadowToast.getTextOfLatestToast());
        new ProvinceDetailsRunnable(provinces, 2).run();
        assertFalse(dialog.isShowing());
        // The failure step shows the message that a Success 0 answer left.
        Field message = HomeActivity.GetProvinceDetails.class.getDeclaredField("message");
        // The field is private, so access must be granted before set().
        message.setAccessible(true);
        message.set(provinces, "Service unavailable");
        new ProvinceDetailsRunnable(provinces, -1).run();
        assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast());

        // Step 0 of the district task reuses the same installed dialog and only changes its
        // message.
        new DistrictDetailsRunnable(home.new GetDistrictDetails(), 0).run();
        assertEquals("Checking District Details...", shadowOf(dialog).getMessage().toString());
        new DistrictDetailsRunnable(home.new GetDistrictDetails(), 1).run();
        new MunicipalityDetailsRunnable(home.new GetMunicipalityDetails(), 1).run();
        HomeActivity.GetConstructionType types = home.new GetConstructionType();
        new ConstructionTypeRunnable(types, 1).run();
        new ConstructionTypeRunnable(types, 2).run();
        InternalDatabase db = new InternalDatabase(context());
        assertEquals(2, db.getProvinces().size());
        // The districts are 2 in province "1" plus 1 in province "3", which makes 3.
        assertEquals(3, db.getDistrictFromProvince("1").size() + db.getDistrictFromProvince("3").size());
        // Kirtipur in district 301 of province 3 must resolve to code "30102".
        assertEquals("30102", db.getMunicipalityCodeFromName("Kirtipur", "301", "3"));
        assertEquals(2, db.getCategory().size());
        // After the construction-type steps, synced_from_server reads 1.
        assertEquals(1, prefs().getInt("synced_from_server", 0));
    }

    @Test
    public void dispatcher_showsTheJsonErrorOfEachTask() throws Exception {
        HomeActivity home = home();
        // Each dispatcher pairs one task with a JSONException. The loop expects "Error: " plus
        // that exception's message, in the same order as names.
        Runnable[] errors = {new RunnableDispatcher(home.new GetConstructionType(), new JSONException("type")),
                new RunnableDispatcher(home.new GetDistrictDetails(), new JSONException("district")),
                new RunnableDispatcher(home.new GetMunicipalityDetails(), new JSONException("municipality")),
                new RunnableDispatcher(home.new GetProvinceDetails(), new JSONException("province"))};
        String[] names = {"type", "district", "municipality", "province"};
        for (int i = 0; i < errors.length; i++) {
            errors[i].run();
            assertEquals("Error: " + names[i], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Builds a ViewTransition through its private (Context, XmlPullParser) constructor, then
     * writes mSetsTag and mClearsTag by reflection. The tag ids pass through String.valueOf and
     * Integer.parseInt only so they fit in the String[][] of name–value pairs.
     */
    private static ViewTransition transition(int setsTag, int clearsTag) throws Exception {
        // A compiled XML with no ViewTransition element leaves every field at its default.
        XmlPullParser parser = context().getResources().getXml(R.xml.provider_paths);
        Constructor<ViewTransition> constructor = ViewTransition.class.getDeclaredConstructor(android.content.Context.class, XmlPullParser.class);
        constructor.setAccessible(true);
        ViewTransition transition = constructor.newInstance(context(), parser);
        for (String[] field : new String[][]{{"mSetsTag", String.valueOf(setsTag)}, {"mClearsTag", String.valueOf(clearsTag)}}) {
            Field tag = ViewTransition.class.getDeclaredField(field[0]);
            tag.setAccessible(true);
            tag.setInt(transition, Integer.parseInt(field[1]));
        }
        return transition;
    }

    @Test
    public void dispatcher_endsAViewTransitionByStampingAndClearingTags() throws Exception {
        View first = new View(context());
        View second = new View(context());
        first.setTag(R.id.listview, "old");
        // With add_obs as the tag to set and listview as the tag to clear, both views get a Long
        // under add_obs, and the first view loses its listview tag.
        new RunnableDispatcher(transition(R.id.add_obs, R.id.listview), new View[]{first, second}).run();
        assertTrue(first.getTag(R.id.add_obs) instanceof Long);
        assertTrue(second.getTag(R.id.add_obs) instanceof Long);
        assertNull(first.getTag(R.id.listview));

        View untouched = new View(context());
        untouched.setTag(R.id.listview, "kept");
        // With -1 for both tags, nothing is set, and the existing listview tag stays.
        new RunnableDispatcher(transition(-1, -1), new View[]{untouched}).run();
        assertNull(untouched.getTag(R.id.add_obs));
        assertEquals("kept", untouched.getTag(R.id.listview));
    }
}
