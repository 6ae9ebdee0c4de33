/*
 * Holds an array of GeoItem and reads or writes it in a tagged binary form: an object ID, a
 * version, a count, then each item, whose own leading ID selects GeoPosItem or GeoAreaItem.
 * GeoItemProvider sets fileName after loading a tile so it can record where the data is stored.
 */
package com.calterix.geoitems;

import java.io.File;
import java.util.ArrayList;

public class GeoItems {
	private static final int SER_ID = HashTools.GetHash("GeoItems");
	
	private GeoItem[] items = new GeoItem[0];
	protected String fileName = null;
	

	public GeoItems(){
		
	}
	
	public GeoItems(GeoItem[] items){
		this.items = items;
	}
	
	public GeoItem[] getItems() {
    	return items;
    }
	
	public void setItems(GeoItem[] items) {
    	this.items = items;
    }
	
	public void setItems(ArrayList<GeoItem> items) {
		int len = items.size();
		this.items = new GeoItem[len];
		for(int i=0;i<len;i++){
			this.items[i] = items.get(i);
		}
    }
	
	/**
	 * Items are replaced only after every entry was read, so on false the previous items remain; a
	 * wrong header ID, a negative count, an unknown item ID or any exception returns false.
	 */
	public boolean deserialize(Deserializer deserializer){
		try {
			if (!deserializer.readAndTestObjectHashID(SER_ID))	return false;
			deserializer.readAndTestVersion(this.getSerializeVersion());

			int count = deserializer.readCount();
			if(count<0) return false;
			ArrayList<GeoItem> readItems = new ArrayList<GeoItem>();
			for(int i=0;i<count;i++){
				// Dispatches on the next item's ID to choose which subtype reads the entry.
				int hashID = deserializer.peekInt();
				if(hashID==GeoPosItem.SER_ID){
					GeoPosItem posItem = new GeoPosItem();
					posItem.deserialize(deserializer);
					readItems.add(posItem);
				} else if(hashID==GeoAreaItem.SER_ID){
					GeoAreaItem areaItem = new GeoAreaItem();
					areaItem.deserialize(deserializer);
					readItems.add(areaItem);
				} else return false;
			}
			this.items = readItems.toArray(new GeoItem[readItems.size()]);
			

		} catch(Exception ex){
			return false;
		}
		return true;
	}
	
	/**
	 * Closes the serializer whether or not serialize succeeded.
	 */
	public boolean saveToFile(File file){	
		Serializer serializer = new Serializer(file);
		boolean result = this.serialize(serializer);
		serializer.close();
		return result;
	}
	public boolean loadFromFile(File file){
		Deserializer deserializer = new Deserializer(file);
		boolean result = this.deserialize(deserializer);
		deserializer.close();
		return result;
	}

	public short getSerializeVersion(){
		return 1;		
	}
	
			
	/**
	 * Writes the layout deserialize expects; any exception, e.g. from a null item, yields false
	 * after part of the data may already be written.
	 */
	public boolean serialize(Serializer serializer){
		try {
			serializer.writeObjectHashID(SER_ID);
			serializer.writeVersion((short)1);
			serializer.writeCount(this.items.length);
			for(GeoItem item : items){
				item.serialize(serializer); 
			}
		} catch(Exception ex){
			return false;
		}
		return true;
	}


}
