/*
 * Opens the map screen from a synced home screen and checks its drawer, its location-permission
 * step, its tile overlays and the tile URLs they build. onMapReady gets a real GoogleMap over a
 * dynamic proxy, and answer and plain give every interface the library asks that proxy for another
 * proxy of the same kind. Options passed to addTileOverlay are kept in overlays, each with a
 * matching flag in visible that the test reads back after each drawer tap.
 */
package np.com.softwel.suswa_csm;

import static np.com.softwel.suswa_csm.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.Menu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import np.com.softwel.suswa_csm.activities.GoogleMapActivity;
import np.com.softwel.suswa_csm.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map screen. Google Play services' renderer is absent here, so onMapReady gets a GoogleMap of
 * the real library over a delegate that only records the tile overlays it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Default return values for methods returning primitives. Any other non-interface return type,
     * void included, gets null from the map lookup.
     */
    private static final Map<Class<?>, Object> ZEROS = Map.of(boolean.class, false, int.class, 0, float.class, 0f,
            long.class, 0L, double.class, 0d);
    private final List<TileOverlayOptions> overlays = new ArrayList<>();
    private final List<boolean[]> visible = new ArrayList<>();
    /**
     * The name of the delegate method that TileOverlay.setVisible calls. It is found at run time,
     * before onMapReady, so the overlay proxies can tell visibility changes apart from other
     * calls.
     */
    private String visibilitySetter;

    private Object delegate(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** Answers every call with a plain value, or another such delegate, and records tile overlays. */
    private Object answer(Method method, Object[] args) {
        if (method.getName().equals("addTileOverlay")) {
            overlays.add((TileOverlayOptions) args[0]);
            // Each overlay starts as visible in this record, and the screen's own setVisible calls
            // change the flag through the proxy below.
            boolean[] shown = {true};
            visible.add(shown);
            return delegate(method.getReturnType(), (p, m, a) -> {
                if (m.getName().equals(visibilitySetter)) {
                    shown[0] = (Boolean) a[0];
                }
                return plain(m);
            });
        }
        return plain(method);
    }

    private Object plain(Method method) {
        Class<?> type = method.getReturnType();
        // An interface return type gets another proxy, so chained library calls get objects back,
        // and an addTileOverlay call made through that proxy is still recorded.
        if (type.isInterface()) {
            return delegate(type, (p, m, a) -> answer(m, a));
        }
        return ZEROS.get(type);
    }

    private boolean[] visibility() {
        boolean[] state = new boolean[visible.size()];
        for (int i = 0; i < state.length; i++) {
            state[i] = visible.get(i)[0];
        }
        return state;
    }

    @Test
    public void map_drawerItemsShowTheirOverlays() throws Exception {
        resetWorkingDb();
        HomeActivity home = syncedHome();
        home.viewMapCard.performClick();
        GoogleMapActivity map = next(home, GoogleMapActivity.class);
        Menu drawer = ((NavigationView) map.findViewById(R.id.nav_view)).getMenu();
        assertEquals(3, drawer.size());

        // Which delegate method TileOverlay.setVisible calls.
        new TileOverlay((com.google.android.gms.internal.maps.zzau) delegate(com.google.android.gms.internal.maps.zzau.class,
                (p, m, a) -> {
                    // Records the name of each method this proxy receives, which here is the
                    // delegate call made by setVisible(true).
                    visibilitySetter = m.getName();
                    return plain(m);
                })).setVisible(true);
        // Installs a proxied delegate in CameraUpdateFactory, answered the same way as the map's
        // delegate, before onMapReady runs.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) delegate(ICameraUpdateFactoryDelegate.class, (p, m, a) -> answer(m, a)));
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) delegate(IGoogleMapDelegate.class, (p, m, a) -> answer(m, a))));
        // Location is asked for first; the overlays come once it is granted.
        assertEquals(0, overlays.size());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After the grant, the screen adds three overlays and hides all of them, so nothing shows
        // until a drawer item is picked.
        map.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, overlays.size());
        assertEquals("[false, false, false]", Arrays.toString(visibility()));

        drawer.performIdentifierAction(R.id.baseMap, 0);
        // baseMap shows only the first overlay; the two SuSWA items together show the other two.
        assertEquals("[true, false, false]", Arrays.toString(visibility()));
        drawer.performIdentifierAction(R.id.suswaMonitoring, 0);
        drawer.performIdentifierAction(R.id.suswaProject, 0);
        assertEquals("[true, true, true]", Arrays.toString(visibility()));

        // Overlays 0 and 1 give bounding boxes in degrees: at zoom 1, tile x=1 covers longitude 0
        // to 180, with y=0 the northern half up to 85.051129 and y=1 the southern half. Overlay 2
        // gives metres, so its tile (0,0) spans -20037508.34 to 0 in x and 0 to 20037508.342789 in
        // y.
        assertTrue(tileUrl(0, 1, 0, 1).contains("&bbox=0.000000,0.000000,180.000000,85.051129&"));
        assertTrue(tileUrl(1, 1, 1, 1).contains("&bbox=0.000000,-85.051129,180.000000,0.000000&"));
        assertTrue(tileUrl(2, 0, 0, 1).contains("&bbox=-20037508.340000,0.000000,0.000000,20037508.342789&"));
    }

    /**
     * The cast requires each overlay to use a URL-based tile provider for these checks to run.
     */
    private String tileUrl(int overlay, int x, int y, int zoom) {
        return ((UrlTileProvider) overlays.get(overlay).getTileProvider()).getTileUrl(x, y, zoom).toString();
    }
}
