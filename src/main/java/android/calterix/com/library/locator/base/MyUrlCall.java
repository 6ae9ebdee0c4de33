/*
 * Opens an HTTP connection to the URL, reads at most one chunk of up to 2000 bytes of the response
 * and discards it, then returns an empty string; every exception is printed and not rethrown.
 */
package android.calterix.com.library.locator.base;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyUrlCall {
    private void readStream(InputStream in) {
        try {
            in.read(new byte[2000]);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String doCall(String url) {

        try {
            URL urlToRequest = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlToRequest.openConnection();

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            try {
                readStream(in);
            } finally {
                // Closed in finally so the stream is released even when the read throws.
                in.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }


        return "";
    }
}
