/*
 * Sets up every UI test: before each one it empties the default Realm, nulls ApiAdapter's static
 * instance field through reflection, and starts a MockWebServer on port 8090 whose dispatcher
 * records each request and replies from the answers map. Tests then use locate to fake a GPS fix,
 * launch to open MainActivity and wait for the synced seed, and show, rowText and request to drive
 * and inspect screens. waitFor is the shared pump, alternating simulated main-looper time with
 * real sleeps so server threads and the UI thread both progress.
 */
package com.welvalia.tapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.welvalia.tapper.entities.LeftoverProduct;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.services.ApiAdapter;
import com.welvalia.tapper.ui.Cte;
import com.welvalia.tapper.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Shared set-up: a fake back end on the app's configured port answering "METHOD path" from
 * answers, an empty Realm, and the app launched as a signed-in user. Seed: Fruta Tres (Frutería,
 * product 11, no default weight), Bar Dos (Restaurante, no products) and Horno Uno (Panadería,
 * product 10, 3 left at 2.5, 0.5 kg).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String EMAIL = "ana@example.com";
    /**
     * All stores share longitude -0.376, so from a fix on that longitude distances follow from
     * latitude alone; the array lists ids 3, 2, 1.
     */
    protected static final String STORES = "[" + store(3, "Fruta Tres", "Frutería", 39.49) + ","
            + store(2, "Bar Dos", "Restaurante", 39.466) + "," + store(1, "Horno Uno", "Panadería", 39.47) + "]";
    /**
     * Product 11 passes the bare token null for both weight and description.
     */
    protected static final String NEARBY = "[" + product(10, 3, "0.5", "\"Pan recién hecho\"", "Pan", store(1, "Horno Uno", "Panadería", 39.47))
            + "," + product(11, 2, "null", "null", "Naranjas", store(3, "Fruta Tres", "Frutería", 39.49)) + "]";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Realm realm = Realm.getDefaultInstance();
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    protected ActivityController<MainActivity> controller;

    /**
     * Names and types are spliced in without escaping, so they must not contain quotes; the type
     * id is 100 plus the store id, e.g. 102 for store 2.
     */
    protected static String store(int id, String name, String type, double latitude) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"latitude\":" + latitude + ",\"longitude\":-0.376,"
                + "\"description\":\"Tienda " + id + "\",\"phone\":\"96300000" + id + "\",\"web\":\"w\",\"logo\":\"/l.png\","
                + "\"thumbnail\":\"/t.png\",\"type\":[{\"id\":" + (100 + id) + ",\"name\":\"" + type + "\","
                + "\"category\":{\"id\":1,\"name\":\"Alimentación\"}}]}";
    }

    /**
     * weight and description go in verbatim as JSON tokens, so callers pass a quoted string or
     * null; the nested category id is the product id plus 10, e.g. 20 for product 10.
     */
    private static String product(int id, int quantity, String weight, String description, String name, String store) {
        return "{\"id\":" + id + ",\"quantity\":" + quantity + ",\"price\":2.5,\"created_at\":\"2026-12-17T10:00:00.000Z\","
                + "\"product\":{\"type\":\"Bolsa\",\"description\":" + description + ",\"image\":\"/p.png\","
                + "\"default_weight\":" + weight + ",\"product\":{\"name\":\"" + name + "\",\"category\":{\"id\":" + (id + 10)
                + ",\"name\":\"Cat " + name + "\",\"category\":{\"id\":5,\"name\":\"Comida\"}}},\"store\":" + store + "}}";
    }

    protected static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    protected static JsonArray array(String json) {
        // Throws IllegalStateException from Gson when the text is not an array.
        return new JsonParser().parse(json).getAsJsonArray();
    }

    @Before
    public void startBackEnd() throws Exception {
        realm.deleteAll();
        // The field is looked up by the name instance; if ApiAdapter has no such field this throws
        // NoSuchFieldException and every test fails in set-up.
        Field instance = ApiAdapter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // Tests may overwrite or add entries before the app sends the request, since the
        // dispatcher reads the map at request time.
        answers.put("GET /api/stores", json(200, STORES));
        answers.put("GET /api/nearby-tapper", json(200, NEARBY));
        answers.put("POST /api/user", json(200, "{}"));
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Keys join method and path with one space, the path including any query, e.g. GET
                // /api/stores.
                MockResponse answer = answers.get(request.getMethod() + " " + request.getPath());
                // Cloning lets one stored entry answer repeated requests; unmatched pairs get 404
                // with an empty object.
                return answer == null ? json(404, "{}") : answer.clone();
            }
        });
        // If port 8090 is taken, start throws and the test errors before its body runs.
        server.start(8090);
    }

    @After
    public void stopBackEnd() throws Exception {
        server.shutdown();
    }

    /** The request the app sent as "METHOD path", or null. */
    protected RecordedRequest request(String methodAndPath) {
        // Arrival order, so the first matching request wins.
        for (RecordedRequest request : requests) {
            if ((request.getMethod() + " " + request.getPath()).equals(methodAndPath)) {
                return request;
            }
        }
        return null;
    }

    /** Runs the main looper, letting the back end answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 50 ms simulated time and a 25 ms real sleep, so the real wait
        // stays near 5 seconds plus work done.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                // Drains tasks still due so UI updates posted with the awaited change are applied
                // before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", false);
    }

    /** Grants location, turns GPS on and puts the device at this GPS fix. */
    protected void locate(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current wall-clock time rather than left at 0.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** Launches the app signed in and waits until both syncs have been stored. */
    protected MainActivity launch() {
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(Cte.NAME, "Ana").putExtra(Cte.EMAIL, EMAIL).putExtra(Cte.PHOTO_URL, (String) null);
        // The controller is kept so tests can later pause, stop and destroy the activity; setup
        // runs it through create, start, resume and visible first.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Counts of 3 stores and 2 products match the seed exactly; if either sync or the stores
        // request never happens, waitFor fails the test.
        waitFor(() -> realm.where(Store.class).findAll().size() == 3
                && realm.where(LeftoverProduct.class).findAll().size() == 2
                && request("GET /api/stores") != null);
        return activity;
    }

    /** A tap on the bottom navigation item. */
    protected static void show(MainActivity activity, int itemId) {
        activity.findViewById(itemId).performClick();
        // Drains pending main-thread work so the fragment switch is done before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with this id in row position of a list. */
    protected static String rowText(ListView list, int position, int id) {
        // A fresh row with no convert view, so the text comes from the adapter's data; a
        // non-TextView id throws ClassCastException.
        View row = list.getAdapter().getView(position, null, list);
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
