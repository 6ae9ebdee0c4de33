/*
 * Declares an enum type with no constants, hence no instances.
 */
package ch.sbb.oevnavi.station;

public enum PersonalizableHomeModules {
    ;
}
