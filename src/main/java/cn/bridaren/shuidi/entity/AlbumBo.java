/*
 * Holds one album and groups its media ids into Frame objects. Frames come from the JSON string
 * frames (getFramesObjs), from a list of MomentInfo (resetMoments), or from an id list passed to
 * setKeys. setKeys follows the template's per-scene image counts when tpl_id is non-zero and a
 * fixed 1/2 pattern otherwise. framesObjs, keys and files are shared: getFramesObjs rebuilds keys
 * and files from the frames, and hasDownloaded checks only the files gathered by the last such
 * call.
 */
package cn.bridaren.shuidi.entity;

import android.text.TextUtils;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.db.AlbumTemplateDaoImp;
import cn.bridaren.shuidi.entity.template.Frame;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册图集实体类
 *
 */
public class AlbumBo extends Entity {

    private long id;
    private String title;
    /**
     * Zero means no template: setKeys then groups media with the fixed 1/2 pattern instead of
     * template scenes.
     */
    private long tpl_id;
    private long cover;
    private String musicName;
    private long music;// 音乐文件id
    private String frames; // json形式的 frames
    private long ct;
    private int show;
    private long fid;
    private long mid;
    private int del;

    /**
     * Filled from the frames JSON, from moments, or by setKeys; the setKeys path appends without
     * clearing first.
     */
    private List<Frame> framesObjs = new ArrayList<Frame>();

    /**
     * Local paths of all frames, rebuilt on every getFramesObjs call and read by hasDownloaded.
     */
    private List<String> files = new ArrayList<String>();
    /**
     * Media ids in frame order; rebuilt by getFramesObjs and resetMoments, or replaced outright by
     * setKeys.
     */
    private List<Long> keys = new ArrayList<Long>();

    public AlbumBo(){}

    public AlbumBo(long id, String title, long tpl_id, long cover,
                   String musicName, long music, String frames, long ct, int show,
                   long fid, long mid, int del) {
        super();
        this.id = id;
        this.title = title;
        this.tpl_id = tpl_id;
        this.cover = cover;
        this.musicName = musicName;
        this.music = music;
        this.frames = frames;
        this.ct = ct;
        this.show = show;
        this.fid = fid;
        this.mid = mid;
        this.del = del;
    }

    /**
     * An empty list changes nothing. Otherwise frames and keys are cleared and each moment with
     * media becomes one frame holding its desc and ids, which are also appended to keys in order.
     * Moments with an empty media list are skipped, and medias must not be null. files is left
     * untouched.
     */
    public void resetMoments(ArrayList<MomentInfo> moments) {
        if(moments.isEmpty()) {
            return;
        }
        framesObjs.clear();
        keys.clear();
        Frame frame;
        for(MomentInfo momentInfo:moments) {
            if(momentInfo.medias.isEmpty()) {
                continue;
            }
            frame = new Frame();
            frame.setText(momentInfo.desc);
            for(Long media_id:momentInfo.medias)  {
                frame.addMedia(media_id);
                keys.add(media_id);
            }
            framesObjs.add(frame);
        }
    }

    /**
     * JSON is parsed only while framesObjs is empty, so frames built by resetMoments or setKeys
     * win over the frames string. keys and files are cleared first and then refilled from every
     * frame after Frame.setFiles. On a null parse both stay empty.
     */
    public List<Frame> getFramesObjs() {
        keys.clear();
        files.clear();
        // The parsed list replaces the empty one; if the JSON parse returns null, the empty list
        // is kept and null is returned.
        if (null != framesObjs && 0 == framesObjs.size()) {
            framesObjs.clear();
            List<Frame> parsed = JSON.parseArray(getFrames(), Frame.class);
            if (null == parsed) {
                return null;
            }
            framesObjs = parsed;
        }
        if (null != framesObjs) {
            for (int i = 0; i < framesObjs.size(); i++) {
                Frame frame = framesObjs.get(i);
                frame.setFiles();
                keys.addAll(frame.getKeys());
                files.addAll(frame.getFiles());
            }
        }
        return framesObjs;
    }

    /**
     * Keys are computed before file paths because setFiles builds paths from keys; returns null
     * when no template matches tpl_id.
     */
    public AlbumTemplateBo getTemplate() {
        AlbumTemplateBo tp = AlbumTemplateDaoImp.queryDataById(tpl_id);
        if (null != tp) {
            tp.setKeys();
            tp.setFiles(BaseApplication.getInstances());
        }
        return tp;
    }

    /**
     * 确定图集关联的媒体
     */
    public void setKeys(List<Long> keys) {
        // The caller's list itself becomes keys, so later changes to it show here.
        this.keys = keys;
        if (0 != tpl_id) {
            initTFrames(keys);
        } else {
            initNoTFrames(keys);
        }
    }

    /**
     * 相册有模板
     */
    private void initTFrames(List<Long> keys) {
        // When no template is found, no frames are added.
        AlbumTemplateBo tp = getTemplate();
        if (null != tp) {
            ArrayList<Integer> formats = tp.getFramesFormat();
            int offset = 0;

            // Each frame takes as many ids as the current scene's image count, or whatever ids
            // remain, and the scene index wraps around. Example: formats [2, 3] and 6 ids give
            // frames of 2, 3, then 1 ids.
            for (int i = 0; i < keys.size();) {
                Frame frame = new Frame();
                framesObjs.add(frame);
                int numFrameImage = formats.get(offset++);
                int freeNum = keys.size() - i;
                if (freeNum >= numFrameImage) {
                    for (int j = 0; j < numFrameImage; ++j) {
                        long mid = keys.get(i++);
                        frame.addMedia(mid);
                    }
                } else {
                    // 剩下几个跟.
                    for (int j = 0; j < freeNum; ++j) {
                        long mid = keys.get(i++);
                        frame.addMedia(mid);
                    }
                }

                offset %= formats.size();
            }
        }
    }

    /**
     * 相册无模板
     */
    private void initNoTFrames(List<Long> keys) {

        // 媒体多于3个时，每帧交替放1个和2个
        int imageCount = 0, count = 0;
        // With more than 3 ids, frames alternate 1 and 2 ids, and a 2 is chosen only while at
        // least two ids remain. With 3 or fewer ids, each id gets its own frame. Example: 5 ids →
        // i=0 takes 1, i=1 takes 2, i=3 takes 1, i=4 takes the last 1.
        for (int i = 0; i < keys.size(); i += count) {
            Frame frame = new Frame();
            framesObjs.add(frame);
            // 正常情况是1
            imageCount = 1;
            if (3 < keys.size() && i + 1 < keys.size() && 3 != count) {
                imageCount = 1 == count ? 2 : 1;
            }

            count = imageCount;
            for (int j = 0; j < count; ++j) {
                frame.addMedia(keys.get(i+ j));
            }
        }
    }

    /**
     * @return the keys
     */
    public List<Long> getKeys() {
        return keys;
    }

    /**
     * 相册已经全部下载完成
     */
    public boolean hasDownloaded() {
        // True only when files is non-empty and every path is non-empty and exists on disk; an
        // empty list gives false.
        boolean download = false;
        if (null != files) {
            for (String s : files) {
                if(!TextUtils.isEmpty(s) && new File(s).exists()) {
                    download = true;
                } else {
                    download = false;
                    break;
                }
            }
        }
        return download;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the tpl_id
     */
    public long getTpl_id() {
        return tpl_id;
    }

    /**
     * @param tpl_id the tpl_id to set
     */
    public void setTpl_id(long tpl_id) {
        this.tpl_id = tpl_id;
    }

    /**
     * @return the cover
     */
    public long getCover() {
        return cover;
    }

    /**
     * @param cover the cover to set
     */
    public void setCover(long cover) {
        this.cover = cover;
    }

    /**
     * @return the musicName
     */
    public String getMusicName() {
        return musicName;
    }

    /**
     * @param musicName the musicName to set
     */
    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /**
     * @return the music
     */
    public long getMusic() {
        return music;
    }

    /**
     * @param music the music to set
     */
    public void setMusic(long music) {
        this.music = music;
    }

    /**
     * @return the frames
     */
    public String getFrames() {
        return frames;
    }

    /**
     * @param frames the frames to set
     */
    public void setFrames(String frames) {
        this.frames = frames;
    }

    /**
     * @return the ct
     */
    public long getCt() {
        return ct;
    }

    /**
     * @param ct the ct to set
     */
    public void setCt(long ct) {
        this.ct = ct;
    }

    /**
     * @return the show
     */
    public int getShow() {
        return show;
    }

    /**
     * @param show the show to set
     */
    public void setShow(int show) {
        this.show = show;
    }

    /**
     * @return the fid
     */
    public long getFid() {
        return fid;
    }

    /**
     * @param fid the fid to set
     */
    public void setFid(long fid) {
        this.fid = fid;
    }

    /**
     * @return the mid
     */
    public long getMid() {
        return mid;
    }

    /**
     * @param mid the mid to set
     */
    public void setMid(long mid) {
        this.mid = mid;
    }

    /**
     * @return the del
     */
    public int getDel() {
        return del;
    }

    /**
     * @param del the del to set
     */
    public void setDel(int del) {
        this.del = del;
    }

}
