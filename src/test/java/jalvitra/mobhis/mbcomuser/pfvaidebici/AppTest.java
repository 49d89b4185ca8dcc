/*
 * Robolectric tests that run the whole app against a local HTTP station service, started before
 * each test and stopped after it. startLoggedIn expects MainActivity to launch LoginActivity, logs
 * in as a fixed user and waits until both fragments have loaded. login fills in and submits the
 * form, waits for it to finish or show a message, then feeds a result back to MainActivity.
 * waitFor alternates sleeping with draining the main looper, so background loads and posted UI
 * work can finish. The nested Start class runs the same flow once and prints what the list and the
 * map show.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import mobhis.parsers.JSONParser;
import mobhis.parsers.JSONParser.JSONField;
import mobhis.parsers.ParseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stationservice.StationService;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    /**
     * A fresh server for each test, so tokens issued in earlier tests are unknown to it.
     */
    private HttpServer mService;

    @Before
    public void startService() throws Exception
    {
        mService = StationService.start();
    }

    @After
    public void stopService()
    {
        // A delay of 0 stops the server at once, freeing the port for the next test's server.
        mService.stop(0);
    }

    private String token()
    {
        // Reads the same private preferences LoginActivity writes; null means logged out.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, 0).getString("Token", null);
    }

    private MainActivity startLoggedIn()
    {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With no token stored, the first activity MainActivity starts must be LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        login(main, "ana", "pedal123");
        // Both loads run asynchronously after the result, so this waits for five rows and for the
        // map's camera to move.
        waitFor(() -> list(main).getCount() == 5 && map(main).getCameraUpdate() != null);
        return main;
    }

    @Test
    public void loginStoresTokenAndRefusalRemovesIt()
    {
        MainActivity main = startLoggedIn();
        assertNotNull(token());
        assertEquals(5, map(main).getMarkers().size());

        // Item 0 is the only menu item; a wrong password must clear the token, and the notified
        // fragments must empty both the list and the map.
        shadowOf(main).clickMenuItem(0);
        View login = login(main, "ana", "wrong").getWindow().getDecorView();
        assertEquals("Login refused", text(login, R.id.message));
        assertNull(token());
        assertEquals(0, list(main).getCount());
        assertEquals(0, map(main).getMarkers().size());
    }

    @Test
    public void loaderLoadsWithIssuedTokenOnly()
    {
        MainActivity main = startLoggedIn();
        // The loader must return null for a token the service never issued and, with no location
        // known yet, leave distances at -1.
        assertNull(new StationsLoader(main, "unknown").loadInBackground());
        assertEquals(-1, new StationsLoader(main, token()).loadInBackground().get(0).getDistance(), 0);

        // Only a last known fix is set, with no update sent; the second station must then lie 1261
        // m from it, give or take 1 m.
        setLocation(-24.937959, -53.457408, false);
        StationList stations = new StationsLoader(main, token()).loadInBackground();
        Station first = stations.get(0);
        assertEquals("Estação 1 10/15 -24.937959", first.getName() + " " + first.getAvailableBikes() + "/" + first.getTotalBikes() + " " + first.getLatitude());
        assertEquals(1261, stations.get(1).getDistance(), 1);
    }

    @Test
    public void parserFollowsItsRules() throws Exception
    {
        // A field that Station lacks must fail in the constructor, before any parsing.
        assertThrows(ParseException.class, () -> new JSONParser<Station>(Station.class, new JSONField("mColour", "colour")));

        JSONParser<Station> parser = new JSONParser<Station>(Station.class, new JSONField("mName", "name"), new JSONField("mTotalBikes", "total"));
        StationList list = new StationList();
        // Non-strict mode: the missing "total" leaves mTotalBikes at 0, which gives "A0".
        parser.parseList(new ByteArrayInputStream("[{\"name\": \"A\"}]".getBytes()), false, list);
        assertEquals("A0", list.get(0).getName() + list.get(0).getTotalBikes());
        // Strict mode: the first missing key throws.
        assertThrows(ParseException.class, () -> parser.parseList(new ByteArrayInputStream("[{}]".getBytes()), true, list));
    }

    @Test
    public void listShowsNearestFirstAndFollowsLocation()
    {
        // Estação 2 is 0.3 m nearer than Estação 1.
        setLocation(-24.9428, -53.4607, false);
        MainActivity main = startLoggedIn();
        // The row reads name, a bar, the counts, three spaces and the distance; Estação 4 is last
        // of the five at 2.2 km.
        assertEquals("Estação 2 | 8/10 bikes   0.6 km", row(main, 0));
        assertEquals("Estação 4 | 4/12 bikes   2.2 km", row(main, 4));

        // A live update must recompute the shown distances, so Estação 2 now reads 1.3 km, the
        // 1261 m of the loader test rounded.
        setLocation(-24.937959, -53.457408, true);
        assertEquals("Estação 2 | 8/10 bikes   1.3 km", row(main, 0));
    }

    @Test
    public void tapOpensStationDetail()
    {
        MainActivity main = startLoggedIn();
        // Clicking the second row, Estação 2, must start the detail screen, which is built from
        // the started intent.
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(1);
        View detail = Robolectric.buildActivity(StationDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        assertEquals("Estação 2", text(detail, R.id.name));
        assertEquals("8/10 bikes", text(detail, R.id.bikes));
    }

    @Test
    public void mapMarksStationsAndFitsCamera()
    {
        MainActivity main = startLoggedIn();
        GoogleMap map = map(main);
        // The fifth marker added must carry the fifth station's title.
        assertEquals("Estação 5", map.getMarkers().get(4).getOptions().getTitle());
        CameraUpdate update = map.getCameraUpdate();
        // The camera update must be a bounds update, checked through its southwest latitude and
        // its northeast longitude.
        assertEquals("-24.957259 -53.457408", update.bounds.southwest.latitude + " " + update.bounds.northeast.longitude);

        // A login notice must reload and send a new camera update while keeping five markers, so
        // old markers are cleared, not doubled.
        mapFragment(main).onLogin();
        waitFor(() -> map.getCameraUpdate() != update && map.getMarkers().size() == 5);

        StationList one = new StationList();
        one.add(new Station("A", 1, 1));
        // With a single station, the camera must get a point-and-zoom update at zoom 15 instead of
        // bounds.
        mapFragment(main).onLoadFinished(null, one);
        assertEquals(1, map.getMarkers().size());
        assertEquals(15, map.getCameraUpdate().zoom, 0);
    }

    @Test
    public void positionMarkerFollowsLocationAndProvider()
    {
        setLocation(-24.94, -53.46, false);
        // Built through a controller so the test can destroy it at the end; no login is done here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Marker marker = map(main).getMarkers().get(0);
        // The first marker is the user's position, drawn with the bike icon, and a simulated fix
        // must move it.
        assertEquals(R.drawable.bike_icon, marker.getOptions().getIcon().resourceId);
        assertEquals(-24.94, marker.getOptions().getPosition().latitude, 0);
        setLocation(-24.96, -53.47, true);
        assertEquals(-24.96, marker.getOptions().getPosition().latitude, 0);

        // Statuses 0 and 2 are LocationProvider's OUT_OF_SERVICE and AVAILABLE, and the marker
        // must hide and then reappear.
        mapFragment(main).onStatusChanged("gps", 0, null);
        assertFalse(marker.isVisible());
        mapFragment(main).onStatusChanged("gps", 2, null);
        assertTrue(marker.isVisible());

        LocationManager manager = main.getSystemService(LocationManager.class);
        // Turning gps off and on again must also hide and show the marker; waitFor gives the
        // provider changes time to arrive.
        shadowOf(manager).setProviderEnabled("gps", false);
        waitFor(() -> !marker.isVisible());
        shadowOf(manager).setProviderEnabled("gps", true);
        waitFor(marker::isVisible);

        controller.destroy();
        // Destroying the activity must remove every location listener it registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    static void setLocation(double latitude, double longitude, boolean update)
    {
        // Stamped with the current time, so getCurrentLocation prefers it to any older fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // true sends the fix to registered listeners; false only sets the last known fix that
        // later reads see.
        if(update)
            shadowOf(manager).simulateLocation(location);
        else
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Runs posted main-thread work so the change has taken effect before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Sends the LoginActivity that main started, then hands its result back to main.
    static LoginActivity login(MainActivity main, String name, String password)
    {
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Done once the activity finishes after a token, or shows the refusal text.
        waitFor(() -> login.isFinishing() || text(login.getWindow().getDecorView(), R.id.message).length() > 0);
        // RESULT_OK is passed even after a refusal, since MainActivity notifies its fragments
        // whatever the code.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        return login;
    }

    // Runs the main looper until the condition holds, else fails.
    static void waitFor(BooleanSupplier condition)
    {
        // At most 200 rounds of 50 ms, about 10 s, before the final assert.
        for(int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            LockSupport.parkNanos(50000000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String row(MainActivity main, int position)
    {
        // Builds a fresh row, with no recycled view, to read its two text lines.
        View row = list(main).getView(position, null, null);
        return text(row, android.R.id.text1) + " | " + text(row, android.R.id.text2);
    }

    static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ListAdapter list(Activity main)
    {
        return ((ListView) main.findViewById(android.R.id.list)).getAdapter();
    }

    static StationsMapFragment mapFragment(MainActivity main)
    {
        return (StationsMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.stations_map);
    }

    static GoogleMap map(MainActivity main)
    {
        // The GoogleMap comes from the SupportMapFragment inside the map fragment's child fragment
        // manager.
        return ((SupportMapFragment) mapFragment(main).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    // README's start, logged in with -Dname and -Dpassword.
    @RunWith(RobolectricTestRunner.class)
    public static class Start
    {
        @Test
        public void start() throws Exception
        {
            StationService.start();
            setLocation(-24.945, -53.46, false);
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // Falls back to the test user when the system properties are absent.
            LoginActivity login = login(main, System.getProperty("name", "ana"), System.getProperty("password", "pedal123"));
            System.out.println("Login: " + (login.isFinishing() ? "accepted" : text(login.getWindow().getDecorView(), R.id.message)));
            if(login.isFinishing())
                waitFor(() -> list(main).getCount() > 0);

            for(int i = 0; i < list(main).getCount(); i++)
                System.out.println("Row: " + row(main, i));
            // A marker with an icon is printed as the user's position, and station markers by
            // their titles.
            for(Marker marker : map(main).getMarkers())
                System.out.println("Marker: " + (marker.getOptions().getIcon() != null ? "your position" : marker.getOptions().getTitle()));
        }
    }
}
