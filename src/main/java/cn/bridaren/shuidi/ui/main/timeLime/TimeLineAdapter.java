/*
 * Feeds a sectioned timeline list in which each timeline item becomes one section with a header, a
 * footer and one or more rows. initAdapter must run before any section is served. It splits every
 * group-media item into media cards and sets one collapsed flag per section, and the count and
 * view methods index straight into these parallel per-section lists. A group-media section shows
 * at most eight card rows until its footer's load-more link expands it, while other item types get
 * one typed cell. Header, footer and cell views come from ViewCache when available and are rebound
 * in place, with age labels computed from the child's birth time.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.ui.ViewCache;
import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.time_line.TimeLine;
import cn.bridaren.shuidi.background.data.time_line.TimeLineItem;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.mediaGroup.ActivityMediaGroupEdit;

import java.util.ArrayList;

public class TimeLineAdapter extends SDListAdapter {

    /**
     * Number of rows a collapsed group-media section shows; a section with more cards than this
     * gets a load-more link in its footer.
     */
    private static final int kShowItemLimitCount = 8;
    /**
     * Milliseconds in a day; elapsed times are divided by it with integer division, so partial
     * days are dropped.
     */
    private static final long kOneDay = 86400000;
    /**
     * A year counted in days, not milliseconds; getTimeDifference compares day counts against it
     * and divides them by it.
     */
    private static final long kOneYear = 365;
    /**
     * Per-section media lists, parallel to the timeline items: a group-media section holds its
     * medias, and any other section holds null.
     */
    private ArrayList<ArrayList> sections = new ArrayList<>();
    /**
     * Per-section lists of MediaCard rows built by MediasCardSplit, null for non-group sections;
     * row indexes of group sections point into these lists.
     */
    private ArrayList<ArrayList> cardContainer = new ArrayList<>();
    private TimeLine timeLine;
    private ActivityCardViewTimeLine activity;
    private OnAutoPlayButtonClickedListener listener;
    /**
     * Each card view bound by getGroupCell is appended here so clearListener can call clear on it;
     * entries are added on every bind and never removed.
     */
    private ArrayList<MediaCardView> mediaCardViews = new ArrayList<>();
    /**
     * One flag per section, set to true once the user has expanded that section with load-more.
     */
    private ArrayList<Boolean> isOnClickLoadMores = new ArrayList<>();

    public TimeLineAdapter(Context context) {
        super(context);
    }

    /**
     * Stores the timeline and host activity, then builds the per-section card lists and the
     * expansion flags; this must happen before the list asks for counts or views, because those
     * methods index the lists directly.
     */
    public void initAdapter(TimeLine timeLine, ActivityCardViewTimeLine activity) {
        this.timeLine = timeLine;
        this.activity = activity;
        spiltCard();
        initFlags();
    }

    public void setOnAutoPlayButtonClickedListener(OnAutoPlayButtonClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Appends one false flag per timeline item so every section starts collapsed; existing flags
     * are not cleared first.
     */
    private void initFlags() {
        for (int i = 0; i < timeLine.itemCount(); i++) {
            boolean flag = false;
            isOnClickLoadMores.add(flag);
        }
    }

    /**
     * Rebuilds sections and cardContainer from scratch with exactly one entry per timeline item,
     * keeping index i aligned with timeLine.itemAt(i).
     */
    private void spiltCard() {
        sections.clear();
        cardContainer.clear();
        for (int i = 0; i < timeLine.itemCount(); i++) {
            TimeLineItem item = timeLine.itemAt(i);
            if (item.type() != TimeLineItem.Type.kGroupMedia) {
                sections.add(null);
                cardContainer.add(null);
            } else {
                MediaGroup group = item.getMedias();
                ArrayList<IMedia> medias = group.medias();
                ArrayList<MediaCard> mediaCards = new ArrayList<>();
                // Fills mediaCards with the card rows cut from this group's medias.
                MediasCardSplit.splitMedias(medias, mediaCards);
                sections.add(medias);
                cardContainer.add(mediaCards);
            }
        }
    }

    @Override
    protected boolean hasHeaderForSection(int sectionIndex) {
        return true;
    }

    @Override
    protected boolean hasFooterForSection(int sectionIndex) {
        return true;
    }

    /**
     * Zero until initAdapter has supplied a timeline.
     */
    @Override
    protected int sectionCount() {
        return timeLine == null ? 0 : timeLine.itemCount();
    }

    /**
     * Returns 0 before the flags exist and 1 for any non-group section. A group section returns
     * all its cards when expanded, otherwise at most kShowItemLimitCount: 11 cards collapsed give
     * 8, expanded give 11, and 5 cards give 5 either way.
     */
    @Override
    protected int itemCountForSection(int sectionIndex) {
        return isOnClickLoadMores.size() == 0 ? 0 : timeLine.itemAt(sectionIndex).type() == TimeLineItem.Type.kGroupMedia ? isOnClickLoadMores.get(sectionIndex) ? cardContainer.get(sectionIndex).size() : cardContainer.get(sectionIndex).size() > kShowItemLimitCount ? kShowItemLimitCount : cardContainer.get(sectionIndex).size() : 1;
    }

    /**
     * Only meaningful for group sections, since other sections hold null in cardContainer; true
     * while the section has more cards than the limit and is still collapsed.
     */
    private boolean isShowLoadMore(int sectionIndex) {
        return cardContainer.get(sectionIndex).size() > kShowItemLimitCount && !isOnClickLoadMores.get(sectionIndex);
    }

    /**
     * Reuses a cached header when one is available, then rebinds the message visibility, the date
     * line and the title and age labels for this section.
     */
    @Override
    protected View headerViewForSection(int sectionIndex) {
        TimeLineItem item = timeLine.itemAt(sectionIndex);
        View view = ViewCache.dequeView(ViewTimeLineHeader.class, context);
        if (view == null) {
            view = new ViewTimeLineHeader(context);
        }
        showCardTitleMessage(item, view);
        setHeaderLine(item, view, sectionIndex);
        setTitleMessage(item, sectionIndex, view);
        return view;
    }

    /**
     * The message view is shown only for group-media sections.
     */
    private void showCardTitleMessage(TimeLineItem item, View view) {
        if (item.type() != TimeLineItem.Type.kGroupMedia) {
            view.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.message).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The date line appears only on the first section of a calendar day: the first section always
     * shows it, and a later section hides it when the previous item falls on the same day as
     * judged by TimeUtil.isSameDay.
     */
    private void setHeaderLine(TimeLineItem item, View view, int sectionIndex) {
        final View headerView = view.findViewById(R.id.card_line);
        if (sectionIndex != 0) {
            final TimeLineItem frontItem = timeLine.itemAt(sectionIndex - 1);
            if (TimeUtil.isSameDay(frontItem.time(), item.time())) {
                headerView.setVisibility(View.GONE);
                return;
            }
        }
        headerView.setVisibility(View.VISIBLE);
        TextView time = (TextView) view.findViewById(R.id.time);
        // The date text uses '.' as its separator, as passed to TimeUtil.getDateStr.
        final String timeStr = TimeUtil.getDateStr(item.time(), ".");
        time.setText(timeStr);
    }

    /**
     * Fills the age label from the item's time and its child's birth time, then lays out the
     * title; only group-media and sound-record items can have one.
     */
    private void setTitleMessage(TimeLineItem item, final int sectionIndex, View view) {
        final long timeLong = item.time();
        final int currentIndex = sectionIndex;
        TextView age = (TextView) view.findViewById(R.id.age);
        TextView title = (TextView) view.findViewById(R.id.title);
        final String ageStr = getTime(timeLong, timeLine.itemAt(sectionIndex).child().birthTime());
        age.setText(ageStr);
        String titleStr = null;
        if (item.type() == TimeLineItem.Type.kGroupMedia) {
            titleStr = item.getMedias().title();
        } else if (item.type() == TimeLineItem.Type.kSoundRecord) {
            titleStr = item.getSoundRecord().getDescribe();
        }
        // Null and empty titles get the same layout: the title is hidden and the age is centred
        // vertically in the taller height with the larger font. A non-empty title is shown above a
        // shorter, bottom-aligned age in the smaller font.
        if (titleStr == null) {
            title.setVisibility(View.GONE);
            age.setGravity(Gravity.CENTER_VERTICAL);
            age.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.card_header_age_height);
            age.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_17));
        } else if (titleStr.length() != 0) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
            age.setGravity(Gravity.BOTTOM);
            age.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.card_header_age_height_small);
            age.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_15));
        } else {
            title.setVisibility(View.GONE);
            age.setGravity(Gravity.CENTER_VERTICAL);
            age.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.card_header_age_height);
            age.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_17));
        }
        if (item.type() == TimeLineItem.Type.kGroupMedia) {
            // The play button reports this section's index to whatever listener is set at click
            // time, if any.
            View autoPlayView = view.findViewById(R.id.bn_auto_play);
            autoPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAutoPlayButtonClicked(currentIndex);
                    }
                }
            });
        }
    }

    /**
     * Reuses a cached footer when available, then sets its buttons and trailing line for this
     * section.
     */
    @Override
    protected View footerViewForSection(int sectionIndex) {
        View view = ViewCache.dequeView(ViewTimeLineFooter.class, context);
        if (view == null) {
            view = new ViewTimeLineFooter(context);
        }
        showEditView(view, sectionIndex);
        showFootLine(view, sectionIndex);
        return view;
    }

    /**
     * For group-media sections, shows the load-more link while the section is collapsed over the
     * limit, and shows either the edit and share buttons or a blank spacer depending on edit
     * permission. For every other type, all of these are hidden.
     */
    private void showEditView(View view, final int sectionIndex) {
        final TimeLineItem item = timeLine.itemAt(sectionIndex);
        final int index = sectionIndex;
        View loadMoreView = view.findViewById(R.id.loadMoreView);
        TextView loadMore = (TextView) view.findViewById(R.id.loadMore);
        View editView = view.findViewById(R.id.editView);
        TextView edit = (TextView) view.findViewById(R.id.edit);
        TextView share = (TextView) view.findViewById(R.id.share);
        if (item.type() == TimeLineItem.Type.kGroupMedia) {
            loadMore.setVisibility(View.VISIBLE);
            if (isShowLoadMore(sectionIndex)) {
                loadMoreView.setVisibility(View.VISIBLE);
                // The label counts all medias in the group, not the number of cards.
                loadMore.setText("查看全部" + sections.get(sectionIndex).size() + "张照片");
                loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the section expanded, reloads it and refreshes the list, so
                        // itemCountForSection now returns every card.
                        isOnClickLoadMores.set(index, true);
                        reloadSection(index);
                        notifyDataSetChanged();
                    }
                });
            } else {
                loadMoreView.setVisibility(View.GONE);
            }
            if (hasEditPermission()) {
                editView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.editBlankView).setVisibility(View.GONE);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group is looked up by section index at click time, not captured when
                        // the footer was bound.
                        ActivityMediaGroupEdit.open(context, timeLine.itemAt(index).getMedias());
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityShare.open(((Activity) context), timeLine.itemAt(index).getMedias());
                    }
                });
            } else {
                editView.setVisibility(View.GONE);
                view.findViewById(R.id.editBlankView).setVisibility(View.VISIBLE);
            }
        } else {
            loadMoreView.setVisibility(View.GONE);
            loadMore.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            view.findViewById(R.id.editBlankView).setVisibility(View.GONE);
        }
    }

    /**
     * Edits are allowed only when the activity's current child is known to the child manager, its
     * family is registered, and that child reports editAble; any missing piece yields false.
     */
    private boolean hasEditPermission() {
        ChildInfo childInfo = ShuiDi.controller().getChildManager().childWithId(activity.getCurrentChild().childId());
        if (childInfo != null && ShuiDi.instance().getChildManagerImp().hasFamily(childInfo.familyId())) {
            return ShuiDi.controller().getChildManager().childWithId(activity.getCurrentChild().childId()).editAble();
        } else {
            return false;
        }
    }

    /**
     * The last section hides its foot line with INVISIBLE, which keeps its space in the layout,
     * while every other section shows it.
     */
    private void showFootLine(View view, int sectionIndex) {
        View footLineView = view.findViewById(R.id.foot_line_view);
        if (sectionIndex == timeLine.itemCount() - 1) {
            footLineView.setVisibility(View.INVISIBLE);
        } else {
            footLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps a card view in a reusable ViewMediaFirstCard that overlays the group's video and photo
     * counts, passed in the video-then-photo order that setCard takes.
     */
    private View getCardMarkView(int sectionIndex, MediaCardView view) {
        ViewMediaFirstCard card = (ViewMediaFirstCard) ViewCache.dequeView(ViewMediaFirstCard.class, context);
        if (card == null) {
            card = new ViewMediaFirstCard(context);
        }
        card.setCard(view, timeLine.itemAt(sectionIndex).getMedias().videoCount(), timeLine.itemAt(sectionIndex).getMedias().photoCount());
        return card;
    }

    /**
     * Binds the card at itemIndex of a group section to a cached or new MediaCardView; cards of
     * type kMediaCardI come back wrapped by getCardMarkView, and others are returned directly.
     */
    private View getGroupCell(int sectionIndex, int itemIndex) {
        ArrayList<IMedia> medias = sections.get(sectionIndex);
        MediaCard mediaCard = (MediaCard) cardContainer.get(sectionIndex).get(itemIndex);
        MediaCardView cardView = (MediaCardView) ViewCache.dequeView(MediaCardView.class, context);
        if (cardView == null) {
            cardView = new MediaCardView(context);
        }
        cardView.setMediaCardView(activity);
        cardView.initMediaCardView(medias, mediaCard);
        mediaCardViews.add(cardView);
        return mediaCard.type == MediaCard.MediaCardType.kMediaCardI ? getCardMarkView(sectionIndex, cardView) : cardView;
    }

    /**
     * A group-media section yields one card row per itemIndex; any other section has a single row,
     * so itemIndex goes unused.
     */
    @Override
    protected View viewForItem(int sectionIndex, int itemIndex) {
        TimeLineItem item = timeLine.itemAt(sectionIndex);
        return item.type() == TimeLineItem.Type.kGroupMedia ? getGroupCell(sectionIndex, itemIndex) : getTimeLineCell(sectionIndex);
    }

    /**
     * Picks a cached or new cell class for each of the five handled item types. It then sets age
     * and title by the same rules as setTitleMessage and hands the cell the item along with the
     * next item of the same type.
     */
    private View getTimeLineCell(int sectionIndex) {
        CellTimeLineBaseView view = null;
        TimeLineItem item = timeLine.itemAt(sectionIndex);
        switch (item.type()) {
            case kBirthDayCard:
                view = (CellTimeLineBaseView) ViewCache.dequeView(CellTimeLineBirthCard.class, context);
                if (view == null) {
                    view = new CellTimeLineBirthCard(context);
                }
                break;
            case kRecord:
                view = (CellTimeLineBaseView) ViewCache.dequeView(CellTimeLineRecord.class, context);
                if (view == null) {
                    view = new CellTimeLineRecord(context);
                }
                break;
            case kSoundRecord:
                view = (CellTimeLineBaseView) ViewCache.dequeView(CellTimeLineSoundRecord.class, context);
                if (view == null) {
                    view = new CellTimeLineSoundRecord(context);
                }
                break;
            case kHeight:
                view = (CellTimeLineBaseView) ViewCache.dequeView(CellTimeLineHeight.class, context);
                if (view == null) {
                    view = new CellTimeLineHeight(context);
                }
                break;
            case kWeight:
                view = (CellTimeLineBaseView) ViewCache.dequeView(CellTimeLineWeight.class, context);
                if (view == null) {
                    view = new CellTimeLineWeight(context);
                }
                break;
        }
        final TextView age = view.ageView();
        final TextView title = view.titleView();
        final long timeLong = item.time();
        final String ageStr = getTime(timeLong, timeLine.itemAt(sectionIndex).child().birthTime());
        age.setText(ageStr);
        String titleStr = null;
        if (item.type() == TimeLineItem.Type.kGroupMedia) {
            titleStr = item.getMedias().title();
        } else if (item.type() == TimeLineItem.Type.kSoundRecord) {
            titleStr = item.getSoundRecord().getDescribe();
        }
        if (titleStr == null) {
            title.setVisibility(View.GONE);
            age.setGravity(Gravity.CENTER_VERTICAL);
            age.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.card_header_age_height);
            age.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_17));
        } else if (titleStr.length() != 0) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
            age.setGravity(Gravity.BOTTOM);
            age.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.card_header_age_height_small);
            age.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_15));
        } else {
            title.setVisibility(View.GONE);
            age.setGravity(Gravity.CENTER_VERTICAL);
            age.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.card_header_age_height);
            age.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_17));
        }
        view.setCellContentClickedListener(activity);
        view.setTimeLineItem(item, getPrevItem(item));
        return view;
    }

    /**
     * Collects every item of the same type in timeline order and returns the one right after
     * tempItem, or null when tempItem is the last of its type. If indexOf finds no match, preIndex
     * becomes 0 and the first item of that type is returned.
     */
    public TimeLineItem getPrevItem(TimeLineItem tempItem) {
        ArrayList<TimeLineItem> typeItems = new ArrayList<>();
        ArrayList<TimeLineItem> items = timeLine.getItems();
        TimeLineItem.Type type = tempItem.type();
        for (TimeLineItem item : items) {
            if (item.type() == type) {
                typeItems.add(item);
            }
        }
        int index = typeItems.indexOf(tempItem);
        int preIndex = index + 1;
        return preIndex < typeItems.size() ? typeItems.get(preIndex) : null;
    }

    /**
     * Calls clear on every card view bound so far.
     */
    public void clearListener() {
        for (MediaCardView view : mediaCardViews) {
            view.clear();
        }
    }

    /**
     * Formats the whole days between birthTime and time: below 365 days as a plain day count,
     * otherwise as years plus leftover days, with each year counted as 365 days. For example, 400
     * days gives year 1 and day 35, and 200 days gives "200天".
     */
    public static String getTimeDifference(long time, long birthTime) {
        long intD = (time - birthTime) / kOneDay;
        String result;
        if (intD < kOneYear) {
            result = intD + "天";
        } else {
            int year = (int) (intD / kOneYear);
            int day = (int) (intD % kOneYear);
            result = year + "年零" + day + "天";
        }
        return result;
    }

    /**
     * Builds the age label. A time of 0 marks ungrouped photos, a time before birth gets the
     * pre-birth label, and exactly 30 or 99 whole elapsed days get their own labels. Everything
     * else is formatted from TimeUtil's year, month and day interval.
     */
    public String getTime(long time, long birthTime) {
        String result;
        if (time == 0) {
            result = "未分组照片";
        } else if (time < birthTime) {
            result = "出生前";
        } else {
            long intD = (time - birthTime) / kOneDay;
            if (intD == 30) {
                result = "满月";
            } else if (intD == 99) {
                result = "百天";
            } else {
                //XX岁XX月XX天
                TimeUtil.DateInterval interval = TimeUtil.dateIntervalBetween(time, birthTime);
                StringBuilder sb = new StringBuilder();
                // On an exact year boundary only the birthday label is used, or the birth-day
                // label when the year is 0.
                if (interval._month == 0 && interval._day == 0) {
                    if (interval._year > 0) {
                        sb.append(interval._year).append("岁生日");
                    } else {
                        sb.append("出生日");
                    }
                } else {
                    // For example, year 1, month 2, day 0 gives "1岁2个月", and year 0, month 3, day
                    // 5 gives "3个月5天".
                    if (interval._year > 0) {
                        sb.append(interval._year).append('岁').append(interval._month == 0 ? "" : interval._month + "个月");
                    } else {
                        sb.append(interval._month == 0 ? "" : interval._month + "个月").append(interval._month == 0 ? "出生第" : "");
                    }
                    // In the first month the day is counted from 1, so day 4 gives "出生第5天";
                    // otherwise a day of 0 is left out.
                    if (interval._year == 0 && interval._month == 0) {
                        sb.append(interval._day + 1).append('天');
                    } else {
                        sb.append(interval._day > 0 ? interval._day + "天" : "");
                    }
                }
                result = sb.toString();
            }
        }
        return result;
    }

    /**
     * Notified with the section index when the play button in a group-media header is tapped.
     */
    public interface OnAutoPlayButtonClickedListener {
        public void onAutoPlayButtonClicked(int index);
    }
}
