/*
 * A plain pair of float plane coordinates in metres, as built by SBBTileSytem.
 */
package ch.sbb.oevnavi.location;

public class SBBPos2D {
    public float x, y;

    public SBBPos2D() {

    }

    public SBBPos2D(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
