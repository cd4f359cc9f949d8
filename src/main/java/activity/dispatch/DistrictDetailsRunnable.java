/*
 * Packages one step of a HomeActivity.GetDistrictDetails task as a Runnable, so the pre-execute,
 * background, post-execute or failure step can be handed to a thread or handler.
 */
package activity.dispatch;

import np.com.softwel.suswa_csm.activities.HomeActivity;

public final class DistrictDetailsRunnable implements Runnable
{
    public final int selector;

    public final HomeActivity.GetDistrictDetails getDistrictDetails;

    public DistrictDetailsRunnable(HomeActivity.GetDistrictDetails getDistrictDetails, int selector)
    {
        this.selector = selector;
        this.getDistrictDetails = getDistrictDetails;
    }

    // The selector picks which step of the task this runnable performs.
    @Override
    public final void run() {
        // Selector 0 maps to pre-execute, 1 to background and 2 to post-execute; every other
        // value, including negatives, runs the failure step.
        switch (selector) {
            case 0:
                HomeActivity.GetDistrictDetails.runPreExecute(getDistrictDetails);
                break;
            case 1:
                HomeActivity.GetDistrictDetails.runBackground(getDistrictDetails);
                break;
            case 2:
                HomeActivity.GetDistrictDetails.runPostExecute(getDistrictDetails);
                break;
            default:
                HomeActivity.GetDistrictDetails.runOnFailure(getDistrictDetails);
                break;
        }
    }
}
