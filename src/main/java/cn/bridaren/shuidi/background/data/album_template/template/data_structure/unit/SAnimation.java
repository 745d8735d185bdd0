/*
 * Scale animation whose initAnimation records the pivot point and the x and y scale factors
 * alongside the timing inherited from Anima.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit;

public class SAnimation extends Anima{
   public SAnimation(long so, long d, KInterpolator inter, KAnimType at) {
	  super(so, d, inter, at);
}

   public float pivotX ;
   public float pivotY ;
   public float sx ;
   public float sy ;
public void initAnimation( float pivotX, float pivotY,float sx,float sy) {
	   this.pivotX = pivotX ;
	   this.pivotY = pivotY ;
	   this.sx = sx ;
	   this.sy = sy ;
}
}
