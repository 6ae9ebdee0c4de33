/*
 * Maps each beacon MAC to an array of 50 quality values indexed by level percent. deserialize
 * fills the map from a run-length stream, and GetQuality reads one value for a MAC and level.
 */
package android.calterix.com.library.locator.beacon;

import com.calterix.geoitems.Deserializer;
import android.calterix.com.library.locator.base.MacAddress;
import com.calterix.geoitems.Serializer;
import android.calterix.com.library.locator.interfaces.ISerialize;
import android.calterix.com.library.locator.math.MathLocator;

import java.io.IOException;
import java.util.TreeMap;

public class Beacon_Quality1Table implements ISerialize{
	
	public final short THIS_SERIALIZE_VERSION = 1;
	private static final int  MAIN_OBJ_HASH_ID = MathLocator.GetHash("BeaconQuality1Table");	
	private static final int  ITEM_OBJ_HASH_ID= MathLocator.GetHash("BeaconQuality1TableEntry");
	
	public final int MAX_LEVEL = 50;
	
	private TreeMap<MacAddress, short[]> table;

	/**
	 * Returns 0 when nothing is loaded, the MAC is unknown, its array is empty or levelPercent is
	 * negative; levels of 50 and up take the last slot, so 75 reads the value at index 49.
	 */
	public short GetQuality(MacAddress mac, short levelPercent){
		if(table == null)return 0;
		if(!(table.containsKey(mac))) return 0;
		short[] qualities = table.get(mac);
		int size = qualities.length;
		if(qualities.length < 1)return 0;
		if(levelPercent < 0)return 0;
		if(levelPercent >= MAX_LEVEL)return qualities[size-1];
		return qualities[levelPercent];
	}
	
	public int getNumAPs() {
		return table.size();
	}

	@Override
	public boolean deserialize(Deserializer d) {
		try{
			// The map is replaced first, so a failed read leaves only the entries read before the
			// failure.
			table = new TreeMap<>();
			if(!d.readAndTestObjectHashID(MAIN_OBJ_HASH_ID))
				return false;
	
			d.readVersion(); //noch nicht verwendet
			int size = d.readCount();
			for(int i = 0; i < size; i++){
				if(!d.readAndTestObjectHashID(ITEM_OBJ_HASH_ID))
					return false;
				short[] qualities = new short[MAX_LEVEL];
				MacAddress mac = new MacAddress();
				mac.deserialize(d);
				int sizeQ = d.readCount();
				short nextQual = 0;
				int position = 0;
				// Each run gives an exclusive end and a quality that fills the slots up to that
				// end; runs (10,3) and (25,7) give slots 0-9 the value 3 and slots 10-24 the value
				// 7.
				for(short q = 0; q < sizeQ; q++){
					if(position >= MAX_LEVEL)
						break;
					// Endposition (exklusiv) des Abschnitts, gefolgt von dessen Qualitaet
					short end = d.readShort();
					nextQual = d.readShort();
					for(; position < end; position++){
						qualities[position] = nextQual;
					}
				}
				// Slots after the last run repeat its quality, so in that example slots 25-49 also
				// get 7; with no runs they stay 0.
				for(int k = position; k < MAX_LEVEL; k++)
					qualities[k] = nextQual;
				table.put(mac, qualities);				
			}
		}catch (IOException e){
			return false;
		}
		return true;
	}

	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	@Override
	public boolean serialize(Serializer e) {
		return false;
	}
	
}
