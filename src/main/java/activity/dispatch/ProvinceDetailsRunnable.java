/*
 * Holds one step of a HomeActivity.GetProvinceDetails task as a Runnable, letting the pre-execute,
 * background, post-execute or failure step be handed to a thread or handler.
 */
package activity.dispatch;

import np.com.softwel.suswa_csm.activities.HomeActivity;

public final class ProvinceDetailsRunnable implements Runnable
{
    public final int selector;

    public final HomeActivity.GetProvinceDetails getProvinceDetails;

    public ProvinceDetailsRunnable(HomeActivity.GetProvinceDetails getProvinceDetails, int selector)
    {
        this.selector = selector;
        this.getProvinceDetails = getProvinceDetails;
    }

    // The selector picks which step of the task this runnable performs.
    @Override
    public final void run() {
        // Selector 0 is pre-execute, 1 is background and 2 is post-execute; any other number, such
        // as -1, runs the failure step.
        switch (selector) {
            case 0:
                HomeActivity.GetProvinceDetails.runPreExecute(getProvinceDetails);
                break;
            case 1:
                HomeActivity.GetProvinceDetails.runBackground(getProvinceDetails);
                break;
            case 2:
                HomeActivity.GetProvinceDetails.runPostExecute(getProvinceDetails);
                break;
            default:
                HomeActivity.GetProvinceDetails.runOnFailure(getProvinceDetails);
                break;
        }
    }
}
