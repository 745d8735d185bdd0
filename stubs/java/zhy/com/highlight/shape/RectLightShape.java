/*
 * Stand-in for the HighLight guide library's rectangle shape.
 */
package zhy.com.highlight.shape;

import zhy.com.highlight.HighLight;

/**
 * This stub draws nothing, unlike the library's shape, which clears a rectangle around the target.
 */
public class RectLightShape implements HighLight.LightShape {
}
