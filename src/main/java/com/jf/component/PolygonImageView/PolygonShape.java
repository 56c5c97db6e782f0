/*
 * Declares the contract for building a polygon Path from a PolygonShapeSpec.
 */
package com.jf.component.PolygonImageView;

import android.graphics.Path;

/**
 * 多边形接口
 */
public interface PolygonShape {
    Path getPolygonPath(PolygonShapeSpec spec);
}
