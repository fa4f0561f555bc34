/*
 * This activity ties a map web view, a search field and a result list together. Each edit of the
 * search text refills the list with at most MAX_RESULTS places from LocationStorage. Tapping a row
 * marks that place on the map and empties the list. The map's state goes into the instance bundle,
 * so the page is loaded only on first creation and restored afterwards.
 */
package de.sellenor.berlinmap;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * shows the map, lists the places whose name holds the typed text and marks the tapped ones
 */
public class MainActivity extends Activity {

    /**
     * Caps the rows shown: an empty query matches every stored place (18 in the tests), but only
     * 10 are listed.
     */
    private static final int MAX_RESULTS = 10;

    private BerlinMapWebView map;
    private LocationStorage locationStorage;
    private ArrayAdapter<LocationStorage.Location> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        locationStorage = new LocationStorage(this);

        map = findViewById(R.id.map);
        map.getSettings().setJavaScriptEnabled(true);
        map.getSettings().setBuiltInZoomControls(true);
        // Centering waits for the page to finish loading, because scrolling before that has no
        // page to act on.
        map.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                map.scrollToCenter();
            }
        });
        // On recreation the bundle filled by onSaveInstanceState brings back the map, and its
        // markers, instead of a fresh load.
        if(savedInstanceState == null)
            map.loadUrl("file:///android_asset/map.html");
        else
            map.restoreState(savedInstanceState);

        results = new ArrayAdapter<LocationStorage.Location>(this, android.R.layout.simple_list_item_1);
        ListView resultList = findViewById(R.id.results);
        resultList.setAdapter(results);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationStorage.Location location = results.getItem(position);
                // Passes the stored relative coordinates unchanged; the map view turns them into a
                // marker.
                map.addLocationMarker(location.relativePosition.x, location.relativePosition.y, true);
                // Emptying the list hides the results after a pick; the search text itself is left
                // as it was.
                results.clear();
            }
        });

        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing first makes each edit replace the rows rather than add to them.
                results.clear();
                results.addAll(locationStorage.find(s.toString(), MAX_RESULTS));
            }
        });
    }

    /**
     * Takes a View so it can serve as a button's click handler, as the show_all button is used in
     * the tests.
     */
    public void showAll(View view)
    {
        map.scrollToCenterBetweenMarkers();
    }

    public void clear(View view)
    {
        // After the markers are dropped, the view goes back to the default center.
        map.clearLocationMarkers();
        map.scrollToCenter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        map.destroy();
        super.onDestroy();
    }
}
