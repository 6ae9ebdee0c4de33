/*
 * Wraps a command and its parameters in a SOAP 1.2 envelope whose command element carries the
 * configured namespace, posts it over HTTP to serviceURL, and returns the response text. One
 * variant stores each response in a file keyed by revision and request hash, and serves later
 * identical requests from that file. The other two always go to the network: one builds parameter
 * elements from a sorted map, and one retries once after running out of memory. Every variant
 * returns an empty string when an exception ends the call, so callers cannot tell a failure from
 * an empty reply.
 */
package com.calterix.webservices;

import android.content.Context;
import android.util.Log;

import com.calterix.geoitems.DirTools;
import com.calterix.geoitems.HashTools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

public class BaseWebService {

    /**
     * Read when each call opens its connection, so renameServiceUrl affects only calls made after
     * it.
     */
    protected String serviceURL;
    private final String serviceNamespace;

    public BaseWebService(String serviceURL, String namespace) {
        this.serviceURL = serviceURL;
        this.serviceNamespace = namespace;
    }

    public void renameServiceUrl(String serviceUrl) {
        this.serviceURL = serviceUrl;
    }

    // responses are cached per revision in a file named after the hash of the request
    protected String call(Context context, String command, String parameter, long revision) {
        // parameter is inserted verbatim, so it must already be well-formed XML with special
        // characters escaped.
        String request = "";
        request += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        request += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
        request += "<soap12:Body>";
        request += "<" + command + " xmlns=\"" + serviceNamespace + "\">";
        request += parameter;
        request += "</" + command + ">";
        request += "</soap12:Body>";
        request += "</soap12:Envelope>";

        try {
            // The revision selects the directory, so a new revision never hits responses cached
            // under an older one, while identical request text yields the same hash and file name.
            String dirPath = DirTools.getRevisionDir(context, revision);
            String hash = "" + HashTools.GetHash(request);
            String filepath = dirPath + "/" + hash;
            File file = new File(filepath);
            // The network is used only when no cached file exists yet.
            if (!file.exists()) {
                URL url = new URL(serviceURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000); // 10 sec timout

                int timeout = connection.getConnectTimeout();


                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);

                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // Content-Length counts UTF-8 bytes, not characters: a request of 100 characters
                // that include one two-byte character declares 101.
                connection.setRequestProperty("Content-Length", Integer.toString(request.getBytes("UTF-8").length));

                connection.connect();

                // The request is written and flushed before the response stream is opened.
                OutputStreamWriter stream = new OutputStreamWriter(
                        connection.getOutputStream());
                stream.write(request, 0, request.length());
                stream.flush();

                BufferedInputStream streamResponse = new BufferedInputStream(connection.getInputStream());
                FileOutputStream output = new FileOutputStream(file);
                // If copying fails, the finally block deletes the partial file, so a later call
                // does not take a truncated response from the cache.
                boolean complete = false;
                try {
                    // The response is copied in chunks of up to 100 KB, so it never has to be held
                    // whole in memory while saving.
                    byte[] buffer = new byte[1024 * 100];
                    int currentByte;
                    while((currentByte = streamResponse.read(buffer)) >= 0){
                        output.write(buffer, 0, currentByte);
                    }

                    output.flush();
                    complete = true;
                } finally {
                    output.close();
                    connection.disconnect();
                    if (!complete) {
                        file.delete();
                    }
                }
            }

            // The file is read back in both cases, freshly downloaded or cached, so both paths
            // return the same text.
            StringBuilder builder = new StringBuilder();
            FileInputStream inputStream = new FileInputStream(file);
            InputStreamReader streamReader = new InputStreamReader(inputStream);

            while(true){
                char[] data = new char[100000];
                int charsread = streamReader.read(data);
                if (charsread == -1)
                    break;
                builder.append(data, 0, charsread);
            }
            streamReader.close();
            String xmlResult = builder.toString();
            return xmlResult;
        } catch (Exception e) {
            Log.i("error", e.getLocalizedMessage());
            return "";
        }
    }

    protected String call(String command, TreeMap<String, String> parameters) {
        String request = "";
        request += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        request += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
        request += "<soap12:Body>";
        request += "<" + command + " xmlns=\"" + serviceNamespace + "\">";
        // TreeMap yields keys in sorted order, so the map {b=2, a=1} becomes <a>1</a><b>2</b>;
        // keys and values go in unescaped.
        for (String key : parameters.keySet()) {
            request += "<" + key + ">" + parameters.get(key) + "</" + key + ">";
        }
        request += "</" + command + ">";
        request += "</soap12:Body>";
        request += "</soap12:Envelope>";

        try {
            // No connect timeout is set here, so the connection's default applies.
            URL url = new URL(serviceURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(request.getBytes("UTF-8").length));

            connection.connect();

            OutputStreamWriter stream = new OutputStreamWriter(
                    connection.getOutputStream());
            stream.write(request, 0, request.length());
            stream.flush();
            // The writer is closed before the response is read.
            stream.close();

            System.out.println("Request sent, reading response ");

            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            StringBuilder builder = new StringBuilder();
            try {
                while (true) {
                    char[] data = new char[100000];
                    int charsRead = reader.read(data);
                    if (charsRead == -1)
                        break;

                    builder.append(data, 0, charsRead);
                }
            } finally {
                reader.close();
                connection.disconnect();
            }

            return builder.toString();
        } catch (Exception e) {
            // any failure yields an empty response
        }
        // Reached only after an exception.
        return "";
    }

    protected String call(String command, String parameter) {
        String request = "";
        request += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        request += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
        request += "<soap12:Body>";
        request += "<" + command + " xmlns=\"" + serviceNamespace + "\">";
        request += parameter;
        request += "</" + command + ">";
        request += "</soap12:Body>";
        request += "</soap12:Envelope>";

        // This variant sends no Content-Length header.
        try {
            URL url = new URL(serviceURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000); // 10 sec timout

            connection.getConnectTimeout();

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            connection.connect();

            OutputStreamWriter stream = new OutputStreamWriter(
                    connection.getOutputStream());
            stream.write(request, 0, request.length());
            stream.flush();

            try {
                // readLine drops line terminators, so the returned text is the response with its
                // lines joined without breaks.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    buffer.append(line);
                }
                reader.close();
                connection.disconnect();
                return buffer.toString();
            } catch (OutOfMemoryError e) {
                // free memory and read the response once more
                System.gc();
                try {
                    // The retry sends the request again on a new connection and reads its response.
                    connection.disconnect();
                    // A disconnected HttpURLConnection cannot be reused, so the retry opens a new
                    // one from the same URL and writes the full request again.
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                    OutputStreamWriter retryStream = new OutputStreamWriter(
                            connection.getOutputStream());
                    retryStream.write(request, 0, request.length());
                    retryStream.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null)
                            break;
                        buffer.append(line);
                    }
                    reader.close();
                    connection.disconnect();
                    return buffer.toString();
                } catch (OutOfMemoryError e1) {
                    // A second out-of-memory error gives up with an empty string.
                    return "";
                }
            }
        } catch (Exception e) {
            // Also catches I/O errors raised during the retry, since the inner handler only
            // catches OutOfMemoryError.
            Log.e("WebServiceException", e.getLocalizedMessage());
            return "";
        }
    }
}
