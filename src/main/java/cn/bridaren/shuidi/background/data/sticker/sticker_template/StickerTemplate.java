/*
 * Wraps one sticker template read from JSON. The constructor copies the template's credit, title,
 * recommendation flag, creation time, size and fill slots into fields. It also creates a
 * large-image file object that reports download progress and completion back to this object. Each
 * of those callbacks fills the shared Info object and posts it as a Message to the Handler given
 * through setHandler, so setHandler must be called before any download callback arrives.
 * updateTemplateInfo changes the credit in memory, in the held JSON and in the database row for
 * the current account.
 */
package cn.bridaren.shuidi.background.data.sticker.sticker_template;

import android.os.Handler;
import android.os.Message;

import cn.cydevex.netlib.DownloadTask;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Thumbnail;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerTemplate implements IFile.FileDownloadListener, DownloadTask.ProgressListener {
    private long serverId;
    public FileBase fileBase;
    private Thumbnail thumbnail;

    //模板基本信息
    private  int credit;
    private  String title;
    private  int is_rec;
    private  long createTime;  //模板的创建时间
    private  int templateWidth;   //模板的宽
    private  int templateHeight;  //模板的高
    /**
     * One entry per element of the "fill" array, in array order; the list stays empty when the
     * JSON has no such array.
     */
    private  List<FillInfo> fillInfos = new ArrayList<FillInfo>();
    /**
     * Kept so updateTemplateInfo can change one field and write the whole object back to the
     * database.
     */
    private JSONObject templateInfo;

    //模板下载的信息(进度)
    public int current;
    public  int total;
    /**
     * The same Info object is filled and attached to every message, so all queued messages refer
     * to it and show its latest values.
     */
    private StickerTemplate.Info info = new StickerTemplate.Info();
    private Handler handler;

    public StickerTemplate(long serverId , JSONObject templateInfo){
        this.serverId = serverId;
        this.templateInfo = templateInfo;
        // The large-image path is passed as both the file path and the cache path, and the two
        // registrations right after make this object receive the finish and progress callbacks.
        fileBase = new StickFile(IFile.FileType.kFileLargeImage , serverId , stickerLargeBmpPath() , stickerLargeBmpPath());
        fileBase.registerDownloadListener(this);
        fileBase.setDownloadProgressListener(this);

        //配置模板基本信息
        credit = templateInfo.optInt("credit" , 0);
        // Missing keys fall back to the opt defaults: an empty title and 0 for the numbers, which
        // is also the explicit default given for credit.
        title = templateInfo.optString("title");
        is_rec = templateInfo.optInt("is_rec");
        createTime = templateInfo.optLong("ct");
        templateWidth = templateInfo.optInt("t_w");
        templateHeight = templateInfo.optInt("t_h");

        // optJSONArray returns null when "fill" is absent or is not an array, which leaves
        // fillInfos empty.
        JSONArray fill = templateInfo.optJSONArray("fill");
        if(fill != null){
            // An element that is not an object makes getJSONObject throw, which ends the loop;
            // slots added before it stay in the list and later ones are dropped.
            try {
                for(int i = 0 ; i < fill.length() ; i++) {
                    JSONObject fillInfoItem = fill.getJSONObject(i);
                    long f_id = fillInfoItem.optLong("f_id");
                    // optDouble yields NaN for a missing or non-numeric key, so such a ratio
                    // becomes Float.NaN.
                    float f_w = (float) fillInfoItem.optDouble("f_w");
                    float f_h = (float) fillInfoItem.optDouble("f_h");
                    float f_x = (float) fillInfoItem.optDouble("f_x");
                    float f_y = (float) fillInfoItem.optDouble("f_y");

                    FillInfo fillInfo = new FillInfo();
                    fillInfo.fillId = f_id;
                    fillInfo.fillWidthRadio = f_w;
                    fillInfo.fillHeightRadio = f_h;
                    fillInfo.fillRadioX = f_x;
                    fillInfo.fillRadioY = f_y;
                    fillInfos.add(fillInfo);
                }
            } catch (JSONException e) {}
        }
    }

    public IThumbnail thumbnail() {
        // Built on the first call and reused afterwards; the thumbnail path serves as both the
        // save path and the cache path.
        if (thumbnail == null) {
            thumbnail = new StickerThumbnail(serverId(), stickerThumbnailPath() , stickerThumbnailPath());
        }
        return thumbnail;
    }

    private String stickerThumbnailPath(){ //贴纸模板缩略图path
        // No separator is added: with serverId 42 the name is the template directory string
        // followed by "42thumbnail.jpgti".
        return PathManager.instance().stickerTemplateDir() + String.valueOf(serverId()) + "thumbnail.jpgti";
    }
    /**
     * Writes the new credit into the held JSON, then overwrites the stored info text of the row
     * that matches this serverId and the current account number.
     */
    public void updateTemplateInfo(int credit) { //积分字段发生变化时，更新JSONObject info和本地数据库
        this.credit = credit;
        try {
            templateInfo.put("credit", credit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long shuiDiNumber = ShuiDi.instance().getAccount().getShuidiNum();
        TableStickerTemplate.updateByServerId(ShuiDi.instance().getDB() ,
                shuiDiNumber , serverId,templateInfo);   //更新本地数据库保存的数据
    }
    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public long serverId() {
        return serverId;
    }
    public int getCredit() {
        return credit;
    }

    public String title(){return title;}
    public long createTime(){return createTime;}
    /**
     * Any nonzero is_rec reads as true.
     */
    public boolean is_rec(){return is_rec == 0 ? false : true;}
    public int templateWidth(){return  templateWidth;}
    public int templateHeight(){return  templateHeight;}
    public List<FillInfo> fillInfos(){return fillInfos;}

    /**
     * Values are copied unchanged from f_id, f_w, f_h, f_x and f_y of one fill entry.
     */
    public static class FillInfo{ //代表填充的一张图片的一些信息
        public long fillId;
        public float fillWidthRadio;
        public  float fillHeightRadio;
        public float fillRadioX;   //距离模板原点的最左上角的比例宽
        public  float  fillRadioY;   //距离模板原点的最左上角的比例高
    }
    /**
     * Differs from FileBase only in the URL, which comes from the sticker download address for the
     * given serverId and type.
     */
    private class StickFile extends FileBase{
        public StickFile(IFile.FileType fileType, long serverId, String filePath, String cachePath) {
            super(fileType, serverId, filePath, cachePath);
        }

        @Override
        protected String getDownloadFileUrl(long serverId, IFile.FileType type) {
            return ServerConfig.downloadStickerFileUrl(serverId, type);
        }
    }
    /**
     * Payload of every Handler message; as a non-static inner class, each instance is tied to its
     * StickerTemplate.
     */
    public class Info{
        public long serverId;
        public int total;
        public int current;
    }

    private class StickerThumbnail extends Thumbnail {
        public StickerThumbnail(long serverID, String savePath, String cachePath) {
            super(serverID, savePath, cachePath);
        }

        @Override
        protected String getDownloadFileUrl(long serverID, IFile.FileType type) {
            return ServerConfig.downloadStickerFileUrl(serverID, type);
        }
    }

    public String stickerLargeBmpPath(){ //贴纸模板大图
        return PathManager.instance().stickerTemplateDir() + String.valueOf(serverId) + "largebmp.jpgti";
    }

    //贴纸模板大图下载监听
    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean succ){
        // Unregisters on every finish, successful or not; a failed download sends no message.
        fileBase.unregisterDownloadListener(this);
        //发送贴纸模板下载成功的消息给handler
        if(succ){
            // Sets current to the last known total so the receiver sees a full ratio; for example,
            // total 2048 gives current 2048.
            current = total;
            Message msg = Message.obtain();
            info.total = total;
            info.current = current;
            info.serverId = serverId;
            msg.obj = info;
            handler.sendMessage(msg);
        }
    }
    @Override
    public void onDownloadProgressUpdate(int total, int current){
        // Also kept in the public fields, so onFileDownloadFinish can reuse the last total.
        this.total = total;
        this.current = current;
        Message msg = Message.obtain();
        info.total = total;
        info.current = current;
        info.serverId = serverId;
        msg.obj = info;
        handler.sendMessage(msg);
    }
}
