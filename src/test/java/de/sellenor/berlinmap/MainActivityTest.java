/*
 * Runs MainActivity under Robolectric with a WebView shadow scaled to 2, and checks which URLs the
 * map loads and where it scrolls. Each test gets a freshly set up activity from the field
 * initializers. The mark helper types a name and taps the first result, which is the shared step
 * of the marker tests.
 */
package de.sellenor.berlinmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ScaledWebView.class)
public class MainActivityTest {

    /** Robolectric's WebView has no renderer and a scale of 0: this one is zoomed to 2. */
    @Implements(WebView.class)
    public static class ScaledWebView extends ShadowWebView {
        @Implementation
        protected float getScale() {
            // A scale of 2 doubles page coordinates in the scroll checks.
            return 2;
        }
    }

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * Not final, because keepsMarksWhenRecreated swaps in the view of the recreated activity.
     */
    private BerlinMapWebView map = controller.get().findViewById(R.id.map);
    private final EditText search = controller.get().findViewById(R.id.search);
    private final ListView results = controller.get().findViewById(R.id.results);

    private String lastUrl() {
        return shadowOf(map).getLastLoadedUrl();
    }

    private void assertScrolledTo(int x, int y) {
        // The expected scroll puts the target at the view's center: with a 400 by 300 view and
        // target (1248, 882), x is 2*1248-200=2296 and y is 2*882-150=1614.
        assertEquals(2 * x - map.getWidth() / 2, map.getScrollX());
        assertEquals(2 * y - map.getHeight() / 2, map.getScrollY());
    }

    private void mark(String name) {
        search.setText(name);
        // Clicks row 0 with a null view, so the typed name must yield at least one result.
        results.performItemClick(null, 0, 0);
    }

    @Test
    public void showsMap() {
        assertEquals("file:///android_asset/map.html", lastUrl());
        assertTrue(map.getSettings().getJavaScriptEnabled());
        assertTrue(map.getSettings().getBuiltInZoomControls());
        // Gives the view a size so the centering offset is not zero.
        map.setRight(400);
        map.setBottom(300);
        // The client is called directly because the shadow has no renderer to fire it.
        shadowOf(map).getWebViewClient().onPageFinished(map, lastUrl());
        assertScrolledTo(1248, 882);
    }

    @Test
    public void listsPlacesAsUserTypes() {
        search.setText("bahnhof");
        // Five places contain "bahnhof", and Hauptbahnhof comes first in stored order.
        assertEquals(5, results.getCount());
        assertEquals("Hauptbahnhof", results.getItemAtPosition(0).toString());
    }

    @Test
    public void marksTappedPlace() {
        mark("alexanderplatz");
        assertEquals("javascript:highlight(1208,819);", lastUrl());
        assertScrolledTo(1208, 819);
        assertEquals(0, results.getCount());
    }

    @Test
    public void showsAllMarks() {
        mark("alexanderplatz");
        mark("tempelhof");
        controller.get().findViewById(R.id.show_all).performClick();
        // The expected center lies between the Alexanderplatz and Tempelhof markers.
        assertScrolledTo(1193, 949);
    }

    @Test
    public void clearsMarks() {
        mark("alexanderplatz");
        controller.get().findViewById(R.id.clear).performClick();
        assertEquals("javascript:clear();", lastUrl());
        assertFalse(map.hasLocationMarkers());
        assertScrolledTo(1248, 882);
    }

    @Test
    public void keepsMarksWhenRecreated() {
        mark("alexanderplatz");
        controller.recreate();
        // The recreated activity has a new view, which is fetched again.
        map = controller.get().findViewById(R.id.map);
        // Advances the main looper 200 ms so delayed work from the recreated map runs before the
        // checks.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("javascript:highlight(1208,819);", lastUrl());
        assertTrue(map.hasLocationMarkers());
    }

    @Test
    public void destroysMap() {
        controller.destroy();
        // Checks the view created at setup, which the destroyed activity held.
        assertTrue(shadowOf(map).wasDestroyCalled());
    }
}
