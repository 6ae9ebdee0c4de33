package ch.sbb.oevnavi.data;

/**
 * Where a NamedGeoPoint's position came from; the GeoPosItem constructor sets POI.
 */
public enum PosSource {
        Undef,
        Auto,
        Map,
        POI
}
