/*
 * Holds the layout and style values of one template element: position, size, opacity, rotation
 * with its pivot, element kind, and fields used only by rc and txt elements; the nested enums map
 * template strings to rotation axis and element kind.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit;

import android.util.Log;

import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;

public class CommonProperty {
	public static enum KRotateType {   //旋转 被分解为 3个操作
		z, y, x;
		
		public static KRotateType getInstanceByString( String temp){
			// Returns null when no entry matches, so callers must check the result.
			return temp.equals(DAlbumTemplate.aniTypes[3]) ? z : temp.equals(DAlbumTemplate.elementTypes[4]) ?y :  temp.equals(DAlbumTemplate.elementTypes[5])? x :null ;
		}
	}

	public static enum KType {
		img, rc, txt, view;
		
		public static KType getInstanceByString( String temp){
			KType t ;
			if( temp.equals(DAlbumTemplate.elementTypes[0]))
				t = img ; 
			else if( temp.equals(DAlbumTemplate.elementTypes[1]))
				t = rc ;
			else if( temp.equals(DAlbumTemplate.elementTypes[2]))
				t = txt;
			else if(temp.equals(DAlbumTemplate.elementTypes[3]))
				t = view ;
			else
			{
				// An unknown kind is logged and null is returned instead of throwing, so callers
				// get null for bad template data.
				Log.e("TEST", "元素类型出错!");
				t = null ;
			}
			return t ;
		}
	}
	/**
	 * 所有类型都包含 目标尺寸信息, 以及透明度
	 */
	// 坐标
	public float x;
	public float y;
	// 尺寸 w/h
	public float w;
	public float h;
	public float whRatio; //  确定比例值

	// 透明度(0.0到1.0)
	public float alpha;

	// 旋转角度
	public float degree;
	public KRotateType rType;
	/**
	 * 旋转依附轴的坐标
	 */
	public float pivotX;
	public float pivotY;
	public float pivotZ;
	// 元素类型
	public KType type;

	/**
	 * 只有 rc 职业 id
	 */
	public long rcId;

	/**
	 * 只有 txt
	 */
	// 字号
	public int size;

	// 颜色
	public int color;
	// 字体
	public String font;
	
}
