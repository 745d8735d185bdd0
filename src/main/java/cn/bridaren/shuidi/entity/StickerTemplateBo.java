/*
 * Holds a template record plus a local file path derived from it. The constructor fills twelve
 * record fields but leaves file unset. setFile(Context) later builds file from PathManager's
 * template directory and the current id, and hasDownloaded checks that this path is set and exists
 * on disk. stickerLargeBmpPath builds the same string on demand without storing it, so it follows
 * later id changes while file does not.
 */
package cn.bridaren.shuidi.entity;

import android.content.Context;
import android.text.TextUtils;

import cn.bridaren.shuidi.entity.template.Fill;
import cn.bridaren.shuidi.file.PathManager;

import java.io.File;
import java.util.List;

public class StickerTemplateBo extends Entity {

    private long id;
    private long ct;
    private String fill;
    private int is_rec;
    private int old;
    private int status;
    private int t_h;
    private int t_w;
    private String title;
    private String title_en;
    private int credit;
    private int del;
    /**
     * Only setFile writes this field. It stays null after either constructor, so hasDownloaded
     * returns false until setFile is called.
     */
    private String file;

    private List<Fill> fills;

    public String getFile() {
        return file;
    }

    /**
     * Reads id at call time, so set id first. For id 42 the result is the directory string
     * followed directly by "42"; no separator is added here, so the path lies inside that
     * directory only if the directory string ends in one.
     */
    public void setFile(Context context) {
        String targetPath = PathManager.instance().stickerTemplateDir(context);
        String targetName = String.valueOf(id);
        this.file = targetPath + targetName;
    }

    public boolean hasDownloaded(){
        // TextUtils.isEmpty treats null and "" alike, so a path that was never set returns false
        // before any File is created.
        return !TextUtils.isEmpty(file) && new File(file).exists();
    }

    public String stickerLargeBmpPath(Context context) {
        return PathManager.instance().stickerTemplateDir(context) + String.valueOf(id);
    }

    /**
     * Sets neither file nor fills, so call setFile after construction if the download check is
     * needed.
     */
    public StickerTemplateBo(long id, long ct, String fill, int is_rec, int old, int status, int t_h, int t_w, String title, String title_en, int credit, int del) {
        this.id = id;
        this.ct = ct;
        this.fill = fill;
        this.is_rec = is_rec;
        this.old = old;
        this.status = status;
        this.t_h = t_h;
        this.t_w = t_w;
        this.title = title;
        this.title_en = title_en;
        this.credit = credit;
        this.del = del;
    }

    public StickerTemplateBo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public String getFill() {
        return fill;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    public int getIs_rec() {
        return is_rec;
    }

    public void setIs_rec(int is_rec) {
        this.is_rec = is_rec;
    }

    public int getOld() {
        return old;
    }

    public void setOld(int old) {
        this.old = old;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getT_h() {
        return t_h;
    }

    public void setT_h(int t_h) {
        this.t_h = t_h;
    }

    public int getT_w() {
        return t_w;
    }

    public void setT_w(int t_w) {
        this.t_w = t_w;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_en() {
        return title_en;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }
}
