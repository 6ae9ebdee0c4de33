/*
 * A checked exception carrying no extra data; getRevision declares it.
 */
package android.calterix.com.library.mapbox.webservices.Services.base;

public class ConnectionException extends Exception {
}
