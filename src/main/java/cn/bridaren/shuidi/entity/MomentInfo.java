/*
 * Public fields pairing one page's text with its media ids.
 */
package cn.bridaren.shuidi.entity;

import java.util.ArrayList;

//文章每页的切换后的信息
public class MomentInfo extends Entity {
    public String desc;
    public ArrayList<Long> medias;
}
