package com.calterix.geoitems;

import java.io.Serializable;

/**
 * A point in local metres (x east, y south), the base of the Pos3D classes. One class for the geo
 * items, the routes, the locator and the map's route help; Serializable because routes that hold
 * these points travel in Intents.
 */
public class Pos2D implements Serializable {
    public float x = 0.f;
    public float y = 0.f;

    public Pos2D() {
    }

    public Pos2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Pos2D(Pos2D p) {
        this.x = p.x;
        this.y = p.y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Flat (Euclidean) distance in metres.
     */
    public double distance(Pos2D p) {
        return distanceTo(p.x, p.y);
    }

    public float distanceTo(float px, float py) {
        float dx = px - this.x;
        float dy = py - this.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
