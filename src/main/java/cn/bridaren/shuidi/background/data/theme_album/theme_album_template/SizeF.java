/*
 * Plain mutable width and height pair; templates fill it with page fractions.
 */
package cn.bridaren.shuidi.background.data.theme_album.theme_album_template;

public class SizeF {
    public float width;
    public float height;
}
