/*
 * Models a polygon area on one level as a list of latitude/longitude corner points. getCenter
 * returns the middle of the points' bounding box. isInside projects the tested point and every
 * corner through MapTileSystem, relative to the tested point, and then runs a polygon test in
 * GeoMath. serialize and deserialize write and read the corner list and level ahead of the base
 * GeoItem block, so both must keep the same field order.
 */
package com.calterix.geoitems;

import java.util.ArrayList;

public class GeoAreaItem extends GeoItem
{
  /**
   * Hash of the type name, written first and checked on read so that a record of another type is
   * rejected.
   */
  public static final int SER_ID = HashTools.GetHash("GeoAreaItem");

  private final ArrayList<GeoPoint> points = new ArrayList<>();
  private int level;

  public int getLevel()
  {
    return level;
  }

  public ArrayList<GeoPoint> getPoints()
  {
    return points;
  }

  public GeoPoint getCenter()
  {
    // An empty polygon throws IndexOutOfBoundsException here. The first point seeds all four
    // bounds and supplies the level of the result.
    GeoPoint firstPoint = points.get(0);
    double minLatitude = firstPoint.getLatitude();
    double maxLatitude = firstPoint.getLatitude();
    double minLongitude = firstPoint.getLongitude();
    double maxLongitude = firstPoint.getLongitude();
    for(GeoPoint point : points)
    {
      minLatitude = Math.min(minLatitude, point.getLatitude());
      maxLatitude = Math.max(maxLatitude, point.getLatitude());
      minLongitude = Math.min(minLongitude, point.getLongitude());
      maxLongitude = Math.max(maxLongitude, point.getLongitude());
    }
    // Each coordinate is the midpoint of its range; for example, latitudes 10 and 20 give
    // (20-10)/2+10 = 15.
    return new GeoPoint((maxLatitude - minLatitude) / 2 + minLatitude,
        (maxLongitude - minLongitude) / 2 + minLongitude, firstPoint.getLevel());
  }

  public boolean isInside(double latitude, double longitude, int level)
  {
    return isInside(new GeoPoint(latitude, longitude, level));
  }

  public boolean isInside(GeoPoint point)
  {
    // A point on another level is never inside, whatever its coordinates.
    if(point.getLevel() != level) return false;
    Pos2D pos = MapTileSystem.latLongToLocationPos(point, point);
    Pos2D[] polygonPoints = new Pos2D[points.size()];
    int index = 0;
    for(GeoPoint polygonPoint : points)
    {
      polygonPoints[index] = MapTileSystem.latLongToLocationPos(polygonPoint, point);
      index++;
    }
    // Any non-negative result counts as inside, so a result of zero is treated as inside as well.
    return (GeoMath.isInsidePolygon(pos, polygonPoints) >= 0);
  }

  @Override protected boolean deserialize(Deserializer deserializer)
  {
    try
    {
      if(!deserializer.readAndTestObjectHashID(SER_ID)) return false;
      deserializer.readAndTestVersion((short) 1);
      int count = deserializer.readCount();
      for(int i = 0; i < count; i++)
      {
        double latitude = deserializer.readDouble();
        double longitude = deserializer.readDouble();
        // Corners carry no level of their own in the stream; only the single area level follows
        // the list.
        GeoPoint point = new GeoPoint(latitude, longitude);
        points.add(point);
      }
      level = deserializer.readInt();
      return super.deserialize(deserializer);
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  @Override protected boolean serialize(Serializer serializer)
  {
    try
    {
      serializer.writeObjectHashID(SER_ID);
      serializer.writeVersion((short) 1);
      serializer.writeCount(points.size());
      for(GeoPoint point : points)
      {
        serializer.writeDouble(point.getLatitude());
        serializer.writeDouble(point.getLongitude());
      }
      serializer.writeInt(level);
      return super.serialize(serializer);
    }
    catch(Exception ex)
    {
      return false;
    }
  }
}
