/*
 * Turns one step of a HomeActivity.GetMunicipalityDetails task into a Runnable, so the
 * pre-execute, background, post-execute or failure step can be scheduled on whichever thread or
 * handler receives it.
 */
package activity.dispatch;

import np.com.softwel.suswa_csm.activities.HomeActivity;

public final class MunicipalityDetailsRunnable implements Runnable
{
    public final int selector;

    public final HomeActivity.GetMunicipalityDetails getMunicipalityDetails;

    public MunicipalityDetailsRunnable(HomeActivity.GetMunicipalityDetails getMunicipalityDetails, int selector)
    {
        this.selector = selector;
        this.getMunicipalityDetails = getMunicipalityDetails;
    }

    // The selector picks which step of the task this runnable performs.
    @Override
    public final void run() {
        // Selector 0 runs pre-execute, 1 runs background and 2 runs post-execute; any value
        // outside 0 to 2, for example 5, runs the failure step.
        switch (selector) {
            case 0:
                HomeActivity.GetMunicipalityDetails.runPreExecute(getMunicipalityDetails);
                break;
            case 1:
                HomeActivity.GetMunicipalityDetails.runBackground(getMunicipalityDetails);
                break;
            case 2:
                HomeActivity.GetMunicipalityDetails.runPostExecute(getMunicipalityDetails);
                break;
            default:
                HomeActivity.GetMunicipalityDetails.runOnFailure(getMunicipalityDetails);
                break;
        }
    }
}
