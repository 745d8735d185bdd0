package cn.bridaren.shuidi.entity;

import android.content.Context;
import android.text.TextUtils;

import cn.bridaren.shuidi.entity.template.Scene;
import cn.bridaren.shuidi.file.PathManager;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册模板实体类
 *
 */
public class AlbumTemplateBo extends Entity {
    /**
     * 图集模板的id
     */
    private long id;
    /**
     * 图集模板的宽
     */
    private int w;
    /**
     * 图集模板的默认音乐id
     */
    private long default_music;
    /**
     * 图集模板的名字
     */
    private String name;
    /**
     * 图集模板的high
     */
    private int h;
    /**
     * Value is only stored and returned here.
     */
    private int old;
    /**
     * 音乐名字
     */
    private String music_name;
    /**
     * 封面场景（json）
     */
    private String cover_scene;
    /**
     * 封面id
     */
    private long cover;
    /**
     * 状态
     */
    private int status;
    /**
     * 场景（json）
     */
    private String scenes;
    private int credit;
    private int is_rec;
    /**
     * 创建时间
     */
    private long ct;
    /**
     * 是否已经删除
     */
    private int del;
    /**
     * 是否自动
     */
    private int auto;

    /**
     * Both lists stay null until setKeys and setFiles are called, in that order.
     */
    private List<String> files;
    private List<Long> keys;

    private Scene coverSceneObj;
    private List<Scene> scenesObjs;

    public AlbumTemplateBo(long id, int w, long default_music, int old, String music_name,
                           String cover_scene, long cover, int status, String scenes, String name,
                           int credit, int h, int is_rec, long ct, int del, int auto) {
        super();
        this.id = id;
        this.w = w;
        this.default_music = default_music;
        this.old = old;
        this.music_name = music_name;
        this.cover_scene = cover_scene;
        this.cover = cover;
        this.status = status;
        this.scenes = scenes;
        this.name = name;
        this.credit = credit;
        this.h = h;
        this.is_rec = is_rec;
        this.ct = ct;
        this.del = del;
        this.auto = auto;
    }

    public AlbumTemplateBo(){}

    /**
     * @return the Files
     */
    public List<String> getFiles() {
        return files;
    }

    /**
     * @param s
     */
    public void setFiles(Context s) {
        // Each file path is the template directory with the key appended directly, with no
        // extension.
        String templatePath = PathManager.instance().dAlbumTemplateDir(s);
        List<String> filespath = new ArrayList<String>();
        // keys must be set first; calling this before setKeys throws a NullPointerException.
        for (Long key : keys) {
            filespath.add(templatePath + key);
        }
        files = filespath;
    }

    /**
     * @return keys
     */
    public List<Long> getKeys() {
        return keys;
    }

    /**
     * 解析获取相册模板的所有key
     */
    public void setKeys() {
        keys = parseAlbumTemplate();
    }

    /**
     * 是否已经全部下载完成
     */
    public boolean hasDownloaded() {
        // False when files is null or empty; true only if every path is non-empty and exists on
        // disk.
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

    private List<Long> parseAlbumTemplate() {
        // Key order is the cover scene's keys, then each scene's keys in order, then the default
        // music id last.
        List<Long> keys = new ArrayList<Long>();
        /************************** 封面场景 相关json ********************************/
        coverSceneObj = JSON.parseObject(getCover_scene(), Scene.class);
        coverSceneObj.setFiles(keys);
        /************************** scenes相关json ********************************/
        scenesObjs = JSON.parseArray(getScenes(), Scene.class);
        for (Scene scene : scenesObjs) {
            scene.setFiles(keys);
        }
        /************************** 默认背景音乐 ********************************/
        keys.add(default_music);
        return keys;
    }

    /**
     * @return the formats
     */
    public ArrayList<Integer> getFramesFormat() {
        ArrayList<Integer> formats = new ArrayList<Integer>();
        for (Scene scene : scenesObjs) {
            formats.add(scene.getImageCount());
        }
        return formats;
    }

    /**
     * @return the coverSceneObj
     */
    public Scene getCoverSceneObj() {
        return coverSceneObj;
    }

    /**
     * @param coverSceneObj the coverSceneObj to set
     */
    public void setCoverSceneObj(Scene coverSceneObj) {
        this.coverSceneObj = coverSceneObj;
    }

    /**
     * @return the scenesObjs
     */
    public List<Scene> getScenesObjs() {
        return scenesObjs;
    }

    /**
     * @param scenesObjs the scenesObjs to set
     */
    public void setScenesObjs(List<Scene> scenesObjs) {
        this.scenesObjs = scenesObjs;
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
     * @return the w
     */
    public int getW() {
        return w;
    }

    /**
     * @param w the w to set
     */
    public void setW(int w) {
        this.w = w;
    }

    /**
     * @return the default_music
     */
    public long getDefault_music() {
        return default_music;
    }

    /**
     * @param default_music the default_music to set
     */
    public void setDefault_music(long default_music) {
        this.default_music = default_music;
    }

    /**
     * @return the old
     */
    public int getOld() {
        return old;
    }

    /**
     * @param old the old to set
     */
    public void setOld(int old) {
        this.old = old;
    }

    /**
     * @return the music_name
     */
    public String getMusic_name() {
        return music_name;
    }

    /**
     * @param music_name the music_name to set
     */
    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    /**
     * @return the cover_scene
     */
    public String getCover_scene() {
        return cover_scene;
    }

    /**
     * @param cover_scene the cover_scene to set
     */
    public void setCover_scene(String cover_scene) {
        this.cover_scene = cover_scene;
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
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the scenes
     */
    public String getScenes() {
        return scenes;
    }

    /**
     * @param scenes the scenes to set
     */
    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the credit
     */
    public int getCredit() {
        return credit;
    }

    /**
     * @param credit the credit to set
     */
    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * @return the h
     */
    public int getH() {
        return h;
    }

    /**
     * @param h the h to set
     */
    public void setH(int h) {
        this.h = h;
    }

    /**
     * @return the is_rec
     */
    public int getIs_rec() {
        return is_rec;
    }

    /**
     * @param is_rec the is_rec to set
     */
    public void setIs_rec(int is_rec) {
        this.is_rec = is_rec;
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

    /**
     * @return the auto
     */
    public int getAuto() {
        return auto;
    }

    /**
     * @param auto the auto to set
     */
    public void setAuto(int auto) {
        this.auto = auto;
    }

}
