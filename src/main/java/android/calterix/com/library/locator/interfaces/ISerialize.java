package android.calterix.com.library.locator.interfaces;

import com.calterix.geoitems.Deserializer;
import com.calterix.geoitems.Serializer;

/**
 * An object that writes itself to and reads itself from the binary object stream.
 */
public interface ISerialize {
	boolean deserialize(Deserializer deserializer);

	short getSerializeVersion();

	boolean serialize(Serializer serializer);
}
