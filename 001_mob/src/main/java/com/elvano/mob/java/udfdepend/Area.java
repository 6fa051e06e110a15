package com.elvano.mob.java.udfdepend;

/**
 * A polygon vertex or test point: px and py are its two coordinates.
 */
public class Area {
    private final double px;
    private final double py;

    public Area(double px, double py) {
        this.px = px;
        this.py = py;
    }

    public double getPx() {
        return px;
    }

    public double getPy() {
        return py;
    }
}
