package com.jf.component.PolygonImageView;

/**
 * The geometry a PolygonShape draws. No caller reads a member of it yet.
 */
public class PolygonShapeSpec {
}
