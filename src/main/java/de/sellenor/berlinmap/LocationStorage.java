/*
 * Searches a JSON array of named places read from the app's assets. Matches come back as Location
 * objects that carry the array index as id, the name and a relative x,y position. The array is
 * held in a static field, so it is read on the first lookup and shared by every instance.
 */
package de.sellenor.berlinmap;

import android.content.Context;
import android.graphics.PointF;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationStorage {

    private static final String JSON_FILENAME = "locations.json";
    /**
     * Stays null if reading or parsing fails, so the next lookup tries to load again.
     */
    private static JSONArray locations = null;
    private Context ctx;

    public LocationStorage(Context ctx)
    {
        this.ctx = ctx;
    }

    private void loadLocationsFromFile()
    {
        try (InputStream is = ctx.getAssets().open(JSON_FILENAME)) {
            byte[] bytes = new byte[1000];
            ByteArrayOutputStream content = new ByteArrayOutputStream();

            int numRead;
            // Copies the asset in 1000-byte chunks until read returns -1; the bytes are then
            // decoded with the platform default charset.
            while ((numRead = is.read(bytes)) >= 0) {
                content.write(bytes, 0, numRead);
            }

            locations = new JSONArray(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Location> find(String query, int maxResults)
    {
        if(locations == null)
        {
            loadLocationsFromFile();
        }
        String queryLowerCase = query.toLowerCase();
        ArrayList<Location> matches = new ArrayList<Location>();
        try {
           int size = locations.length();
           // Matches are case-insensitive substrings of the name, in array order, and the scan
           // stops once maxResults are found; a maxResults of 0 or less gives an empty list.
           for(int i = 0; matches.size() < maxResults && i < size; i++) {
               JSONObject l = locations.getJSONObject(i);
               if(l.getString("name").toLowerCase().contains(queryLowerCase)) {
                  matches.add(new Location(i, l));
               }
           }
        } catch (Exception e) {
            // Also reached when locations is still null after a failed load, so the result is then
            // an empty list.
            e.printStackTrace();
        }

        return matches;
    }

    public Location find(int id)
    {
        if(locations == null)
        {
            loadLocationsFromFile();
        }
        // Null is returned for a negative or out-of-range id, when loading failed, or when the
        // entry lacks a valid name, x or y.
        if(locations != null && id>=0 && id < locations.length())
        {
            try
            {
                return new Location(id, locations.getJSONObject(id));
            }
            catch (Exception e)
            {

            }
        }
        return null;
    }

    public static class Location implements Serializable {
        public int id;
        public String name;
        public PointF relativePosition;

        public Location(int id, String name, PointF relativePosition)
        {
            this.id = id;
            this.name = name;
            this.relativePosition = relativePosition;
        }

        public Location(int id, JSONObject json) throws JSONException {
            this.id = id;
            this.name = json.getString("name");
            this.relativePosition = new PointF((float)json.getDouble("x"),(float)json.getDouble("y"));
        }

        public String toString() {
            return name;
        }
    }
}
