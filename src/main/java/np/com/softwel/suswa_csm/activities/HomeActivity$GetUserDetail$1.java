package np.com.softwel.suswa_csm.activities;

import android.content.DialogInterface;

/**
 * Button listener that only dismisses the dialog that was clicked; its constructor ignores its
 * argument.
 */
public class HomeActivity$GetUserDetail$1 implements DialogInterface.OnClickListener {
    public HomeActivity$GetUserDetail$1(HomeActivity.GetUserDetail getUserDetail) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
