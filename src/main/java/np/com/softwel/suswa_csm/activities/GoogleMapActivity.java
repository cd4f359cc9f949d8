/*
 * Shows a map with three switchable overlays, each of which draws tiles from a WMS server.
 * onCreate sets up the side drawer and asks for the map. onMapReady then fixes the camera limits,
 * checks location permission, and creates all three overlays, hidden. Choosing a drawer item calls
 * one of the static show…Of helpers, which turns the matching overlay on. Each overlay is held in
 * a field that stays null until its add method succeeds. Every show and hide call checks for null
 * first, so nothing happens before the overlays exist.
 */
package np.com.softwel.suswa_csm.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.material.navigation.NavigationView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import np.com.softwel.suswa_csm.R;

/**
 * The activity is its own map-ready callback and its own handler for the my-location button and
 * the my-location dot.
 */
public class GoogleMapActivity extends AppCompatActivity implements GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback {
    /**
     * Null until onMapReady runs. The add…Layer methods dereference it, so they must only run
     * after the map is ready.
     */
    private GoogleMap mMap;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;


    /**
     * The overlay created by addSuswaLayer. It is null if the overlay was never added or adding it
     * failed.
     */
    private TileOverlay suswaTileOverlay;
    /**
     * The boundary overlay created by addWMSLayer. It is null until that call succeeds.
     */
    private TileOverlay wmsTileOverlay;

    /**
     * The overlay created by addSuswaPLayer. It uses Web Mercator metre bounds instead of degrees.
     */
    private TileOverlay suswaPTileOverlay;
    /**
     * Builds a 256×256 tile provider that requests many point and line layers in one WMS 1.3.0
     * GetMap call with crs=EPSG:3857. It adds the overlay visible, but onMapReady hides it
     * straight after this returns.
     */
    private void addSuswaPLayer() {
        UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                double[] bbox = getBoundingBox(x, y, zoom);
                // Locale.US keeps the decimal separator a dot whatever the device language, so the
                // bbox values stay parseable. %f prints six decimals.
                String s = String.format(Locale.US, "%f,%f,%f,%f", bbox[0], bbox[1], bbox[2], bbox[3]);
                // The layer list is comma-separated and each colon is URL-encoded as %3A. The bbox
                // order is minX,minY,maxX,maxY in metres.
                String geoServerUrl = "https://geoserver.example/geoserver/suswa_csm/wms?" +
                        "service=WMS" +
                        "&version=1.3.0" +
                        "&request=GetMap" +
                        "&layers=suswa_csm%3Atbl_proj_info,suswa_csm%3Atbl_tap,suswa_csm%3Asuswa_tbl_valve,suswa_csm%3Asuswa_tbl_node,suswa_csm%3Asuswa_tbl_airvalve,suswa_csm%3Asuswa_tbl_break_pressure_tank,suswa_csm%3Atbl_reservoir,suswa_csm%3Atbl_pipe,suswa_csm%3Atbl_intake,suswa_csm%3Asuswa_tbl_pump,suswa_csm%3Atbl_collection_chamber,suswa_csm%3Asuswa_tbl_crossing,suswa_csm%3Asuswa_tbl_dist_chamber,suswa_csm%3Asuswa_tbl_interruption_chamber,suswa_csm%3Asuswa_tbl_washout" +
                        "&bbox=" + s +
                        "&width=256" +
                        "&height=256" +
                        "&crs=EPSG:3857" +
                        "&styles=" +
                        "&format=" + "image%2Fpng" +
                        "&transparent=true&TILED=true";
                try {
                    return new URL(geoServerUrl);
                } catch (MalformedURLException e) {
                    Log.e("TileProvider", "Malformed URL: " + geoServerUrl, e);
                    // When null is returned, no image is fetched for this tile, and the failure is
                    // only logged.
                    return null;
                }
            }

            private double[] getBoundingBox(int x, int y, int zoom) {
                return tileToBoundingBox(x, y, zoom);
            }

            private double[] tileToBoundingBox(int x, int y, int zoom) {
                // The edge length of one tile in metres at this zoom. At zoom 0 it is 256 ×
                // 156543.034 ≈ 40075016.69, which is twice originShift, so tile (0,0) spans
                // −originShift to +originShift on both axes.
                double tileSize = 256.0 * 156543.03392804097 / Math.pow(2.0, zoom);
                double originShift = 2.0037508342789244E7;

                // Tile x counts eastward from −originShift and tile y counts southward from
                // +originShift, so row y lies between originShift − (y+1)·size and originShift −
                // y·size.
                double minX = x * tileSize - originShift;
                double minY = originShift - (y + 1) * tileSize;
                double maxX = (x + 1) * tileSize - originShift;
                double maxY = originShift - y * tileSize;

                // Clamping values to the bounds of the projection
                minX = Math.max(-2.003750834E7, Math.min(minX, 2.003750834E7));
                // Y is capped at 2.003750835E7 at the top, while X and the lower Y limit use
                // 2.003750834E7.
                minY = Math.max(-2.003750834E7, Math.min(minY, 2.003750835E7));
                maxX = Math.max(-2.003750834E7, Math.min(maxX, 2.003750834E7));
                maxY = Math.max(-2.003750834E7, Math.min(maxY, 2.003750835E7));

                return new double[]{minX, minY, maxX, maxY};
            }
        };

        TileOverlayOptions options = new TileOverlayOptions().tileProvider(tileProvider);
        // A null return and a thrown exception are both only logged; in either case the field
        // stays null and the show and hide calls skip it.
        try {
            suswaPTileOverlay = mMap.addTileOverlay(options);
            if (suswaPTileOverlay != null) {
                suswaPTileOverlay.setVisible(true);
            } else {
                Log.e("ERROR", "Failed to add Suswa Tile Overlay.");
            }
        } catch (Exception e) {
            Log.e("ERROR", "Exception while adding Suswa Tile Overlay", e);
        }
    }


    /**
     * Builds a tile provider that requests one layer with WMS 1.1.0 in EPSG:4326, so the bbox is
     * in degrees in lon,lat order. The overlay is added hidden.
     */
    private void addSuswaLayer() {
        UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {

            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                double[] bbox = getBoundingBox(x, y, zoom);
                String s = String.format(Locale.US, "%f,%f,%f,%f", bbox[0], bbox[1], bbox[2], bbox[3]);
                String geoServerUrl = "https://geoserver.example/geoserver/suswa_csm/wms?" +
                        "service=WMS" +
                        "&version=1.1.0" +
                        "&request=GetMap" +
                        "&layers=suswa_csm%3Asuswa_construction_observation_detail" +
                        "&styles=" +
                        "&format=" + "image%2Fpng" +
                        "&transparent=true" +
                        "&bbox=" + s +
                        "&width=256" +
                        "&height=256" +
                        "&srs=EPSG%3A4326";
                try {
                    return new URL(geoServerUrl);
                } catch (MalformedURLException e) {
                    Log.e("TileProvider", "Malformed URL: " + geoServerUrl, e);
                    return null;
                }
            }

            private double[] getBoundingBox(int x, int y, int zoom) {
                // Tile row y is the north edge and row y+1 the south edge, because rows count
                // downward from the top of the map.
                double minLon = tile2lon(x, zoom);
                double maxLon = tile2lon(x + 1, zoom);
                double minLat = tile2lat(y + 1, zoom);
                double maxLat = tile2lat(y, zoom);
                return new double[]{minLon, minLat, maxLon, maxLat};
            }

            private double tile2lon(int x, int z) {
                // Maps column x to its west-edge longitude. For example, x=1 at z=1 gives 1/2 ×
                // 360 − 180 = 0°.
                return (x / Math.pow(2.0, z) * 360.0 - 180);
            }

            private double tile2lat(int y, int z) {
                // Inverse Web Mercator. For y=0, n=π gives about 85.05°. For y=2^z, n=−π gives
                // about −85.05°. For y=2^(z−1), it gives 0°.
                double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
                return Math.toDegrees(Math.atan(Math.sinh(n)));
            }
        };

        TileOverlayOptions options = new TileOverlayOptions().tileProvider(tileProvider);
        try {
            suswaTileOverlay = mMap.addTileOverlay(options);
            if (suswaTileOverlay != null) {
                suswaTileOverlay.setVisible(false);
            } else {
                Log.e("ERROR", "Failed to add Suswa Tile Overlay.");
            }
        } catch (Exception e) {
            Log.e("ERROR", "Exception adding Suswa Tile Overlay.", e);
        }
    }

    /**
     * Builds a provider for four province and district boundary layers from a separate workspace,
     * using the same degree bbox maths as addSuswaLayer. The overlay is added hidden.
     */
    private void addWMSLayer() {
        UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {

            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                double[] bbox = getBoundingBox(x, y, zoom);
                String s = String.format(Locale.US, "%f,%f,%f,%f", bbox[0], bbox[1], bbox[2], bbox[3]);
                String geoServerUrl = "https://geoserver.example/geoserver/ssrn/wms?" +
                        "service=WMS" +
                        "&version=1.1.0" +
                        "&request=GetMap" +
                        "&layers=ssrn%3Assrn_province_boundary_color,ssrn%3Assrn_province_line,ssrn%3Assrn_province_label,ssrn%3Assrn_district_boundary_color" +
                        "&styles=" +
                        "&format=" + "image%2Fpng" +
                        "&transparent=true" +
                        "&srs=EPSG%3A4326" +
                        "&bbox=" + s +
                        "&width=256" +
                        "&height=256";
                try {
                    return new URL(geoServerUrl);
                } catch (MalformedURLException e) {
                    // Unlike the other two providers, a bad URL here is only printed as a stack
                    // trace and is not logged with the URL.
                    e.printStackTrace();
                    return null;
                }
            }

            private double[] getBoundingBox(int x, int y, int zoom) {
                double minLon = tile2lon(x, zoom);
                double maxLon = tile2lon(x + 1, zoom);
                double minLat = tile2lat(y + 1, zoom);
                double maxLat = tile2lat(y, zoom);
                return new double[]{minLon, minLat, maxLon, maxLat};
            }

            private double tile2lon(int x, int z) {
                return (x / Math.pow(2.0, z) * 360.0 - 180);
            }

            private double tile2lat(int y, int z) {
                double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
                return Math.toDegrees(Math.atan(Math.sinh(n)));
            }
        };

        TileOverlayOptions options = new TileOverlayOptions().tileProvider(tileProvider);
        try {
            wmsTileOverlay = mMap.addTileOverlay(options);
            if (wmsTileOverlay != null) {
                wmsTileOverlay.setVisible(false);
            } else {
                Log.e("ERROR", "Failed to add WMS Tile Overlay.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Wires the drawer toggle and the menu listener first, then asks for the map. onMapReady is
     * called later, so mMap is still null when this method returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each item only shows its own overlay and never hides the others, so layers
                // chosen one after another stay on together. Before onMapReady has added the
                // overlays, the toast still appears but nothing becomes visible.
                switch (item.getItemId()) {
                    case R.id.baseMap:

                                showWmsLayerOf(GoogleMapActivity.this);
                            Toast.makeText(GoogleMapActivity.this, "Showing Base Map Layer", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.suswaMonitoring:

                                showSuswaLayerOf(GoogleMapActivity.this);
                                Toast.makeText(GoogleMapActivity.this, "Showing Suswa Monitoring", Toast.LENGTH_SHORT).show();

                        break;
                    case R.id.suswaProject:
                                showSuswaPLayerOf(GoogleMapActivity.this);
                            Toast.makeText(GoogleMapActivity.this, "Showing Suswa Project", Toast.LENGTH_SHORT).show();

                        break;
                }
                // The drawer closes after any item, including ones that match no case, and the
                // selection is always reported as handled.
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Registers this activity to receive onMapReady once the map fragment has a GoogleMap.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Lets the drawer toggle consume the home/up button so that it opens or closes the drawer.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The camera target is kept inside this box, and zoom is limited to levels 6–15.
        LatLngBounds nepalBounds = new LatLngBounds(
                new LatLng(26.347, 80.058),
                new LatLng(30.422, 88.201));
        LatLng nepalCenter = new LatLng(28.3949, 84.1240);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nepalCenter, 5f));
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setLatLngBoundsForCameraTarget(nepalBounds);
        mMap.setMinZoomPreference(6.0f);
        mMap.setMaxZoomPreference(15.0f);

        // If neither location permission is granted, this asks for it and returns before any
        // overlay is added; onRequestPermissionsResult runs this again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only fine location is requested. The request code 1 is what
            // onRequestPermissionsResult checks before calling onMapReady again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }

        // Reached only when fine or coarse location is already granted.
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);

        // Each add is followed by its hide, so all three overlays start hidden whatever visibility
        // the add method set. If this method runs again after a permission grant, three more
        // overlays are added, and the fields are replaced with them.
        addWMSLayer();
        hideWMSLayer();
        addSuswaLayer();
        hideSuswaLayer();
        addSuswaPLayer();
        hideSuswaPLayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and mMap must already be set. If permission is denied,
        // no overlays are created, and every show call does nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mMap != null) {
            onMapReady(mMap);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        Toast.makeText(this, "My Location Button Clicked", Toast.LENGTH_SHORT).show();
        // Returning false leaves the event unconsumed, so the map still moves the camera to the
        // user's location after the toast.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        Toast.makeText(this, "Current location:\n" + location, Toast.LENGTH_LONG).show();
    }

    /**
     * Each show and hide helper does nothing while its overlay field is null.
     */
    private void hideSuswaLayer() {
        if (suswaTileOverlay != null) {
            suswaTileOverlay.setVisible(false);
        }
    }
    private void hideSuswaPLayer() {
        if (suswaPTileOverlay != null) {
            suswaPTileOverlay.setVisible(false);
        }
    }

    private void hideWMSLayer() {
        if (wmsTileOverlay != null) {
            wmsTileOverlay.setVisible(false);
        }
    }

    private void showSuswaLayer() {
        if (suswaTileOverlay != null) {
            suswaTileOverlay.setVisible(true);
        }
    }
    private void showSuswaPLayer() {
        if (suswaPTileOverlay != null) {
            suswaPTileOverlay.setVisible(true);
        }
    }

    private void showWMSLayer() {
        if (wmsTileOverlay != null) {
            wmsTileOverlay.setVisible(true);
        }
    }

    /**
     * The static …Of helpers give the anonymous drawer listener access to the private show methods
     * of a given activity instance.
     */
    public static void showWmsLayerOf(GoogleMapActivity googleMapActivity) {
        googleMapActivity.showWMSLayer();
    }

    public static void showSuswaLayerOf(GoogleMapActivity googleMapActivity) {
        googleMapActivity.showSuswaLayer();
    }
    public static void showSuswaPLayerOf(GoogleMapActivity googleMapActivity) {
        googleMapActivity.showSuswaPLayer();
    }

    /**
     * Returns the drawer of the given activity; it is null if that activity's onCreate has not run
     * yet.
     */
    public static DrawerLayout getDrawerLayout(GoogleMapActivity googleMapActivity) {
        return googleMapActivity.drawerLayout;
    }
}
