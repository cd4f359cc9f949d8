/*
 * Wraps one step of a HomeActivity.GetConstructionType task as a Runnable, so the task's
 * pre-execute, background, post-execute or failure work can be posted to a thread or handler.
 */
package activity.dispatch;

import np.com.softwel.suswa_csm.activities.HomeActivity;

public final class ConstructionTypeRunnable implements Runnable
{
    public final int selector;

    public final HomeActivity.GetConstructionType getConstructionType;

    public ConstructionTypeRunnable(HomeActivity.GetConstructionType getConstructionType, int selector)
    {
        this.selector = selector;
        this.getConstructionType = getConstructionType;
    }

    // The selector picks which step of the task this runnable performs.
    @Override
    public final void run() {
        // Selector 0 runs the pre-execute step, 1 the background step and 2 the post-execute step;
        // any other value, such as 3 or -1, falls through to the failure step.
        switch (selector) {
            case 0:
                HomeActivity.GetConstructionType.runPreExecute(getConstructionType);
                break;
            case 1:
                HomeActivity.GetConstructionType.runBackground(getConstructionType);
                break;
            case 2:
                HomeActivity.GetConstructionType.runPostExecute(getConstructionType);
                break;
            default:
                HomeActivity.GetConstructionType.runOnFailure(getConstructionType);
                break;
        }
    }
}
