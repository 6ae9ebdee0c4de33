/*
 * One post-processing step: takes a position and returns the position to use.
 */
package android.calterix.com.library.locator.world;

abstract class World_PositionPostProcessorFunction {

    public abstract World_Position apply(World_Position pos);

}
