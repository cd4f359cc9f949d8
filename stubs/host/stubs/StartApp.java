// The host's part of starting the app here, where Robolectric stands in for a device: it starts the
// stand-in service, launches HomeActivity, lets it settle and prints what the home screen shows.
// Run it with the README's start command (mvn -q test -Dtest=StartApp).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.cardview.widget.CardView;

import np.com.softwel.suswa_csm.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServiceStandIn.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + home.getTitle() + " ==");
        printCards(home.getWindow().getDecorView());
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
    }

    private static void printCards(View view) {
        if (view instanceof CardView) {
            TextView label = (TextView) ((CardView) view).getChildAt(0);
            System.out.println("card: " + label.getText() + (view.isShown() ? "" : " (in the utility panel)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printCards(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
