/*
 * Unit-tests the small helper classes that wrap third-party calls: a drawer command, text joining,
 * absolute difference, cipher-suite ordering, H.264 CAVLC readers, DNS lookup, parcel wrappers,
 * coordinate reference system functions and a Retrofit callback runner. Each test builds its
 * inputs directly and checks the helper's return value or side effect. Only the drawer test
 * creates an activity, which hosts the DrawerLayout.
 */
package np.com.softwel.suswa_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.drawer.DrawerCommand;
import app.text.TextJoiner;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.googlecode.mp4parser.h264.read.CAVLCReader;

import crs.cache.CrsCacheFunction;
import crs.cache.CrsLookupFunction;

import geo.math.DistanceMath;

import h264.syntax.CavlcFlagReader;
import h264.syntax.CavlcUnsignedReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.okhttp.CipherSuiteComparator;
import net.okhttp.SystemDns;

import okhttp3.EventListener;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import parcel.wrapper.WrapperParcels;

import retrofit.callback.CallbackRunnable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/** The small classes over library calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void drawerCommand_dismissesAnOpenDrawerAndHandsOnItsListener() {
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class).setup().get();
        DrawerLayout drawer = new DrawerLayout(screen);
        View panel = new View(screen);
        drawer.addView(new View(screen));
        // The child added with START gravity becomes the drawer panel, and the first child is the
        // content.
        drawer.addView(panel, new DrawerLayout.LayoutParams(200, -1, Gravity.START));
        screen.setContentView(drawer);
        DrawerCommand command = new DrawerCommand(drawer);
        // perform returns false while the drawer is closed and while it is locked open, and true
        // only once the open drawer is unlocked, so both its state and its lock mode decide the
        // result.
        assertFalse(command.perform(panel, null));
        drawer.openDrawer(panel, false);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, panel);
        assertFalse(command.perform(panel, null));
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, panel);
        assertTrue(command.perform(panel, null));

        EventListener listener = new EventListener() {
        };
        // When built from a listener, create returns that same listener whatever argument it gets,
        // here null.
        assertSame(listener, new DrawerCommand(listener).create(null));
    }

    @Test
    public void textDistanceAndCipherOrder() {
        // A null piece is written as "null", and any other object by its toString, as the fragment
        // check shows.
        assertEquals("a null b", TextJoiner.join("a ", null, " b"));
        Fragment fragment = new Fragment();
        assertEquals("<" + fragment + ">", TextJoiner.join("<", fragment, ">"));
        // absDifference gives the distance between two numbers regardless of order or sign: |-3 -
        // 1| = 4 and |1 - 3.5| = 2.5.
        assertEquals(4.0, DistanceMath.absDifference(-3, 1), 0);
        assertEquals(2.5, DistanceMath.absDifference(1, 3.5), 0);

        List<String> suites = new ArrayList<>(List.of("TLS_RSA_WITH_AES_256", "SSL_RSA_WITH_AES_128", "TLS_RSA_WITH", "SSL_DH_X"));
        // CIPHER_SUITE_ORDER compares the names after their TLS_ or SSL_ prefix. DH_X therefore
        // sorts before RSA_WITH, RSA_WITH sorts before its longer forms, and a TLS_ name and an
        // SSL_ name with the same remainder compare equal.
        Collections.sort(suites, CipherSuiteComparator.CIPHER_SUITE_ORDER);
        assertEquals("[SSL_DH_X, TLS_RSA_WITH, SSL_RSA_WITH_AES_128, TLS_RSA_WITH_AES_256]", suites.toString());
        assertEquals(0, CipherSuiteComparator.CIPHER_SUITE_ORDER.compare("TLS_X", "SSL_X"));
        // NATURAL_ORDER compares the whole name, prefix included, so TLS_A sorts after SSL_B.
        assertTrue(CipherSuiteComparator.NATURAL_ORDER.compare("TLS_A", "SSL_B") > 0);
    }

    @Test
    public void cavlcReaders_readFlagsAndExpGolombCodes() throws IOException {
        // 1 | 010 | 011 | 00100 | 0: true, 1, 2, 3, false.
        CAVLCReader reader = new CAVLCReader(new ByteArrayInputStream(new byte[]{(byte) 0xA6, 0x40, 0, 0}));
        // Every call reads from the same reader, continuing where the previous one stopped, so
        // reordering these lines changes the value each call sees.
        assertTrue(CavlcFlagReader.readFlag("flag_", 0, "", reader));
        assertEquals(1, CavlcUnsignedReader.readUnsigned("x[", 0, "]", reader));
        assertEquals(2, CavlcUnsignedReader.readUnsigned("x[", 1, "]", reader));
        assertEquals(3, CavlcUnsignedReader.readUnsigned("x[", 2, "]", reader));
        assertFalse(CavlcFlagReader.readFlag("flag_", 1, "", reader));
    }

    @Test
    public void systemDnsAndWrapperParcels() throws Exception {
        // In this test runtime the looked-up name resolves to the loopback address. resolve with
        // null must fail with UnknownHostException in particular, not some other exception type.
        assertEquals(List.of(InetAddress.getByName("127.0.0.1")), SystemDns.lookup("service.example"));
        try {
            SystemDns.resolve(null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof UnknownHostException);
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(ObjectWrapper.wrap("site").asBinder());
        // The parcel must be rewound to position 0 before reading. readWrapper then rebuilds a
        // wrapper from the strong binder, so unwrap returns the original object.
        parcel.setDataPosition(0);
        assertEquals("site", ObjectWrapper.unwrap(WrapperParcels.readWrapper(parcel)));
    }

    @Test
    public void crsFunctions_buildAndLookUpReferenceSystems() {
        String wgs84 = "+proj=longlat +datum=WGS84 +no_defs";
        // CrsCacheFunction builds a CRS from proj4 parameters, given either as one string or as an
        // array, and names it with its first argument. The key passed to apply does not show in
        // the result.
        CoordinateReferenceSystem fromText = (CoordinateReferenceSystem) new CrsCacheFunction("site", wgs84).apply("key");
        assertEquals("site", fromText.getName());
        assertEquals("longlat", fromText.getProjection().getName());
        CoordinateReferenceSystem fromArray = (CoordinateReferenceSystem) new CrsCacheFunction("utm", new String[]{"+proj=utm", "+zone=45", "+datum=WGS84"}).apply("key");
        assertEquals("utm", fromArray.getName());
        // Built with 0, CrsLookupFunction returns the CRS found by that name. Built with 1, or
        // from a parameter array, it returns as a string the EPSG code that matches the
        // parameters.
        CoordinateReferenceSystem named = (CoordinateReferenceSystem) new CrsLookupFunction("EPSG:4326", 0).apply("key");
        assertEquals("EPSG:4326", named.getName());
        assertEquals("4326", new CrsLookupFunction(wgs84, 1).apply("key"));
        assertEquals("4326", new CrsLookupFunction(wgs84.split(" ")).apply("key"));
    }

    interface Service {
        @GET("Province")
        Call<ResponseBody> province();
    }

    @Test
    public void callbackRunnable_deliversTheOutcomeUnlessCanceled() {
        // The call exists only to be handed to CallbackRunnable and later canceled; each outcome
        // is passed to the runnable directly.
        Call<ResponseBody> call = new Retrofit.Builder().baseUrl("https://service.example/api/Service/").build()
                .create(Service.class).province();
        List<Object> delivered = new ArrayList<>();
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                delivered.add(response);
            }

            public void onFailure(Call<ResponseBody> c, Throwable t) {
                delivered.add(t.getMessage());
            }
        };
        Response<String> response = Response.success("ok");
        // A response goes to onResponse, and an exception goes to onFailure with its message. Once
        // the call is canceled, even a successful response is delivered as a failure whose message
        // is "Canceled".
        new CallbackRunnable(call, callback, response).run();
        new CallbackRunnable(call, callback, new IOException("offline")).run();
        call.cancel();
        new CallbackRunnable(call, callback, response).run();
        assertEquals(List.of(response, "offline", "Canceled"), delivered);
    }
}
