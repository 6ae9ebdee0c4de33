/*
 * Wraps an action element in a SOAP 1.2 envelope, POSTs it over HTTPS to serviceURL and returns
 * the raw response body as a string. The two call overloads differ only in how the parameters
 * enter the body and in the connect timeout. Both return an empty string when any step throws, so
 * callers cannot tell a failure from an empty reply. serviceURL can be replaced through
 * renameServiceUrl, and the new address applies to every later call.
 */
package android.calterix.com.library.locator.init;

import android.util.Log;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

public class BaseWebServiceHTTPS
{
	protected String serviceURL;
	private final String serviceNamespace;
	/**
	 * Read buffer for the TreeMap overload. It is an instance field, so it is reused across calls
	 * on the same object.
	 */
	private char[] chars = new char[100000];
	
	public void renameServiceUrl(String url)
	{
		serviceURL = url;
	}

	public BaseWebServiceHTTPS(String serviceURL, String serviceNamespace)
	{
		this.serviceURL = serviceURL;
		this.serviceNamespace = serviceNamespace;
	}
	
	/**
	 * TreeMap iterates keys in sorted order, so the parameter elements always appear
	 * alphabetically. Keys become element names and values become element text exactly as given.
	 */
	protected String call(String action, TreeMap<String, String> parameters)
	{
		// Create SOAP request
		String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		s += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		s += "<soap12:Body>";
		s += "<" + action + " xmlns=\"" + serviceNamespace + "\">";
		
		// Add parameters
		for (String key : parameters.keySet()) {
			s += "<" + key + ">" + parameters.get(key) + "</" + key + ">";
		}
		
		s += "</" + action + ">";
		s += "</soap12:Body>";
		s += "</soap12:Envelope>";
		
		// Call SOAP service
		HttpsURLConnection con = null;
		try
		{
			URL urlServer = new URL(serviceURL);
			con = (HttpsURLConnection)  urlServer.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The request must be fully configured before connect. Output is written only after
			// the connection is open.
			con.connect();
			
			// Write request
			OutputStreamWriter  out = new OutputStreamWriter(con.getOutputStream());
			out.write(s, 0, s.length());
			out.flush();
			out.close();
			
			InputStreamReader in = new InputStreamReader(con.getInputStream());
			StringBuilder response = new StringBuilder();
			int index;
			// read returns the number of chars filled, or -1 at end of stream. Only that count is
			// appended, so stale buffer contents never leak into the response.
			while ((index = in.read(chars)) != -1) {
				response.append(chars, 0, index);
			}
			in.close();
			con.disconnect();
			return response.toString();
		}
		catch (Exception ex)
		{
			Log.i("fraapp3.0_watchlist_error", ex.getMessage());
		}
		finally
		{
			if (con != null) {
				con.disconnect();
			}
		}
		// Reached only when an exception was caught.
		return "";
	}
	
	/**
	 * The parameters string is inserted verbatim, so it must already be well-formed XML.
	 */
	protected String call(String action, String parameters)
	{		
		// Create SOAP request
		String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		s += "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		s += "<soap12:Body>";
		s += "<" + action + " xmlns=\"" + serviceNamespace + "\">";
		
		// Add parameters
		s += parameters;
		
		s += "</" + action + ">";
		s += "</soap12:Body>";
		s += "</soap12:Envelope>";
		
		// Call SOAP service
		HttpsURLConnection con = null;
		try
		{
			URL url = new URL(serviceURL);
			// This local buffer shadows the field, so this overload never touches the shared
			// buffer.
			char[] chars = new char[100000];
			con = (HttpsURLConnection)  url.openConnection();
			// The 5000 ms connect limit applies only in this overload. The other overload uses the
			// platform default.
			con.setConnectTimeout(5000);
			con.getConnectTimeout();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			Integer.toString(s.length());
			con.connect();
			
			// Write request
			OutputStreamWriter  out = new OutputStreamWriter(con.getOutputStream());
			out.write(s, 0, s.length());
			out.flush();
			out.close();
			
			InputStreamReader in = new InputStreamReader(con.getInputStream());
			StringBuilder response = new StringBuilder();
			int index;
			while ((index = in.read(chars)) != -1) {
				response.append(chars, 0, index);
			}
			in.close();
			con.disconnect();
			return response.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (con != null) {
				con.disconnect();
			}
		}
		return "";
	}	
}
