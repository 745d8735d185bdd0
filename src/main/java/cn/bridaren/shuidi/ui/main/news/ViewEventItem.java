/*
 * Feed row that renders one Event: setEvent stores the event and dispatches on its type to an
 * update method that builds a description from the member name, a clickable child name and fixed
 * Chinese phrases, then shows or hides the text content, the show-all label and the photo grid.
 * For types with pictures the row acts as the DataSource of the ViewGroupPhotos grid, which pulls
 * count, thumbnail, file and video flag by index from the stored event, casting it to the subclass
 * that matches its type. Clicks on the row, on the child-name span and on grid photos go to the
 * ViewForEventListener. The grid starts limited to two rows.
 */
package cn.bridaren.shuidi.ui.main.news;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.util.StrUtil;
import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.news.Event;
import cn.bridaren.shuidi.background.data.news.EventHeight;
import cn.bridaren.shuidi.background.data.news.EventMedia;
import cn.bridaren.shuidi.background.data.news.EventMediaGroup;
import cn.bridaren.shuidi.background.data.news.EventMedias;
import cn.bridaren.shuidi.background.data.news.EventRecord;
import cn.bridaren.shuidi.background.data.news.EventWeight;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.data.record.RecordPhoto;
import cn.bridaren.shuidi.ui.widget.ViewGroupPhotos;

import java.util.ArrayList;
import java.util.List;

public class ViewEventItem extends LinearLayout implements View.OnClickListener, ViewGroupPhotos.DataSource,
                ViewGroupPhotos.OnPhotoClickedListener, ViewClearable {
    /**
     * Callbacks for the host. The row, show-all and photo handlers do nothing when no listener is
     * set; OnSexAndNameClicked gets the member and child ids from the name span.
     */
    public interface ViewForEventListener {
        void OnItemClicked(Event event);

        void OnSexAndNameClicked(long memberId, long childId);

        void OnPhotoClickedForRecord(View view, int index, IRecord item);

        void OnPhotoClickedForMedia(View view, List<IMedia> mlstMedia, int index, Event e);
    }

    private LinearLayout item;

    private TextView textEventDesc, content, showAll,eventTime;
    private ViewGroupPhotos vgPhotoContainer;
    private ViewForEventListener listener;
    /**
     * Set by setEvent and read by every update, data-source and click method, so setEvent must run
     * before the grid or any click asks for data.
     */
    private Event event;

    public ViewEventItem(Context context) {
        super(context);
        commentInit(context);
    }

    public ViewEventItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commentInit(context);
    }

    public ViewEventItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        commentInit(context);
    }

    /**
     * Called from every constructor. Inflation must come first so getViews can find the children,
     * and getViews must come before setListener, which attaches to the views it found.
     */
    public void commentInit(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_event_item, this, true);
        getViews();
        setListener();
    }

    private void getViews() {
        this.item = (LinearLayout) findViewById(R.id.item);
        this.textEventDesc = (TextView) findViewById(R.id.eventDesc);
        this.content = (TextView) findViewById(R.id.content);
        this.vgPhotoContainer = (ViewGroupPhotos) findViewById(R.id.vgPhotoContainer);
        // Two rows is the starting limit; the show-all handler in onClick later replaces it with
        // 0.
        this.vgPhotoContainer.setAutoImageSize(false);
        this.vgPhotoContainer.setMaxRow(2);
        this.showAll = (TextView) findViewById(R.id.showAll);
        this.eventTime=(TextView) findViewById(R.id.eventTime);

    }

    private void setListener() {
        this.item.setOnClickListener(this);
        this.vgPhotoContainer.setOnPhotoClickedListener(this);
        this.showAll.setOnClickListener(this);
    }

    /**
     * Formats the event time as an interval relative to now through StrUtil.
     */
    private String getTimeStr(long time) {
        return StrUtil.getTimeIntervalUpToNow(time);
    }

    /**
     * Each update method sets the visibility of content, showAll and the grid itself, which lets a
     * reused row show a new event correctly; for a type not listed in the switch only the time
     * changes and the other views keep their previous state.
     */
    public void setEvent(Event event) {
        this.clear();
        //显示发表时间
        this.eventTime.setText(getTimeStr(event.getEventTime()));

        // The field must be assigned before the dispatch, because every update method reads
        // this.event rather than a parameter.
        this.event = event;
        switch (event.type()) {
            case kRecord:
                updateRecordView();
                break;
            case kVideo:
            case kPhoto:
                updateMediaView();
                break;
            case kNoGroupedMedias:
                updateNoGroupedMedias();
                break;
            case kMediaGroup:
                updateMediaGroupView();
                break;
            case kDynamicAlbum:
                updateDynamicAlbumView();
                break;
            case kSoundRecord:
                updateSoundRecordView();
            	break;
            case kHeight:
            	updateHeightView();
            	break;
            case kWeight:
            	updateWeightView();
            	break;
            case kSticker:
            	updateStickerView();
            	break;
            default:
                break;
        }
    }

    /**
     * Appends nothing when the name is null or empty, so the description then starts directly with
     * the verb phrase.
     */
    private void addMemberName(SpannableStringBuilder sb) {
        if (!TextUtils.isEmpty(event.getMemberName())) {
            sb.append(event.getMemberName());
        }
    }

    /**
     * Builds one of two sentences. With a child name, that name becomes a ClickableChild span
     * between the fixed prefix and the date text. Trace for member "A" and child "B": after
     * "A发表了一篇" the length is 6, so beforeLen is 6 and the span covers [6,7).
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps the date and suffix appended afterwards outside the span.
     */
    private void updateSoundRecordView() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        addMemberName(sb);
        if (TextUtils.isEmpty(event.getChildName())) {
            sb.append("写了一篇音频记录");
        } else {
            sb.append("发表了一篇");
            int beforeLen = sb.length();
            ClickableChild clickedChild = new ClickableChild();
            sb.append(event.getChildName());
            sb.setSpan(clickedChild, beforeLen, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(TimeUtil.getDateAndHolidayStr(event.getEventTime()));
            sb.append("的录音");
        }
        textEventDesc.setText(sb);
        content.setVisibility(View.GONE);
        showAll.setVisibility(View.GONE);
        // A sound record shows no text content and no photos, so all three optional views are
        // hidden.
        setPhotoContainerGone();
    }
    
    /**
     * Same sentence shape as the sound record, but the date comes from the weight's age() instead
     * of the event time. The cast to EventWeight relies on setEvent only routing kWeight here.
     */
    private void updateWeightView() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        addMemberName(sb);
        if (TextUtils.isEmpty(event.getChildName())) {
            sb.append("写了一篇体重记录");
        } else {
            sb.append("发表了一篇");
            int beforeLen = sb.length();
            ClickableChild clickedChild = new ClickableChild();
            sb.append(event.getChildName());
            sb.setSpan(clickedChild, beforeLen, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(TimeUtil.getDateAndHolidayStr(((EventWeight)event).getWeight().age()));
            sb.append("的体重记录");
        }
        textEventDesc.setText(sb);
        content.setVisibility(View.GONE);
        showAll.setVisibility(View.GONE);
        setPhotoContainerGone();
    }
    
    /**
     * "给" plus the clickable child name is added only when a child name exists; otherwise the
     * phrase follows the member name directly.
     */
    private void updateStickerView() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        addMemberName(sb);
        if (!TextUtils.isEmpty(event.getChildName())) {
        	sb.append("给");
            int beforeLen = sb.length();
            ClickableChild clickedChild = new ClickableChild();
            sb.append(event.getChildName());
            sb.setSpan(clickedChild, beforeLen, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        sb.append("制作了一个大头贴");
        textEventDesc.setText(sb);
        content.setVisibility(View.GONE);
        showAll.setVisibility(View.GONE);
        setPhotoContainerGone();
    }
    
    /**
     * Mirrors the weight case, taking the date from the height's age() after a cast to EventHeight
     * that relies on the kHeight dispatch.
     */
    private void updateHeightView() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        addMemberName(sb);
        if (TextUtils.isEmpty(event.getChildName())) {
            sb.append("写了一篇身高记录");
        } else {
            sb.append("发表了一篇");
            int beforeLen = sb.length();
            ClickableChild clickedChild = new ClickableChild();
            sb.append(event.getChildName());
            sb.setSpan(clickedChild, beforeLen, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(TimeUtil.getDateAndHolidayStr(((EventHeight)event).getHeight().age()));
            sb.append("的身高记录");
        }
        textEventDesc.setText(sb);
        content.setVisibility(View.GONE);
        showAll.setVisibility(View.GONE);
        setPhotoContainerGone();
    }
    
    /**
     * Unlike the sticker case, "给" and the child-name span are added without checking whether a
     * child name is present.
     */
    private void updateDynamicAlbumView() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        addMemberName(sb);
        sb.append("给");
        int beforeLen = sb.length();
        sb.append(event.getChildName());
        ClickableChild clickedChild = new ClickableChild();
        sb.setSpan(clickedChild, beforeLen, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append("制作了一个有声影集");
        textEventDesc.setText(sb);
        content.setVisibility(View.GONE);
        showAll.setVisibility(View.GONE);
        setPhotoContainerGone();
    }

    /**
     * The count in the text comes from the same media list the grid reads through photoCount, so
     * the number shown matches the number of cells. Trace: 5 medias produce "上传了5张照片到" followed by
     * the child name, the date from getWhen() and the suffix.
     */
    private void updateMediaGroupView() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        addMemberName(sb);
        sb.append("上传了");
        sb.append(Integer.valueOf(((EventMediaGroup) event).getMedias().size()).toString());
        sb.append("张照片到");
        int beforeLen = sb.length();
        ClickableChild clickedChild = new ClickableChild();
        sb.append(event.getChildName());
        sb.setSpan(clickedChild, beforeLen, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        EventMediaGroup eventMediaGroup = (EventMediaGroup) event;
        sb.append(TimeUtil.getDateAndHolidayStr(eventMediaGroup.getWhen()));
        sb.append("的成长记");
        textEventDesc.setText(sb);
        // showAll is not set here; setVisibleForRVPG decides it from the photo count.
        content.setVisibility(View.GONE);

        setVisibleForRVPG();
    }

    /**
     * Same as the media-group text but with no date part and "的照片" as the suffix.
     */
    private void updateNoGroupedMedias() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        addMemberName(sb);
        sb.append("上传了");
        sb.append(Integer.valueOf(((EventMedias) event).getMedias().size()).toString());
        sb.append("张");
        int beforeLen = sb.length();
        ClickableChild clickedChild = new ClickableChild();
        sb.append(event.getChildName());
        sb.setSpan(clickedChild, beforeLen, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append("的照片");
        textEventDesc.setText(sb);
        content.setVisibility(View.GONE);

        setVisibleForRVPG();
    }

    /**
     * Handles both single-media types: kPhoto takes the measure word 张 and 照片, anything else
     * reaching here (kVideo) takes 个 and 视频. The possessive 的 is added only together with a child
     * name.
     */
    private void updateMediaView() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        addMemberName(sb);
        sb.append("上传了一");
        EventMedia eventMedia = (EventMedia) event;
        if (eventMedia.type() == Event.Type.kPhoto) {
            sb.append("张");
        } else {
            sb.append("个");
        }
        if (!TextUtils.isEmpty(event.getChildName())) {
            int beforeLen = sb.length();
            ClickableChild c = new ClickableChild();
            sb.append(event.getChildName());
            sb.setSpan(c, beforeLen, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append('的');
        }
        if (eventMedia.type() == Event.Type.kPhoto) {
            sb.append("照片");
        } else {
            sb.append("视频");
        }
        textEventDesc.setText(sb);
        content.setVisibility(View.GONE);
        showAll.setVisibility(View.GONE);

        setVisibleForRVPG();
    }

    /**
     * The diary sentence follows the same pattern as the other records, using the event time for
     * the date. The text content is shown only when it is non-null and non-empty, and the grid
     * depends on whether the record has photos.
     */
    public void updateRecordView() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        addMemberName(sb);
        if (TextUtils.isEmpty(event.getChildName())) {
            sb.append("写了一篇日记");
        } else {
            sb.append("发表了一篇");
            int beforeLen = sb.length();
            ClickableChild clickedChild = new ClickableChild();
            sb.append(event.getChildName());
            sb.setSpan(clickedChild, beforeLen, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(TimeUtil.getDateAndHolidayStr(event.getEventTime()));
            sb.append("的日记");
        }
        textEventDesc.setText(sb);

        String contentStr = ((EventRecord) event).getRecord().getTextContent();
        if (contentStr == null || contentStr.length() == 0) {
            content.setVisibility(GONE);
        } else {
            content.setVisibility(VISIBLE);
            content.setText(contentStr);
        }

        setVisibleForRVPG();
    }

    public void setViewForEventListener(ViewForEventListener lis) {
        listener = lis;
    }

    /**
     * Decides whether the grid and show-all label are visible. Media types always show the grid; a
     * record shows it only when its photo list is non-null and non-empty; every other type hides
     * both. When the grid is shown, show-all appears only above 8 items: 9 medias show it, 8 hide
     * it. setDataSource is called after the visibility change so the grid reloads from the current
     * event.
     */
    private void setVisibleForRVPG() {
        boolean showRVPG = false;
        switch (event.type()) {
            case kPhoto:
            case kVideo:
            case kNoGroupedMedias:
            case kMediaGroup:
                showRVPG = true;
                break;
            case kRecord:
                EventRecord eventRecord = (EventRecord) event;
                List<RecordPhoto> photos = eventRecord.getRecord().getPhotos();
                showRVPG = photos != null && !photos.isEmpty();
                break;
            default:
                break;
        }
        if (!showRVPG) {
            showAll.setVisibility(GONE);
            vgPhotoContainer.setVisibility(GONE);
        } else {
            if (photoCount() > 8) {
                showAll.setVisibility(VISIBLE);
            } else {
                showAll.setVisibility(GONE);
            }
            vgPhotoContainer.setVisibility(VISIBLE);
            vgPhotoContainer.setDataSource(this);
        }
    }

    private void setPhotoContainerGone() {
        vgPhotoContainer.setVisibility(GONE);
    }

    /**
     * One for a single photo or video, the list size for records and media lists, and 0 for every
     * other type.
     */
    @Override
    public int photoCount() {
        int count = 0;
        switch (event.type()) {
            case kRecord:
                count = ((EventRecord) event).getRecord().getPhotos().size();
                break;
            case kVideo:
            case kPhoto:
                count = 1;
                break;
            case kMediaGroup:
                count = ((EventMediaGroup) event).getMedias().size();
                break;
            case kNoGroupedMedias:
                count = ((EventMedias) event).getMedias().size();
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * For single-media events the index is ignored and the one media's thumbnail is returned;
     * types without pictures return null.
     */
    @Override
    public IThumbnail getThumbnail(int index) {
        IThumbnail thumbnail = null;
        switch (event.type()) {
            case kRecord:
                thumbnail = ((EventRecord) event).getRecord().getPhotos().get(index).getThumbnail();
                break;
            case kVideo:
            case kPhoto:
                thumbnail = ((EventMedia) event).getMedia().thumbnail();
                break;
            case kNoGroupedMedias:
                thumbnail = ((EventMedias) event).getMedias().get(index).thumbnail();
                break;
            case kMediaGroup:
                thumbnail = ((EventMediaGroup) event).getMedias().get(index).thumbnail();
                break;
            default:
                break;
        }
        return thumbnail;
    }

    /**
     * Follows the same per-type mapping as getThumbnail, returning the full image file instead of
     * the thumbnail.
     */
    @Override
    public IFile getFile(int index) {
        IFile file = null;
        switch (event.type()) {
            case kRecord:
                file = ((EventRecord) event).getRecord().getPhotos().get(index).getPhoto();
                break;
            case kVideo:
            case kPhoto:
                file = ((EventMedia) event).getMedia().image();
                break;
            case kNoGroupedMedias:
                file = ((EventMedias) event).getMedias().get(index).image();
                break;
            case kMediaGroup:
                file = ((EventMediaGroup) event).getMedias().get(index).image();
                break;
            default:
                break;
        }
        return file;
    }

    /**
     * kVideo is always true; a record or a single photo is always false; for media lists the flag
     * is read from the media at that index.
     */
    @Override
    public boolean isVideo(int index) {
        boolean video = false;
        switch (event.type()) {
            case kVideo:
                video = true;
                break;
            case kMediaGroup:
                video = ((EventMediaGroup) event).getMedias().get(index).type() == IMedia.kVideo;
                break;
            case kNoGroupedMedias:
                video = ((EventMedias) event).getMedias().get(index).type() == IMedia.kVideo;
                break;
            default:
                break;
        }
        return video;
    }

    /**
     * A single media is wrapped in a new one-element list so the listener gets the same callback
     * shape as for media lists; the index is passed through unchanged.
     */
    @Override
    public void onPhotoClicked(View v, int index) {
        if (listener == null) {
            return;
        }
        switch (event.type()) {
            case kRecord:
                listener.OnPhotoClickedForRecord(v, index, ((EventRecord) event).getRecord());
                break;
            case kVideo:
            case kPhoto:
                List<IMedia> mlstMedia = new ArrayList<IMedia>();
                mlstMedia.add(((EventMedia) event).getMedia());
                listener.OnPhotoClickedForMedia(v, mlstMedia, index, event);
                break;
            case kNoGroupedMedias:
                listener.OnPhotoClickedForMedia(v, ((EventMedias) event).getMedias(), index, event);
                break;
            case kMediaGroup:
                listener.OnPhotoClickedForMedia(v, ((EventMediaGroup) event).getMedias(), index, event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        // Dispatches on the clicked view's id, since one handler serves both the whole row and the
        // show-all label.
        switch (view.getId()) {
            case R.id.item:
                listener.OnItemClicked(event);
                break;
            // Hides the label, removes the two-row limit and sets the data source again so the
            // grid lays out all items.
            case R.id.showAll:
                showAll.setVisibility(View.GONE);
                vgPhotoContainer.setMaxRow(0);
                vgPhotoContainer.setDataSource(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void clear() {
    }

    /**
     * A fresh instance is made for each description; clicks report the member and child ids of the
     * event this row holds at click time.
     */
    class ClickableChild extends ClickableSpan implements View.OnClickListener {
        public ClickableChild() {
        }

        @Override
        public void onClick(View v) {
            listener.OnSexAndNameClicked(event.getMemberId(), event.getChildId());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.member_name_text_color));
        }
    }
}
