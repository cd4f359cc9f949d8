/*
 * Carries one deferred step as a Runnable: each constructor fixes a kind number and stores a
 * target and an argument, and run switches on that number to act on them. Kind 0 stamps and clears
 * tags on an array of views, using tag ids read from a ViewTransition by reflection. Kinds 1 to 4
 * hand a JSONException to the showJsonError of the matching HomeActivity task. The fields are
 * final, so each run of one instance repeats the same step.
 */
package app.dispatch;

import android.view.View;

import androidx.constraintlayout.motion.widget.ViewTransition;

import java.lang.reflect.Field;

import np.com.softwel.suswa_csm.activities.HomeActivity;

import org.json.JSONException;

// Runs one of several deferred callbacks; kind selects which target gets the argument.
public final class RunnableDispatcher implements Runnable {

    /**
     * Fixed by the constructor to a value from 0 to 4, and always paired with the target and
     * argument types that run casts to; kind 4 is handled by the default branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public RunnableDispatcher(ViewTransition transition, View[] finalMovingID) {
        this.kind = 0;
        this.target = transition;
        this.argument = finalMovingID;
    }

    public RunnableDispatcher(HomeActivity.GetConstructionType activity, JSONException e) {
        this.kind = 1;
        this.target = activity;
        this.argument = e;
    }

    public RunnableDispatcher(HomeActivity.GetDistrictDetails activity, JSONException e) {
        this.kind = 2;
        this.target = activity;
        this.argument = e;
    }

    public RunnableDispatcher(HomeActivity.GetMunicipalityDetails activity, JSONException e) {
        this.kind = 3;
        this.target = activity;
        this.argument = e;
    }

    public RunnableDispatcher(HomeActivity.GetProvinceDetails activity, JSONException e) {
        this.kind = 4;
        this.target = activity;
        this.argument = e;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 is the end of ViewTransition.applyTransition: each view gets the
                // transition's set tag stamped with the time, and its clear tag emptied.
                ViewTransition transition = (ViewTransition) this.target;
                // Both ids are read again on every run. A value of -1 means the transition has no
                // tag of that sort, and that step is then skipped for every view.
                int setsTag = tagField(transition, "mSetsTag");
                int clearsTag = tagField(transition, "mClearsTag");
                for (View view : (View[]) this.argument) {
                    if (setsTag != -1) {
                        // Each view gets the nanosecond clock reading taken as it is reached, so
                        // views later in the array get larger values.
                        view.setTag(setsTag, System.nanoTime());
                    }
                    if (clearsTag != -1) {
                        view.setTag(clearsTag, null);
                    }
                }
                return;
            case 1:
                HomeActivity.GetConstructionType.showJsonError((HomeActivity.GetConstructionType) this.target, (JSONException) this.argument);
                return;
            case 2:
                HomeActivity.GetDistrictDetails.showJsonError((HomeActivity.GetDistrictDetails) this.target, (JSONException) this.argument);
                return;
            case 3:
                HomeActivity.GetMunicipalityDetails.showJsonError((HomeActivity.GetMunicipalityDetails) this.target, (JSONException) this.argument);
                return;
            // Only the province constructor sets kind 4, so this branch always receives a
            // GetProvinceDetails target.
            default:
                HomeActivity.GetProvinceDetails.showJsonError((HomeActivity.GetProvinceDetails) this.target, (JSONException) this.argument);
        }
    }

    // ViewTransition keeps its tag ids private with no getter.
    private static int tagField(ViewTransition transition, String name) {
        // A missing or unreadable field becomes an IllegalStateException, which ends run before
        // any view is touched.
        try {
            Field field = ViewTransition.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(transition);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
