/*
 * Returns each position it is given unchanged, so the level stays as received.
 */
package android.calterix.com.library.locator.world;

class World_FunctionReplaceLevelByPressure extends World_PositionPostProcessorFunction {

    @Override
    public World_Position apply(World_Position pos) {

        return pos;
    }

}
