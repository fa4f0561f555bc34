/*
 * Checks LocationStorage against the places bundled with the app, read through Robolectric's
 * application context. Name search ignores case, keeps stored order and stops at the limit. Id
 * lookup returns null outside the stored range.
 */
package de.sellenor.berlinmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationStorageTest {

    private final LocationStorage storage = new LocationStorage(RuntimeEnvironment.getApplication());

    @Test
    public void searchesByName() {
        assertEquals("[Alexanderplatz, Potsdamer Platz, Pariser Platz, Breitscheidplatz]",
                storage.find("PLATZ", 10).toString());
        assertEquals("[Alexanderplatz, Potsdamer Platz]", storage.find("platz", 2).toString());
        // An empty query matches all 18 places, and a limit of 0 returns none.
        assertEquals(18, storage.find("", 99).size());
        assertEquals(0, storage.find("", 0).size());
    }

    @Test
    public void looksUpById() {
        LocationStorage.Location location = storage.find(17);
        assertEquals("Rathaus Sch\u00f6neberg", location.name);
        assertEquals(0.421f, location.relativePosition.x, 0);
        assertEquals(0.553f, location.relativePosition.y, 0);
        // Valid ids run from 0 to 17, so 18 and -1 both miss.
        assertNull(storage.find(18));
        assertNull(storage.find(-1));
    }
}
