/*
 * Builds an album template from a server JSON object: parsrTemplate reads the base fields and the
 * music, then turns each scene entry into a Scene whose root Element tree carries per-element
 * properties and timed animations. While parsing, each rc image element is recorded both in the
 * template-wide files list and in its scene's rcList, so the same FileTemplate objects serve
 * lookup and download. The lazily created TemplateDownloader is given that list and the music
 * file, and hasDownloaded checks the same objects. updateTemplateInfo relies on the JSON kept by a
 * successful parse.
 */
package cn.bridaren.shuidi.background.data.album_template.template.data_structure;

import android.os.Handler;
import android.util.Log;

import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.data.album.AlbumMusic;
import cn.bridaren.shuidi.background.data.album.AlbumMusicManager;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.AAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.Anima;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.CommonProperty;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.RAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.SAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.TAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.TemplateDownloader;
import cn.bridaren.shuidi.background.db.TableDAlbumTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAlbumTemplate {
    public static final String[] elementTypes = new String[]{"img", "rc", "txt", "view"};
    /**
     * Entries 3 to 5 double as the JSON keys for an element's static rotation in
     * parseCommonProperty, tried in that order.
     */
    public static final String[] aniTypes = new String[]{"translate", "scale", "alpha", "rotateZ", "rotateY", "rotateX"};

    public int id;//模板id

    /**
     * Defaults to 16:9 until parsing replaces it with w and h.
     */
    public int w = 16, h = 9;//宽高比
    public int is_rec = 0;
    public int is_default = 0;

    /**
     * Stays null without cover_scene; it is never added to sceneList, so getFramesFormat leaves it
     * out.
     */
    public Scene coverScene = null;//封面场景
    public int cover;
    public String name;//模板名字
    public int auto;
    public int musicServerId;
    public String musicName;

    /**
     * Every rc image met while parsing, in document order; handed to the downloader and checked by
     * hasDownloaded.
     */
    private List<FileBase> files = new ArrayList<FileBase>();
    /**
     * Stays null until parsrTemplate gets as far as resolving default_music.
     */
    private AlbumMusic musicFile;
    private IAlbumMusicManager musicManager = ShuiDi.instance().getAlbumMusicManager();

    public ArrayList<Scene> sceneList = new ArrayList<Scene>();

    private int credit;

    public int getCredit() {
        return credit;
    }

    public void addScene(Scene ascene) {
        sceneList.add(ascene);
    }

    public void setHandler(Handler rh) {
        getDownloader().setHandler(rh);
    }

    public void download() {
        getDownloader().download();
    }

    private TemplateDownloader downloader;

    /**
     * Built once and cached. The musicFile value is passed at creation, so requesting the
     * downloader (also through setHandler or download) before parsrTemplate leaves it with a null
     * music file even after a later parse.
     */
    public TemplateDownloader getDownloader() {
        if (downloader == null)
            this.downloader = new TemplateDownloader(this, files, musicFile);
        return this.downloader;
    }

    /**
     * Stops at the first file not yet downloaded, then a pending music download forces false too.
     * With an empty files list the flag never becomes true, so the result is false.
     */
    public boolean hasDownloaded() {
        boolean hasFileDownloaded = false;
        for (FileBase rFile : files) {
            hasFileDownloaded = rFile.hasDownloaded();
            if (!hasFileDownloaded)
                break;
        }

        if (musicFile.needDownload())
            hasFileDownloaded = false;

        return hasFileDownloaded;
    }

    /**
     * One imageCount per scene in sceneList order, e.g. scenes with 3, 1 and 2 images give [3, 1,
     * 2].
     */
    public ArrayList<Integer> getFramesFormat() {
        ArrayList<Integer> frames = new ArrayList<Integer>();
        for (Scene scene : this.sceneList) {
            frames.add(scene.imageCount);
        }
        return frames;
    }

    /**
     * Stores the credit in the field and in the JSON kept from parsing, then writes that whole
     * JSON to the database row for the current account's number and this template id. Needs a
     * prior parse with status 1, since only that sets templateInfo; a failing put is only printed
     * and the database update still runs.
     */
    public void updateTemplateInfo(int credit) {
        this.credit = credit;
        try {
            this.templateInfo.put("credit", credit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long shuiDiNumber = ShuiDi.instance().getAccount().getShuidiNum();
        TableDAlbumTemplate.updateByServerId(ShuiDi.instance().getDB(), shuiDiNumber, this.id, this.templateInfo);
    }

    private JSONObject templateInfo;

    /**
     * Does nothing unless status is 1. Keys read with get (id, w, h, name, default_music, scenes)
     * throw when missing; the exception is printed and parsing stops there, keeping the fields set
     * so far, while opt keys fall back to 0 or an empty string.
     */
    public void parsrTemplate(JSONObject jOb) {
        try {
            if (jOb.optInt("status") == 1) {
                templateInfo = jOb;
                //模板基础参数
                id = jOb.getInt("id");

                w = jOb.getInt("w");
                h = jOb.getInt("h");
                credit = jOb.optInt("credit", 0);

                is_rec = jOb.optInt("is_rec");
                is_default = jOb.optInt("is_default");

                name = jOb.getString("name");
                auto = jOb.optInt("auto");
                /*音乐信息，因为和本地音乐公用索引，所以先添加到本地音乐索引列中去*/
                musicServerId = jOb.getInt("default_music");
                musicName = jOb.optString("music_name");
                if (musicName == null || musicName.equals(""))
                    musicName = "默认音乐";
                musicManager.addServerMusic(musicServerId, musicName);
                // The cast requires the manager to be an AlbumMusicManager; it maps the server id
                // just registered to the local id used to fetch the AlbumMusic.
                int musicId = ((AlbumMusicManager) musicManager).musicIDWithServerID(musicServerId);
                musicFile = musicManager.musicWithID(musicId);


                cover = jOb.optInt("cover");
                JSONObject coverSceneJSON = jOb.optJSONObject("cover_scene");
                if (coverSceneJSON != null) {
                    this.coverScene = parseScene(coverSceneJSON);
                }
                // Scenes are appended in array order; parseScene returns its Scene even when it
                // threw partway, so such a scene is still added with the fields it got.
                JSONArray scenes = jOb.getJSONArray("scenes");
                for (int iScene = 0; iScene < scenes.length(); iScene++) {
                    JSONObject jO = scenes.getJSONObject(iScene);
                    Scene aScene = parseScene(jO);
                    if (aScene != null) {
                        this.addScene(aScene);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a Scene, possibly with defaults left where a required key was missing. Only
     * the first entry of items becomes the root element; further entries are ignored.
     */
    private Scene parseScene(JSONObject jOb) {
        Scene aScene = new Scene();
        try {
            aScene.id = jOb.optInt("id");

            aScene.imageCount = jOb.getInt("imageCount");
            aScene.duration = jOb.getLong("duration");
            // optString gives an empty string for a missing inAni, which fromType maps to fadeIn.
            String inAnimationType = jOb.optString("inAni");
            if (inAnimationType != null) {
                aScene.inAnim = Scene.InAnimationType.fromType(inAnimationType);
            } else {
                aScene.inAnim = Scene.InAnimationType.fadeIn;
            }

            // Any entrance other than fadeIn, including none, needs inAniDuration and both
            // offsets; a missing one skips the items parse below.
            if (aScene.inAnim != Scene.InAnimationType.fadeIn) {
                aScene.setInAnimationDuration(jOb.getLong("inAniDuration"));
                aScene.setInAnimationOffsetX((float) jOb.getDouble("inAniOffsetX"));
                aScene.setInAnimationOffsetY((float) jOb.getDouble("inAniOffsetY"));
            }
            JSONArray itemsArr = jOb.getJSONArray("items");
            if (itemsArr != null && itemsArr.length() > 0) {
                Element element = parseElement(itemsArr.getJSONObject(0), aScene);
                aScene.element = element;
            }
        } catch (JSONException e) {
            Log.e("TEST", "解析Scene出错!");
            e.printStackTrace();
        }
        return aScene;
    }

    /**
     * Builds the element, then its animations in anis order, then each items child recursively
     * with the same scene, so rc images anywhere in the subtree register in that scene's rcList.
     * An exception stops the remaining animations or children, but the partly built element is
     * still returned.
     */
    private Element parseElement(JSONObject jOb, Scene scene) {
        Element element = null;
        CommonProperty cp = parseCommonProperty(jOb, scene);
        if (cp != null) {
            element = new Element(cp);
        }
        try {
            if (jOb.has("anis")) {//动画
                JSONArray anis = jOb.getJSONArray("anis");
                for (int i = 0; i < anis.length(); i++) {
                    // One anis entry may expand into several animations, and parsing it updates
                    // the element's running alpha and scale, so later entries are computed
                    // relative to earlier ones.
                    ArrayList<Anima> anims = parseAnima(element, anis.getJSONObject(i));
                    for (Anima a : anims) {
                        element.addAnimation(a);
                    }
                }
            }

            if (jOb.has("items")) {//element数组
                JSONArray children = jOb.getJSONArray("items");
                for (int iChild = 0; iChild < children.length(); iChild++) {
                    Element ele = parseElement(children.getJSONObject(iChild), scene);
                    element.addChild(ele);
                }
            }
        } catch (JSONException e) {
            Log.e("TEST", "element解析出错");
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Reads position, alpha, an optional static rotation and the type-specific fields. Only the
     * first rotation key present (rotateZ, rotateY, rotateX) is used, and rType stays null when
     * none is present. A missing required key leaves later fields at their defaults, but the
     * object is still returned.
     */
    private CommonProperty parseCommonProperty(JSONObject jOb, Scene s) {
        CommonProperty cp = new CommonProperty();
        try {
            cp.x = (float) jOb.getDouble("x");
            cp.y = (float) jOb.getDouble("y");
            cp.alpha = (float) jOb.getDouble("alpha");
            JSONObject jsonObject = null;
            cp.rType = null;
            if (jOb.has(aniTypes[3])) {
                cp.rType = CommonProperty.KRotateType.getInstanceByString(aniTypes[3]);
                jsonObject = jOb.getJSONObject(aniTypes[3]);
                cp.pivotX = (float) jsonObject.getDouble("pivotX");
                cp.pivotY = (float) jsonObject.getDouble("pivotY");
                cp.degree = (float) jsonObject.getDouble("degree");
            } else if (jOb.has(aniTypes[4])) {
                cp.rType = CommonProperty.KRotateType.getInstanceByString(aniTypes[4]);
                jsonObject = jOb.getJSONObject(aniTypes[4]);
                cp.pivotX = (float) jsonObject.getDouble("pivotX");
                cp.pivotZ = (float) jsonObject.getDouble("pivotZ");
                cp.degree = (float) jsonObject.getDouble("degree");
            } else if (jOb.has(aniTypes[5])) {
                cp.rType = CommonProperty.KRotateType.getInstanceByString(aniTypes[5]);
                jsonObject = jOb.getJSONObject(aniTypes[5]);
                cp.pivotY = (float) jsonObject.getDouble("pivotX");
                cp.pivotZ = (float) jsonObject.getDouble("pivotZ");
                cp.degree = (float) jsonObject.getDouble("degree");
            }

            // When the type lookup gives null the switch is skipped, so no size, resource or text
            // fields are read.
            cp.type = CommonProperty.KType.getInstanceByString(jOb.getString("type"));
            if (cp.type != null) {
                switch (cp.type) {
                    case rc:
                        cp.w = (float) jOb.getDouble("w");
                        cp.h = (float) jOb.getDouble("h");
                        cp.rcId = jOb.getLong("rcId");
                        // The rc image has no local path and caches under its resource id, e.g.
                        // rcId 42 becomes 42.jpgti in the template directory.
                        FileTemplate rc = new FileTemplate(IFile.FileType.kFileLargeImage, cp.rcId, null, dAlbumThumbnailPath(cp.rcId));
                        // Each occurrence appends to files, so an id used twice is listed twice
                        // there, while the scene map keeps only the last FileTemplate for that id.
                        files.add(rc);

                        s.rcList.put(cp.rcId, rc);
                        break;
                    case img:
                        cp.w = (float) jOb.getDouble("w");
                        cp.h = (float) jOb.getDouble("h");
                        cp.whRatio = (float) jOb.getDouble("whRatio");
                        break;
                    case view:
                        cp.w = (float) jOb.getDouble("w");
                        cp.h = (float) jOb.getDouble("h");
                        break;
                    case txt:
                        cp.color = jOb.optInt("color");
                        cp.size = jOb.optInt("size");
                        cp.font = jOb.optString("font");
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            Log.e("TEST", "CommonProperty解析出错！");
            e.printStackTrace();
        }
        return cp;
    }

    /**
     * Expands one anis entry into animations laid back to back. Each of repeat_count rounds
     * (default 1) adds a forward animation and, when revert is 1, an inverse right after,
     * advancing startOffset by duration each time; e.g. start_t 100, duration 500, repeat_count 2,
     * revert 1 give offsets 100, 600, 1100, 1600. A JSONException returns what was built so far.
     */
    private ArrayList<Anima> parseAnima(Element element, JSONObject jOb) {
        ArrayList<Anima> animas = new ArrayList<Anima>();
        try {
            long startOffset = jOb.getLong("start_t");
            long duration = jOb.getLong("duration");
            Anima.KAnimType type = Anima.KAnimType.getInstanceByString(jOb.getString("type"));
            String interpolatorStr = jOb.optString("interpolator");
            Anima.KInterpolator interType = Anima.KInterpolator.getInstanceByString(interpolatorStr);
            int revert = 0;
            int repeatCount = 1;
            if (jOb.has("revert"))
                revert = jOb.getInt("revert");
            if (jOb.has("repeat_count"))
                repeatCount = jOb.getInt("repeat_count");

            // A repeat_count of zero or less adds nothing, yet the alpha and scale updates after
            // the loops still run when revert is 0.
            switch (type) {
                case kAlpha:
                    while (repeatCount > 0) {
                        Anima a = new AAnimation(startOffset, duration, interType, type);
                        ((AAnimation) a).initAnimation((float) jOb.getDouble("dA"));
                        startOffset += duration;
                        animas.add(a);

                        // The reverse fades back to the alpha the element had before this entry.
                        if (revert == 1) {
                            Anima revertAnima = new AAnimation(startOffset, duration, interType, type);
                            ((AAnimation) revertAnima).initAnimation(element.theCurrentAlpha);
                            startOffset += duration;
                            animas.add(revertAnima);
                        }
                        repeatCount--;
                    }

                    // Without revert the element ends at dA, which the next alpha entry's reverse
                    // returns to.
                    if (revert == 0)
                        element.theCurrentAlpha = (float) jOb.getDouble("dA");
                    break;
                // Factors are relative to the current scale: with theCurrentScaleX 1 and sx 2 the
                // forward factor is 2 and the reverse 0.5.
                case kScale:
                    while (repeatCount > 0) {
                        Anima a = new SAnimation(startOffset, duration, interType, type);
                        ((SAnimation) a).initAnimation((float) jOb.getDouble("pivotX"), (float) jOb.getDouble("pivotY"), (float) jOb.getDouble("sx") / element.theCurrentScaleX,
                                (float) jOb.getDouble("sy") / element.theCurrentScaleY);
                        startOffset += duration;
                        animas.add(a);

                        if (revert == 1) {
                            Anima ra = new SAnimation(startOffset, duration, interType, type);
                            ((SAnimation) ra).initAnimation((float) jOb.getDouble("pivotX"), (float) jOb.getDouble("pivotY"), element.theCurrentScaleX / (float) jOb.getDouble("sx"),
                                    element.theCurrentScaleY / (float) jOb.getDouble("sy"));
                            startOffset += duration;
                            animas.add(ra);
                        }
                        repeatCount--;
                    }

                    // The stored scale becomes sx divided by the old scale, e.g. 2 / 1 = 2, which
                    // the next scale entry divides by.
                    if (revert == 0) {
                        element.theCurrentScaleX = (float) jOb.getDouble("sx") / element.theCurrentScaleX;
                        element.theCurrentScaleY = (float) jOb.getDouble("sy") / element.theCurrentScaleY;
                    }
                    break;
                // Rotation updates no element state; the reverse negates degree around the same
                // pivot.
                case kRotateZ:
                    while (repeatCount > 0) {
                        Anima a = new RAnimation(startOffset, duration, interType, type);
                        ((RAnimation) a).initAnimation((float) jOb.getDouble("pivotX"), (float) jOb.getDouble("pivotY"),
                                (float) jOb.getDouble("degree"));
                        startOffset += duration;
                        animas.add(a);
                        if (revert == 1) {
                            Anima ra = new RAnimation(startOffset, duration, interType, type);
                            ((RAnimation) ra).initAnimation((float) jOb.getDouble("pivotX"), (float) jOb.getDouble("pivotY"),
                                    (-1) * (float) jOb.getDouble("degree"));
                            startOffset += duration;
                            animas.add(ra);
                        }
                        repeatCount--;
                    }
                    break;
                // The reverse negates all three offsets, returning the element to where this entry
                // started.
                case kTranslate:
                    while (repeatCount > 0) {
                        Anima a = new TAnimation(startOffset, duration, interType, type);
                        ((TAnimation) a).initAnimation((float) jOb.getDouble("dX"), (float) jOb.getDouble("dY"), (float) jOb.getDouble("dZ"));
                        startOffset += duration;
                        animas.add(a);
                        if (revert == 1) {
                            Anima ra = new TAnimation(startOffset, duration, interType, type);
                            ((TAnimation) ra).initAnimation((-1) * (float) jOb.getDouble("dX"), (-1) * (float) jOb.getDouble("dY"), (-1) * (float) jOb.getDouble("dZ"));
                            startOffset += duration;
                            animas.add(ra);
                        }
                        repeatCount--;
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e("TEST", "解析动画出错!");
            e.printStackTrace();
        }
        return animas;
    }

    /**
     * Template directory, then the resource id, then the .jpgti suffix.
     */
    private String dAlbumThumbnailPath(long rcId) {
        return PathManager.instance().dAlbumTemplateDir() + String.valueOf(rcId) + ".jpgti";
    }

    private String dAlbumMusicPath(long musicid) {
        return PathManager.instance().dAlbumTemplateDir() + String.valueOf(id) + ".mp3ti";
    }
}
