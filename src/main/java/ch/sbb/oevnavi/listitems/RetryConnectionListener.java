/*
 * Single-method callback interface; implementers decide what retryConnection does.
 */
package ch.sbb.oevnavi.listitems;

public interface RetryConnectionListener
{
	void retryConnection();
}
