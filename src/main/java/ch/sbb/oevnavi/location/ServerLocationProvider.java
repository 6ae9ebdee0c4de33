/*
 * Receives positions pushed over a websocket and hands them to a delegate. Each text message is
 * parsed for the first device's COORD property. A match becomes an SBBLocation with accuracy 20
 * and a receipt timestamp, posted to the main looper for the delegate. A failed connect, or the
 * close or end of the current socket, schedules a new connect 500 ms later that reuses the same
 * callback, so the provider keeps trying after every failure.
 */
package ch.sbb.oevnavi.location;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ch.sbb.oevnavi.MainActivity;

import com.calterix.onlinedb.OnlinePos;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.Date;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLocationProvider {
    IServerLocationProviderListener delegate;
    private WebSocketClient mWebSocketClient;
    private WebSocket socket;
    private AsyncHttpClient.WebSocketConnectCallback  callback;
    private final Context context;
    private String mac;

    public ServerLocationProvider(final Context context, final IServerLocationProviderListener delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    public void connectWebSocket() {
        // The callback is stored in a field because reconnectDelayed passes it again, so every new
        // socket gets the same handlers.
        callback = new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
            	if (ex != null) {
            		ex.printStackTrace();
                    reconnectDelayed();
            		return;
            	}
            	// socket marks the live connection, and the close and end handlers compare against
            	// it.
            	socket = webSocket;
            	
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    public void onStringAvailable(String s) {
                        System.out.println("I got a string: " + s);

                        OnlinePos onlinePos = null;
                        try {
                            // The expected shape is an object with a "devices" array whose first
                            // element holds a "Properties" array of Key/Value objects. Later
                            // devices are ignored.
                            JSONObject jObj = new JSONObject(s);
                            JSONArray jArr = jObj.getJSONArray("devices");

                            JSONObject deviceDescription = (JSONObject) jArr.get(0);
                            JSONArray properties = deviceDescription.getJSONArray("Properties");
                            for (int i = 0; i < properties.length(); i ++) {
                                JSONObject prop = (JSONObject) properties.get(i);
                                final String key = prop.getString("Key");
                                final String value = prop.getString("Value");
                                // Keys match case-insensitively, and the first COORD entry wins.
                                if (key.equalsIgnoreCase("COORD")) {
                                    onlinePos = new OnlinePos();
                                    onlinePos.parse(value);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                        }

                        // A missing key, a wrong type or an empty devices array throws
                        // JSONException. The exception is swallowed above, leaving onlinePos null,
                        // so the message is dropped.
                        if (onlinePos == null) {
                            return;
                        }

                        final SBBLocation location = new SBBLocation();
                        location.accuracy = 20.0;
                        location.latitude = onlinePos.latitude;
                        location.longitude = onlinePos.longitude;
                        location.level = onlinePos.level;

                        Date date = new Date();
                        // The timestamp is the device time on receipt, and SBBLocationProvider
                        // compares it against its timeouts.
                        location.ts = date.getTime();

                        // Posting to the main looper means the delegate always runs on the main
                        // thread, whatever thread delivered the string.
                        final Handler mainHandler = new Handler(context.getMainLooper());
                        final Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null)
                                    delegate.onServerLocationChanged(location);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                });

                webSocket.setPingCallback(new WebSocket.PingCallback() {
                    public void onPingReceived(String s) {
                        System.out.println("I got some setPingCallback!");
                    }
                });

                webSocket.setPongCallback(new WebSocket.PongCallback() {
                    public void onPongReceived(String s) {
                        System.out.println("I got some setPongCallback!");
                    }
                });

                // Close and end both lead to a reconnect attempt.
                // Whichever fires first for this socket schedules the reconnect.
                final WebSocket thisSocket = webSocket;
                webSocket.setClosedCallback(new CompletedCallback() {
                    public void onCompleted(Exception e) {
                        // The identity check also ignores late callbacks from an older socket once
                        // a newer one is connected.
                        if (socket == thisSocket) {
                            socket = null;
                            reconnectDelayed();
                        }
                        System.out.println("I got some setClosedCallback!");

                    }
                });

                webSocket.setEndCallback(new CompletedCallback() {
                    public void onCompleted(Exception e) {
                        if (socket == thisSocket) {
                            socket = null;
                            reconnectDelayed();
                        }
                        System.out.println("I got some setEndCallback!");
                   }
                });

                webSocket.setWriteableCallback(new WritableCallback() {
                    public void onWriteable() {
                        System.out.println("I got some WritableCallback!");
                    }
                });
            }
        };

        // This starts the first connection, and its outcome arrives asynchronously in callback.
        AsyncHttpClient.getDefaultInstance().websocket("wss://devices.webservices.calterix.com/api/Realtime/Listener?apiKey=YOUR_API_KEY&locationID=YOUR_LOCATION_ID&optFilterDeviceUIDs=YOUR_DEVICE_UID", "my-protocol", callback);
    }

    /**
     * Switches to the UI thread first so that new Handler() binds to the main looper, then retries
     * after 500 ms. A connect that cannot even start is only printed. A connection that fails
     * comes back through callback and schedules another retry.
     */
    private void reconnectDelayed() {
        Log.i("websocketfra", "reconnectDelayed");
        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            AsyncHttpClient.getDefaultInstance().websocket("wss://devices.webservices.calterix.com/api/Realtime/Listener?apiKey=YOUR_API_KEY&locationID=YOUR_LOCATION_ID&optFilterDeviceUIDs=YOUR_DEVICE_UID", "my-protocol", callback);
                        } catch(Exception e) {
                        	e.printStackTrace();
                        }
                    }
                }, 500);
            }
        });
    }
}
