/*
 * Plain mutable holder for one local image folder: the cover is kept as a path string, and count
 * is set by the caller rather than derived from any list here.
 */
package cn.bridaren.shuidi.bean.resource;

/**
 * 本机的一个图片文件夹：名称、图片数和封面路径
 */
public class MediaFolder {
    private String name;
    private int count;
    private String cover;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
