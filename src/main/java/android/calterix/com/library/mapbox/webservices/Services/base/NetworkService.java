/*
 * Fetches a location's data revision over HTTP and passes it through a LocAwareCache before
 * returning it. getRevision builds the URL from REV_BASE and the api key, and restCallUnthreaded
 * reads the body. The body is converted to an int and passed through the cache in string form, and
 * the cache's answer is parsed back. The result is kept in static fields that are shared by all
 * instances and tied to the last api key.
 */
package android.calterix.com.library.mapbox.webservices.Services.base;

import android.content.Context;
import android.calterix.com.library.mapbox.webservices.cache.LocAwareCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class NetworkService {

    private final String REVISION_CACHE = "REVISION_CACHE";
    private final String REV_BASE = "https://tiles.example/api/geojson/revision/";
    /**
     * Static, so it is fetched once per process and location and shared by all instances. A call
     * for another apiKey fetches that location's revision.
     */
    private static Integer revision;
    private static String revisionApiKey;
    private String apiKey;
    private LocAwareCache cache;

    public NetworkService(Context context){
        cache = new LocAwareCache(context);
    }
    public Integer getRevision(String apiKey) throws ConnectionException{
        this.apiKey = apiKey;
        // Fetches again when nothing is stored or the key has changed; a null result is stored as
        // is, so it triggers a new fetch on the next call.
        if(revision == null || !Objects.equals(apiKey, revisionApiKey)){
            revision = checkCache(REVISION_CACHE, getIntRevision(restCallUnthreaded(REV_BASE + apiKey)));
            revisionApiKey = apiKey;
        }
        return revision;
    }
    /**
     * A null or empty body, as from a failed request, counts as revision 0. Any other non-numeric
     * body makes parseInt throw NumberFormatException out of getRevision.
     */
    private int getIntRevision(String rev){
        if(rev == null || rev.isEmpty()){
            return 0;
        }else{
            return Integer.parseInt(rev);
        }
    }
    /**
     * Round-trips the int through the string cache. Returns null when the cache yields null or a
     * non-numeric string, since Integer.parseInt(null) also throws NumberFormatException.
     */
    Integer checkCache(String request, int response){
        String value = checkCache(request, String.valueOf(response));
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e){
            return null;
        }
    }
    /**
     * Returns whatever useCache yields for this key and fresh value, or null when there is no
     * cache.
     */
    String checkCache(String request, String response){
        if(cache != null){
            return cache.useCache(request, response);
        }
        return null;
    }
    /**
     * Blocking call; Android forbids it on the main thread. Returns null on URL or I/O errors, and
     * on a non-200 status. Lines are joined without separators.
     */
    public String restCallUnthreaded(String sURL)  {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try
        {
            URL url = new URL(sURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            // The status is checked before the body is read, so error bodies are never consumed.
            if (conn.getResponseCode() != 200) {
                System.err.println("Failed : HTTP error code : "
                        + conn.getResponseCode());
                return null;
            }

            br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
            String line;
            String ret = "";
            while ((line = br.readLine()) != null) {
                ret += line;
            }
            //Disconnection of the connection
            conn.disconnect();
            return ret;
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            // Runs on every path, including the early non-200 return, so the reader is closed and
            // the connection released even on failure.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    public LocAwareCache getCache(){
        return cache;
    }

}
