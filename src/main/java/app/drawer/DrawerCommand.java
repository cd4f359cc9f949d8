package app.drawer;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.drawerlayout.widget.DrawerLayout;

import okhttp3.Call;
import okhttp3.EventListener;

// Forwards either an accessibility command to a DrawerLayout or an event listener factory call.
public final class DrawerCommand implements AccessibilityViewCommand, EventListener.Factory {

    /**
     * Holds a DrawerLayout or an EventListener, depending on the constructor. Calling the method
     * of the other interface fails with ClassCastException at the cast.
     */
    public final Object delegate;

    public DrawerCommand(DrawerLayout target) {
        this.delegate = target;
    }

    public DrawerCommand(EventListener target) {
        this.delegate = target;
    }

    @Override // androidx.core.view.accessibility.AccessibilityViewCommand
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        DrawerLayout drawer = (DrawerLayout) this.delegate;
        // The drawer's accessibility dismiss action: an open drawer that is not locked open closes.
        if (drawer.isDrawerOpen(view) && drawer.getDrawerLockMode(view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawer.closeDrawer(view);
            return true;
        }
        return false;
    }

    @Override // okhttp3.EventListener.Factory
    public EventListener create(Call call) {
        // The same listener serves every call.
        return (EventListener) this.delegate;
    }
}
