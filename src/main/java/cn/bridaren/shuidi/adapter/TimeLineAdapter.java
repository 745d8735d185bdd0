/*
 * Binds a mixed list of timeline entries through BaseMultiItemQuickAdapter. The constructor
 * registers one layout per NoteType value, and convert picks a binder from the holder's view type.
 * Most binders fill a formatted date, a second time line from BabyTimeUtils and a creator name,
 * then add their own content: voice length, weight or height in the chosen unit, or up to three
 * media thumbnails. Every row click goes to the listener passed in. Media rows also wire a share
 * button, which posts the group number and opens a share dialog with the returned url, and an
 * auto-play button, which builds an album from the group's non-video images and the first template
 * flagged auto.
 */
package cn.bridaren.shuidi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.AlbumTemplateDaoImp;
import cn.bridaren.shuidi.db.GroupDaoImp;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.entity.GroupBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.entity.other.TimeLineItem;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.BabyTimeUtils;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.ShareUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.SDImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineAdapter extends BaseMultiItemQuickAdapter<TimeLineItem> {
    /**
     * Kept from the constructor and used for FamilyInfoManager name lookups and the birthday
     * string; the other binders read the base adapter's mContext instead.
     */
    private Context context;
    private final InterfaceManager.OnItemClickListener listener;
    public TimeLineAdapter(Context context, List<TimeLineItem> data, InterfaceManager.OnItemClickListener listener) {
        super(data);
        this.context=context;
        this.listener=listener;
        // Each registration pairs a NoteType int with a layout; convert switches on the same
        // NoteType values, so a new type needs both a registration here and a case below.
        addItemType(NoteType.TYPE_RECORD.toInt(), R.layout.time_line_record_item);
        addItemType(NoteType.TYPE_PICTURE.toInt(), R.layout.time_line_image_item);
        addItemType(NoteType.TYPE_VOICE.toInt(), R.layout.time_line_voice_item);
        addItemType(NoteType.TYPE_VIDEO.toInt(), R.layout.time_line_video_item);
        addItemType(NoteType.TYPE_WEIGHT.toInt(), R.layout.time_line_weight_item);
        addItemType(NoteType.TYPE_HEIGHT.toInt(), R.layout.time_line_height_item);
        addItemType(NoteType.TYPE_BIRTHDAY.toInt(), R.layout.time_line_baby_birthday_item);
        addItemType(NoteType.TYPE_BOTTOMPADDING.toInt(), R.layout.time_line_baby_bottompadding_item);
        addItemType(NoteType.TYPE_AD.toInt(), R.layout.time_line_ad_item);
    }


    @Override
    protected void convert(BaseViewHolder helper, final TimeLineItem item) {
        View view = helper.getConvertView();
        // The click listener is replaced on every bind, so a recycled view reports the item it
        // currently shows; the position argument is always 0.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item,0);
            }
        });
        // Video and picture rows share one binder, since a media group can mix both kinds.
        switch (NoteType.valueOf(helper.getItemViewType())) {
            case TYPE_RECORD:
                convertRecords(helper, item);
                break;
            case TYPE_VIDEO:
            case TYPE_PICTURE:
                convertImagesVideo(helper, item);
                break;
            case TYPE_VOICE:
                convertVoices(helper, item);
                break;
            case TYPE_WEIGHT:
                convertWeights(helper, item);
                break;
            case TYPE_HEIGHT:
                convertHeights(helper, item);
                break;
            case TYPE_BIRTHDAY:
                convertBirthDay(helper, item);
                break;
            case TYPE_BOTTOMPADDING:
                convertBottomPadding(helper, item);
                break;
            case TYPE_AD:
                convertAd(helper, item);
                break;
        }
    }

    /**
     * When the ad view is already the container's first child nothing happens, so scrolling back
     * to the row neither re-adds nor re-renders it.
     */
    private void convertAd(BaseViewHolder helper, TimeLineItem item) {
        NativeExpressADView adView=item.getAdView();
        ViewGroup container=helper.getView(R.id.express_ad_container);
        if(container.getChildCount()>0&&container.getChildAt(0)==adView){

        }else{
            // The container may still hold another ad from the item this recycled holder showed
            // before.
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            // Android allows a view only one parent, and addView throws if the ad view is still
            // attached to another holder's container, so it is detached first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            adView.render();
        }
    }

    /**
     * The padding row carries no data; its layout alone supplies the space.
     */
    private void convertBottomPadding(BaseViewHolder helper, TimeLineItem item) {
    }

    private void convertVoices(BaseViewHolder helper, TimeLineItem item) {
        String title = item.getVoiceInfo().getText();
        TextView voiceTitle = (TextView) helper.getView(R.id.voice_title);
        if (!TextUtils.isEmpty(title)) {
            voiceTitle.setVisibility(View.VISIBLE);
            voiceTitle.setText(title);
        } else {
            voiceTitle.setVisibility(View.GONE);
        }
        // create_time is in seconds, so it is scaled to milliseconds before formatting.
        String createTimeReal = TimeUtil.formatDate(item.getVoiceInfo().getCreate_time() * 1000l, "yyyy.MM.dd");
        helper.setText(R.id.createTime_real, createTimeReal);

        // The second time line is derived by BabyTimeUtils from the creation time and the child's
        // B timestamp, which the birthday row also formats as its date.
        helper.setText(R.id.createTime, BabyTimeUtils.getTime(item.getVoiceInfo().getCreate_time(), item.getChild().getB()));
        String showName = FamilyInfoManager.getMtNameById(context, item.getVoiceInfo().getCid());
        showCreatorName(helper, showName);
        long voiceTime=item.getVoiceInfo().getAudio_du();
        // audio_du counts seconds, for example 45 shows "45秒" and 125 gives 125/60 = 2 and 125%60
        // = 5, shown as "2分5秒".
        if(voiceTime<60){
            helper.setText(R.id.time_length,voiceTime+"秒");
        }else{
            helper.setText(R.id.time_length,voiceTime/60+"分"+voiceTime%60+"秒");
        }
    }

    private void convertBirthDay(BaseViewHolder helper, TimeLineItem item) {
        String createTimeReal = TimeUtil.formatDate(item.getChild().getB() * 1000l, "yyyy.MM.dd");
        helper.setText(R.id.createTime_real, createTimeReal);

        helper.setText(R.id.createTime, BabyTimeUtils.getTime(item.getChild().getB(), item.getChild().getB()));
        // The birthday row has no author, so the creator label is always hidden.
        helper.getView(R.id.creator).setVisibility(View.GONE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getChild().getB() * 1000L);
        helper.setText(R.id.title, TimeUtil.formateDate(calendar));
        helper.setText(R.id.comtent,context.getString(R.string.birth,item.getChild().getN()));
    }

    private void convertRecords(BaseViewHolder helper, TimeLineItem item) {
        String createTimeReal = TimeUtil.formatDate(item.getRecordInfo().getCreate_time() * 1000l, "yyyy.MM.dd");
        helper.setText(R.id.createTime_real, createTimeReal);
        helper.setText(R.id.createTime,BabyTimeUtils.getTime(item.getRecordInfo().getCreate_time(), item.getChild().getB()));
        String showName=FamilyInfoManager.getMtNameById(context,item.getRecordInfo().getCid());
        showCreatorName(helper, showName);
        // pics holds a JSON array text of picture ids, and only the first id is shown.
        if(item.getRecordInfo().getPics()!=null) {
            helper.getView(R.id.image).setVisibility(View.VISIBLE);
            long pic_id=0;
            // If the text does not parse, the exception is only logged and pic_id stays 0. If the
            // array is empty, the view is hidden but the loader below still runs with id 0.
            try {
                JSONArray Array = new JSONArray(item.getRecordInfo().getPics());
                if(Array.length()>0){
                    pic_id=Array.optLong(0);
                    helper.getView(R.id.image).setVisibility(View.VISIBLE);
                }else{
                    helper.getView(R.id.image).setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String imageUrl = DownloadUrl.getThumbUrl(true, pic_id);
            FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image), imageUrl, String.valueOf(pic_id));
        }else{
            helper.getView(R.id.image).setVisibility(View.GONE);
        }
        helper.setText(R.id.comtent,item.getRecordInfo().getText());
    }

    private void convertWeights(BaseViewHolder helper, TimeLineItem item) {
        // The real-date line formats the weight record's age field as seconds, while the second
        // line uses create_time.
        String createTimeReal = TimeUtil.formatDate(item.getWeightInfo().getAge() * 1000l, "yyyy.MM.dd");
        helper.setText(R.id.createTime_real,createTimeReal );
        helper.setText(R.id.createTime,BabyTimeUtils.getTime(item.getWeightInfo().getCreate_time(), item.getChild().getB()));
        String showName= FamilyInfoManager.getMtNameById(context,item.getWeightInfo().getCid());
        showCreatorName(helper, showName);
        String childName=item.getChild()==null?"":item.getChild().getN();
        String department;
        if(SPUtils.isKgWeightUnit(mContext)) {
            department = mContext.getString(R.string.weight_kg);
        }else{
            department = mContext.getString(R.string.weight_jin);
        }
        // The empty-string start makes the next += concatenate the float as text; the stored value
        // is shown as kilograms, and jin doubles it, so 3.5 becomes "7.0".
        String weightValue=SPUtils.isKgWeightUnit(mContext)?"":"";
        weightValue+=SPUtils.isKgWeightUnit(mContext)?item.getWeightInfo().getWeight():item.getWeightInfo().getWeight()*2f;
        helper.setText(R.id.comtent, mContext.getString(R.string.today_weight, childName,weightValue,department));
    }

    private void convertHeights(BaseViewHolder helper, TimeLineItem item) {
        // As with weight, the date line uses the height record's age field and the second line
        // uses create_time.
        String createTimeReal = TimeUtil.formatDate(item.getHeightInfo().getAge() * 1000l, "yyyy.MM.dd");
        helper.setText(R.id.createTime_real,createTimeReal );
        helper.setText(R.id.createTime,BabyTimeUtils.getTime(item.getHeightInfo().getCreate_time(), item.getChild().getB()));
        String showName= FamilyInfoManager.getMtNameById(context,item.getHeightInfo().getCid());
        showCreatorName(helper, showName);
        String childName=item.getChild()==null?"":item.getChild().getN();
        String department;
        if(SPUtils.isCmHeightUnit(mContext)) {
             department= mContext.getString(R.string.height_cm);
        }else{
            department= mContext.getString(R.string.height_m);
        }
        // The height is stored in centimetres; in cm mode the raw float is shown, such as "75.5".
        float h=item.getHeightInfo().getHeight();
        DecimalFormat df=new DecimalFormat("#.##");
        String heightVal=SPUtils.isCmHeightUnit(mContext)?"":"";
        // In metre mode the value is divided by 100 and "#.##" keeps up to two decimals with
        // trailing zeros dropped: 120 becomes "1.2" and 75 becomes "0.75".
        heightVal+=SPUtils.isCmHeightUnit(mContext)?h:df.format(h/100);
        helper.setText(R.id.comtent, mContext.getString(R.string.today_height, childName,heightVal,department));
    }

    //单图单视频-图片全部展示，双图-两图分开各展示一半，多图-3张图片，一半用来展示第一张其他的一一个小格展示
    private void convertImagesVideo(BaseViewHolder helper, TimeLineItem item) {

        // The first entry provides the group number and fallback time, so the list must hold at
        // least one entry.
        final NoteBo bo = item.getImageInfos().get(0);
        final long gno=bo.getGno();
        // The group comes from the local database by gno; its title line shows only when the group
        // exists and has a title.
        GroupBo groupBo=GroupDaoImp.queryDataByGno(gno);
        TextView groupTitle = (TextView) helper.getView(R.id.group_title);
        if(groupBo!=null&&!TextUtils.isEmpty(groupBo.getTitle())){
            groupTitle.setVisibility(View.VISIBLE);
            groupTitle.setText(groupBo.getTitle());
        }else{
            groupTitle.setVisibility(View.GONE);
        }
        // The group's when value is the preferred time. A value with seven decimal digits is
        // multiplied by 1000, so 1234567 becomes 1234567000 before the seconds-to-milliseconds
        // step.
        long time=groupBo!=null?groupBo.getWhen():0l;
        if(String.valueOf(time).length()==7){
            time*=1000;
        }
        // With no group, or a when of 0, the first entry's create_time is used instead.
        if(time==0l){
            time=bo.getCreate_time();
        }
        String createTimeReal = TimeUtil.formatDate(time*1000l, "yyyy.MM.dd");
        helper.setText(R.id.createTime_real, createTimeReal);
        helper.setText(R.id.createTime,BabyTimeUtils.getTime(time, item.getChild().getB()));
        // The creator is the group's cter_id, or the first entry's user_id when the group is not
        // found locally.
        String showName=FamilyInfoManager.getMtNameById(context,groupBo==null?item.getImageInfos().get(0).getUser_id():groupBo.getCter_id());
        showCreatorName(helper, showName);


        // The count label shows the full list size even though at most three thumbnails are drawn.
        helper.setText(R.id.imageCount, "" + item.getImageInfos().size());
        // One entry fills the whole cell, two split it in halves, and three or more show the first
        // large with two small cells beside it; entries past the third are not drawn.
        if (item.getImageInfos().size() == 1) {
            helper.getView(R.id.item_right).setVisibility(View.GONE);
            helper.getView(R.id.image_item3).setVisibility(View.GONE);
            final NoteBo bo1 = item.getImageInfos().get(0);
            String imageUrl;
            // A video shows a cover fetched by getUrl under its id plus "_c", while a picture uses
            // getThumbUrl with its plain id; the same rule repeats for every cell below.
            if(bo1.getSdtype()==NoteType.TYPE_VIDEO.toInt()){
                imageUrl = DownloadUrl.getUrl(true, bo1.getId()+"_c");
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image1), imageUrl,bo1.getId()+"_c");
            }else {
                imageUrl = DownloadUrl.getThumbUrl(true, bo1.getId());
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image1), imageUrl,String.valueOf(bo1.getId()));
            }
            // Only the first play overlay is set here because the right column holding the others
            // is hidden.
            showVideoIcon(bo1.getSdtype(),helper.getView(R.id.video1));
        } else if (item.getImageInfos().size() == 2) {
            helper.getView(R.id.item_right).setVisibility(View.VISIBLE);
            helper.getView(R.id.image_item3).setVisibility(View.GONE);
            String imageUrl;
            NoteBo bo1 = item.getImageInfos().get(0);
            if(bo1.getSdtype()==NoteType.TYPE_VIDEO.toInt()){
                imageUrl = DownloadUrl.getUrl(true, bo1.getId()+"_c");
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image1), imageUrl,bo1.getId()+"_c");
            }else {
                imageUrl = DownloadUrl.getThumbUrl(true, bo1.getId());
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image1), imageUrl,String.valueOf(bo1.getId()));
            }
            NoteBo bo2 = item.getImageInfos().get(1);
            if(bo2.getSdtype()==NoteType.TYPE_VIDEO.toInt()){
                imageUrl = DownloadUrl.getUrl(true, bo2.getId()+"_c");
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image2), imageUrl,bo2.getId()+"_c");
            }else {
                imageUrl = DownloadUrl.getThumbUrl(true, bo2.getId());
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image2), imageUrl,String.valueOf(bo2.getId()));
            }
            showVideoIcon(bo1.getSdtype(),helper.getView(R.id.video1));
            showVideoIcon(bo2.getSdtype(),helper.getView(R.id.video2));
        } else if (item.getImageInfos().size() >= 3) {
            helper.getView(R.id.item_right).setVisibility(View.VISIBLE);
            helper.getView(R.id.image_item3).setVisibility(View.VISIBLE);
            String imageUrl;
            NoteBo bo1 = item.getImageInfos().get(0);
            if(bo1.getSdtype()==NoteType.TYPE_VIDEO.toInt()){
                imageUrl = DownloadUrl.getUrl(true, bo1.getId()+"_c");
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image1), imageUrl,bo1.getId()+"_c");
            }else {
                imageUrl = DownloadUrl.getThumbUrl(true, bo1.getId());
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image1), imageUrl,String.valueOf(bo1.getId()));
            }
            NoteBo bo2 = item.getImageInfos().get(1);
            if(bo2.getSdtype()==NoteType.TYPE_VIDEO.toInt()){
                imageUrl = DownloadUrl.getUrl(true, bo2.getId()+"_c");
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image2), imageUrl,bo2.getId()+"_c");
            }else {
                imageUrl = DownloadUrl.getThumbUrl(true, bo2.getId());
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image2), imageUrl,String.valueOf(bo2.getId()));
            }
            NoteBo bo3 = item.getImageInfos().get(2);
            if(bo3.getSdtype()==NoteType.TYPE_VIDEO.toInt()){
                imageUrl = DownloadUrl.getUrl(true, bo3.getId()+"_c");
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image3), imageUrl,bo3.getId()+"_c");
            }else {
                imageUrl = DownloadUrl.getThumbUrl(true, bo3.getId());
                FrescoUtils.setImageURI(mContext,(SDImageView) helper.getView(R.id.image3), imageUrl, String.valueOf(bo3.getId()));
            }
            showVideoIcon(bo1.getSdtype(),helper.getView(R.id.video1));
            showVideoIcon(bo2.getSdtype(),helper.getView(R.id.video2));
            showVideoIcon(bo3.getSdtype(),helper.getView(R.id.video3));
        }
        // The share preview image follows the same video-cover or thumbnail rule, always taken
        // from the first entry.
        NoteBo bo1 = item.getImageInfos().get(0);
        String shareImageUrl;
        if(bo1.getSdtype()==NoteType.TYPE_VIDEO.toInt()){
            shareImageUrl = DownloadUrl.getUrl(true, bo1.getId()+"_c");
        }else {
            shareImageUrl = DownloadUrl.getThumbUrl(true, bo1.getId());
        }
        // The anonymous listener can capture only an effectively final local, so the chosen url is
        // copied into one.
        final String finalShareImageUrl = shareImageUrl;
        helper.getView(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MBo mBo = item.getChild();
                // Unlike the row's date, item.getCreateTime() is passed to formatDate without
                // multiplying by 1000.
                String date = TimeUtil.formatDate(item.getCreateTime(), "yyyy.MM.dd");
                int imageSize = item.getImageInfos().size();
                // mContext is cast to BaseActivity, so this adapter must be created with a
                // BaseActivity context or sharing throws ClassCastException. A missing child falls
                // back to the generic baby string as the name.
                getShareUrl((BaseActivity) mContext, gno, mBo == null ? mContext.getString(R.string.baby) : mBo.getN(), date, imageSize, finalShareImageUrl);
            }
        });
        helper.getView(R.id.auto_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPlayAlbum(item);
            }
        });
    }

    /**
     * Builds an album from the local template flagged auto and the row's pictures, then opens the
     * album player through the router.
     */
    private void autoPlayAlbum(TimeLineItem item) {
        List<AlbumTemplateBo> templateBoes=AlbumTemplateDaoImp.queryAll();
        AlbumTemplateBo autoDAlbumTemplate=null;
        // Only the first template with auto equal to 1 is used; with none, a toast is shown and
        // nothing opens.
        for(AlbumTemplateBo templateBo:templateBoes){
            if(templateBo.getAuto()==1){
                autoDAlbumTemplate=templateBo;
                break;
            }
        }
        if(autoDAlbumTemplate==null){
            ToastUtils.showToast(mContext,R.string.no_template);
            return;
        }
        AlbumBo albumBo=new AlbumBo();
        ArrayList<Long> imageIds=new ArrayList<>();
        if(item.getImageInfos()!=null&&item.getImageInfos().size()>0){
            for(int i=0;i<item.getImageInfos().size();i++){
                NoteBo noteBo=item.getImageInfos().get(i);
                // Videos are skipped because the album is built only from picture ids.
                if(noteBo.getSdtype()!=NoteType.TYPE_VIDEO.toInt()){
                    imageIds.add(noteBo.getId());
                }
            }
        }
        if(imageIds.size()>0){
            // The first collected picture becomes the cover, and the template supplies the title,
            // template id, default music and music name.
            albumBo.setCover(imageIds.get(0));
            albumBo.setKeys(imageIds);
            albumBo.setTitle(autoDAlbumTemplate.getName());
            albumBo.setTpl_id(autoDAlbumTemplate.getId());
            albumBo.setMusic(autoDAlbumTemplate.getDefault_music());
            albumBo.setMusicName(autoDAlbumTemplate.getMusic_name());
            ARouterConfig.Router("/worksset/album_player_activity",albumBo);
        }else {
            ToastUtils.showToast(mContext,R.string.no_pic);
            return;
        }
    }

    private void showVideoIcon(int sdtype,View view) {
        // The play overlay is visible only for video entries and gone for every other type.
        boolean isVideo=NoteType.valueOf(sdtype)==NoteType.TYPE_VIDEO?true:false;
        view.setVisibility(isVideo?View.VISIBLE:View.GONE);
    }

    private void showCreatorName(BaseViewHolder helper, String showName) {
        // The label is hidden when no name was found or when the name equals the generic baby
        // string.
        if(TextUtils.isEmpty(showName)||TextUtils.equals(showName,mContext.getString(R.string.baby))){
            helper.setVisible(R.id.creator,false);
        }else{
            helper.setVisible(R.id.creator,true);
            helper.setText(R.id.creator,showName);
        }
    }
    /**
     * 获取分享链接
     * @param gno 多媒体分组id
     */
    public void getShareUrl(final BaseActivity activity,final long gno, final String name, final String date, final int size, final String imageUrl) {
        // The request body carries only the group number, as {"gno": gno}.
        JSONObject object=new JSONObject();
        try {
            object.put("gno",gno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "get_media_group_share_url.php";
        // onStart shows the activity's progress indicator and onFinish hides it. onSuccess reads
        // "url" from the data and opens the share dialog, doing nothing when data is empty. onFail
        // shows the server message as a toast.
        HttpUtils.postJson(url, object, new OnHttpListener() {

            @Override
            public void onStart(String url, JSONObject request) {
                activity.showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                if(!TextUtils.isEmpty(data)){
                    try {
                        JSONObject object1=new JSONObject(data);
                        // optString returns an empty string when the "url" key is absent, so the
                        // share dialog is still opened in that case.
                        String url=object1.optString("url");
                        ShareUtils.showMediaGroupShare(activity,url,name,date,size,imageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(activity,message);
            }

            @Override
            public void onFinish() {
                activity.hideProgress();
            }
        });
    }
}
