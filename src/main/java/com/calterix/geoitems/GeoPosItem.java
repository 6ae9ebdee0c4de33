/*
 * A GeoItem carrying one GeoPoint position, written and read as an object hash ID, version 1,
 * latitude, longitude and level, followed by the GeoItem fields through super. Both directions
 * return false instead of throwing.
 */
package com.calterix.geoitems;

import java.io.Serializable;

public class GeoPosItem extends GeoItem implements Serializable {

    public static final int SER_ID = HashTools.GetHash("GeoPosItem");
    protected GeoPoint pos;

    public GeoPosItem() {
    }

    public void setPos(GeoPoint pos) {
        this.pos = pos;
    }

    public GeoPoint getPos() {
        return pos;
    }

    @Override
    protected boolean deserialize(Deserializer deserializer) {
        try {
            if (!deserializer.readAndTestObjectHashID(SER_ID)) return false;
            deserializer.readAndTestVersion((short) 1);
            // Java evaluates arguments left to right, so the reads follow the write order of
            // latitude, longitude, level.
            pos = new GeoPoint(deserializer.readDouble(), deserializer.readDouble(), deserializer.readInt());
            return super.deserialize(deserializer);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected boolean serialize(Serializer serializer) {
        try {
            serializer.writeObjectHashID(SER_ID);
            serializer.writeVersion((short) 1);
            // pos must be set; a null pos lands in the catch and returns false.
            serializer.writeDouble(pos.getLatitude());
            serializer.writeDouble(pos.getLongitude());
            serializer.writeInt(pos.getLevel());        // Floors, Level
            return super.serialize(serializer);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
