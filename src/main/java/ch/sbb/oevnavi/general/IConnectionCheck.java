/*
 * Callback through which a connection check hands back its hint text.
 */
package ch.sbb.oevnavi.general;

public interface IConnectionCheck {

    void returnPing(String text);
}
