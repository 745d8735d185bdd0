/*
 * Holds the properties shared by every album-template element: kind, size, position, alpha, scale,
 * pivot, rotation, draw order, layer, play time and content text. The nested enums turn template
 * strings into constants by comparing them with the name arrays in AlbumTemplate, returning null
 * when nothing matches.
 */
package cn.bridaren.shuidi.bg.data.album_template.template.data_structure.unit;

import android.util.Log;

import cn.bridaren.shuidi.bg.data.album_template.template.data_structure.AlbumTemplate;

public class CommonProperty {

	public static enum KType {
		img, rc, txt, view;
		/**
		 * Checks the four element names in order; an unknown name logs an error and returns null
		 * instead of throwing, so the caller sees null.
		 */
		static public KType getInstanceByString(String s) {
			KType type = null;
			if (s.equals(AlbumTemplate.elementTypeNames[0])) {
				type = img;
			} else if (s.equals(AlbumTemplate.elementTypeNames[1])) {
				type = rc;
			} else if (s.equals(AlbumTemplate.elementTypeNames[2])) {
				type = txt;
			} else if (s.equals(AlbumTemplate.elementTypeNames[3])) {
				type = view;
			} else {
				Log.e("TEST", "元素类型出错!");
			}
			return type;
		}
	}

	public static enum KRotateType {
		z, y, x;
		/**
		 * Returns null for any string that matches none of the three compared names.
		 */
		static public KRotateType getInstanceByString(String s) {
			if (s.equals(AlbumTemplate.animTypeNames[3])) {
				return z;
			}
			if (s.equals(AlbumTemplate.elementTypeNames[4])) {
				return y;
			}
			if (s.equals(AlbumTemplate.elementTypeNames[5])) {
				return x;
			}
			return null;
		}
	}

	/**
	 * Null when the template's type string was not recognised.
	 */
	public KType type;
	/** position */
	public float width, height, translateX, translateY;
	public float alpha;
	/** scale */
	public float scaleX, scaleY;
	/** pivot */
	public float pivotX, pivotY;
	/** rotate axis */
	public KRotateType rotateAxis;
	/** pivot rotate angle */
	public float rotation;

	/** zOrder */
	public int zOrder;
	/** layer */
	public int layer;
	/** play time */
	public long duration;
    public String content;
}
