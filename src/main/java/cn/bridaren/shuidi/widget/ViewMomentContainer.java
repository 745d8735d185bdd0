/*
 * Spreads one ordered list of media ids across a column of ViewMomentInEdit scene children and
 * lets the user drag photos within and between scenes. The medias list holds the order;
 * reloadScenePhotoFrom slices it into consecutive runs sized by the cycling config counts and
 * gives each run to a child, creating children as needed and dropping surplus ones. A photo drag
 * starts when a child calls onPhotoBeginMove, which floats a copy over the great-grandparent
 * FrameLayout. onInterceptTouchEvent then sends move events to onPhotoMoving and up or cancel
 * events to onPhotoMoveReleased, which reorder medias and reslice the affected scenes. Listeners
 * set from outside get player resets and photo-pick requests.
 */
package cn.bridaren.shuidi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.MomentInfo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.utils.CommonUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class ViewMomentContainer extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "ViewMomentContainer";
    /**
     * Callback for a scene asking for more photos; wantSelectPhoto forwards the limit through it.
     */
    public interface onWantPhotoListener
    {
        void onWantPhoto(int limitCount);
    }
    /**
     * Photo count per scene, reused cyclically by scene index, so scene i takes config.get(i %
     * size).
     */
    private ArrayList<Integer> config;
    /**
     * Each child shows a contiguous run of this list starting at its mediaStartIndex, so any
     * reorder here must be followed by setPhotos on the affected children.
     */
    private ArrayList<Long> medias; // all medias in container

    public ViewMomentContainer(Context context) {
        super(context);
        commonInit(context);
    }

    public ViewMomentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public ViewMomentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    /**
     * Builds the reusable floating views once per instance; they are not attached here and are
     * added to the outer FrameLayout only while a drag runs.
     */
    private void commonInit(Context context)
    {
        medias = new ArrayList<>();

        int leftRightMargin = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        int topBottomMargin = getResources().getDimensionPixelSize(R.dimen.activity_content_top_space);
        int btnHeight = getResources().getDimensionPixelSize(R.dimen.bn_height);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, btnHeight);
        params.leftMargin = params.rightMargin = leftRightMargin;
        params.topMargin = params.bottomMargin = topBottomMargin;

        movingPhoto = new ViewPhotoInMomentInEdit(context);
        // Base size is the scene photo size plus 30 px on each side; onPhotoBeginMove later
        // overwrites width and height with 1.2 times the dragged photo.
        int size =  ViewMomentInEdit.sPhotoViewSize +  kSizeMovingBigThanBasic  + kSizeMovingBigThanBasic;
        FrameLayout.LayoutParams params2  = new FrameLayout.LayoutParams(size,size);
        params2.gravity = Gravity.TOP | Gravity.LEFT;
        movingPhoto.setLayoutParams(params2);

        movingPhoto.getImgPhotoView().setAlpha(200);
        containerRect = new Rect();
        tmpRect = new Rect();

        viewMovingMoment  = new ViewMomentInEdit(context);
        FrameLayout.LayoutParams  mvPrams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        viewMovingMoment.setLayoutParams(mvPrams);
        viewMovingMoment.isFloating  = true;
        // Measured before it is attached so the wrapper FrameLayout can get a fixed height that
        // matches the floating moment.
        CommonUtils.measureView(viewMovingMoment);
        int heigh = viewMovingMoment.getMeasuredHeight();
        viewMovingMomentParent = new FrameLayout(context);
        FrameLayout.LayoutParams   mvParPrams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, heigh);
        mvParPrams.gravity = Gravity.LEFT | Gravity.TOP;
        viewMovingMomentParent.setLayoutParams(mvParPrams);

        viewMovingMomentParent.addView(viewMovingMoment);
        View shadowView = new View(context);
        // ARGB color with a very low alpha, giving the floating moment a faint dark tint over its
        // whole area.
        shadowView.setBackgroundColor(0x10000000);
        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        viewMovingMomentParent.addView(shadowView,params5);
    }

    /**
     * Notified after a photo moves or is removed; onInterceptTouchEvent and removeMediaAt call it
     * without a null check, so it must be set before either runs.
     */
    OnDeletePhotoListener onDeletePhotoListener;
    public interface OnDeletePhotoListener
    {
        void resetPlayer();
    }
    public void setOnDeletePhotoListener(OnDeletePhotoListener l)
    {
        this.onDeletePhotoListener = l;
    }

    /**
     * Stores the new per-scene counts and reslices everything from the first scene and first
     * media; with no media yet the children are left as they are.
     */
    public void setScenePhotoConfig(ArrayList<Integer> config)
    {
        this.config = config;
        if(medias.isEmpty())
            ;
        else
            reloadScenePhotoFrom(0,0);
    }

    /**
     * Reflows medias into the children from child startSceneIndex onward, with that child starting
     * at media index atMediaIndex. Example with config [3,2] and 7 ids from (0,0): child 0 gets
     * ids 0-2 and child 1 gets 3-4. Child 2 uses config[2 % 2] = 3 but only 2 ids remain, so it
     * gets 5-6; mediaSize drops to -1 and any children after index 2 are removed.
     */
    private void reloadScenePhotoFrom(int startSceneIndex,int atMediaIndex)
    {
        int containerChildCount = getChildCount();
        int startIndex = startSceneIndex;
        int allMediaSize = medias.size();
        int containerRealChildCount = getChildCount();

        // With no media at all, every child is dropped.
        if(allMediaSize ==0 )
        {
            for(int i = 0;i!= containerRealChildCount;i++)
            {
            }
            this.removeAllViews();
            return;
        }

        int config_leng = config == null?0:config.size();
        

        // Number of ids still to place, from atMediaIndex to the end.
        int mediaSize = allMediaSize - atMediaIndex;

        // When atMediaIndex equals the list size, nothing is left for the starting child, so that
        // one child is removed and the method returns.
        if(mediaSize == 0)// no media in last scene,del it.
        {
            removeViewAt(startIndex);
            return ;
        }


        while(true)
        {
            //set basic info
            int  sceneThatCount = config == null?0: config.get(  startIndex%config_leng );

            ViewMomentInEdit curItem = null;
            // Children are reused by position; a new one is appended only when the index passes
            // the current child count, and containerChildCount is bumped to match.
            if(startIndex  >=  containerChildCount)
            {
                curItem = new ViewMomentInEdit(getContext());
                LayoutParams parms  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addView(curItem, parms);
                containerChildCount ++;
            }else
            {
                curItem = (ViewMomentInEdit) this.getChildAt(startIndex);
            }

            //set photos

            int thisSceneMeidaCount = mediaSize>=sceneThatCount?sceneThatCount:mediaSize;
            // The child receives the shared list plus its start and count; the last child may get
            // fewer than its configured count.
            curItem.setPhotos(atMediaIndex , thisSceneMeidaCount ,  medias);



            //next init photo index
            atMediaIndex += sceneThatCount;
            mediaSize -= sceneThatCount;
            // Zero or negative means every id is placed. Children after the current one are
            // removed from the end backwards, so the indices still to be removed stay valid.
            if(mediaSize <= 0)//no enough to make a scene,return
            {
                for(int d = containerChildCount;d>startIndex+1;d--)
                {
                    removeViewAt(d-1);
                }
                return;
            }
            //next scene index
            startIndex++;
        }

    }

    /**
     * Appends the ids and reflows from the last child's start, so a partly filled last scene is
     * topped up before new children are created; with no children it starts at (0,0).
     */
    public  void    addPhotos(ArrayList<Long>  newIds)
    {
        medias.addAll(newIds);

        int lastSceneIndex = getChildCount() - 1;
        int photoIndex=0;
        if(lastSceneIndex < 0)
            lastSceneIndex = 0;
        else {
            ViewMomentInEdit lastChild = (ViewMomentInEdit) getChildAt(lastSceneIndex);
            photoIndex  = lastChild.mediaStartIndex();
        }

        reloadScenePhotoFrom(lastSceneIndex, photoIndex);
    }

    /**
     * Applies texts to children by position; null or empty entries keep a child's existing text,
     * and extra texts or children are ignored.
     */
    public void setTexts(ArrayList<String> texts)
    {
        for(int i=0;i<getChildCount()&&i<texts.size();i++)
        {
            ViewMomentInEdit mv = (ViewMomentInEdit) getChildAt(i);
            if(texts.get(i)!=null&&!texts.get(i).equals(""))
                mv.setMomentInfo(texts.get(i));
        }
    }

    /**
     * Returns one desc per child, in child order.
     */
    public ArrayList<String> getTexts()
    {
        ArrayList<String> texts = new ArrayList<>();
        for(int i=0;i<getChildCount();i++)
        {
            ViewMomentInEdit mv = (ViewMomentInEdit) getChildAt(i);
            String text = mv.getMomentInfo().desc;
            texts.add(text);
        }
        return  texts;
    }

    /**
     * Replaces the album's moments with the non-null moment infos of the children, in on-screen
     * order.
     */
    public void    resetAlbum( AlbumBo  albumBo)
    {
        ArrayList<MomentInfo> momentInfos = new ArrayList<>();
        int len = getChildCount();

        for(int i =0;i!=len;i++)
        {
            ViewMomentInEdit  mView =    (ViewMomentInEdit) getChildAt(i);
            MomentInfo ifo = mView.getMomentInfo();
            if(ifo!=null)
            {
                momentInfos.add(ifo);
            }
        }
        albumBo.resetMoments(momentInfos);
    }

    /**
     * Flattens the media lists of the children's moment infos in child order, skipping children
     * whose info is null; it reads what the children report rather than medias.
     */
    public ArrayList<Long>      getContainerMedias()
    {
        ArrayList<Long>  allMedias = new ArrayList<>();

        int len = getChildCount();

        for(int i =0;i!=len;i++)
        {
            ViewMomentInEdit  mView =    (ViewMomentInEdit) getChildAt(i);
            MomentInfo ifo = mView.getMomentInfo();
            if(ifo!=null)
            {
                for( Long  media:ifo.medias)
                    allMedias.add(media);
            }
        }
        return  allMedias;
    }

    /**
     * Expects at least one child and returns the media count of the last one.
     */
    public  int getLastFramePhotoCount()
    {
        int count = getChildCount();
        ViewMomentInEdit  mView = (ViewMomentInEdit) getChildAt(count-1);
        return   mView.getMomentInfo().medias.size();
    }

    public ArrayList<MomentInfo> getMomentInfos()
    {
        ArrayList<MomentInfo> momentInfos = new ArrayList<>();

        int len = getChildCount();

        for(int i =0;i!=len;i++)
        {
            ViewMomentInEdit  mView =    (ViewMomentInEdit) getChildAt(i);
            MomentInfo ifo = mView.getMomentInfo();
            if(ifo!=null)
            {
                momentInfos.add(ifo);
            }
        }
        return  momentInfos;
    }
    /**
     * True as soon as any child reports a non-null moment info; false when there are no children.
     */
    public boolean  canSubmit()
    {
        boolean cansub=false;
        int len = getChildCount();

        for(int i =0;i!=len;i++)
        {
            ViewMomentInEdit  mView =    (ViewMomentInEdit) getChildAt(i);
            if(mView==null)break;
            MomentInfo ifo = mView.getMomentInfo();
            if(ifo!=null)
            {
                cansub=true;
                break;
            }
        }
        return  cansub;
    }

    /**
     * Inserts a fresh empty scene at the top, before the existing children, without touching
     * medias.
     */
    @Override
    public void onClick(View v) {
        //add a new view;

        ViewMomentInEdit curItem = new ViewMomentInEdit(getContext());
        LayoutParams parms  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(curItem, 0, parms);
    }

    /**
     * Watches drags without taking over the gesture: returning false keeps events flowing to the
     * children while the active drag mode moves the floating view. Events whose action index is
     * not 0 are only logged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(ev.getActionIndex() != 0)
        {
            Log.v(TAG,"on other ev");
        } else {
            // Photo drag is checked first. onPhotoBeginMove sets inMovingPhoto, and it is cleared
            // here on up or cancel after onPhotoMoveReleased has run.
            if (inMovingPhoto) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        onPhotoMoving(ev);
                        // Called on every move event, so the listener must already be set.
                        onDeletePhotoListener.resetPlayer();
                        //on move
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        //move released;
                        onPhotoMoveReleased(ev);
                        inMovingPhoto = false;
                        break;
                    case MotionEvent.ACTION_DOWN:
                    default:
                        break;
                }
            } else if (inMovingMoment) {
                // Moment drag branch: moves the floating moment and reorders children, then
                // restores the placeholder on release.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onMomentMove(ev);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        onMomentReleased(ev);
                        inMovingMoment = false;
                        break;
                    default:
                        break;
                }
            }

        }
        return false;
    }

    //moving moment
    private FrameLayout  basicContainer  , viewMovingMomentParent;
    /**
     * scrollView and basicContainer are looked up in onPhotoBeginMove as this view's grandparent
     * and great-grandparent; until then they are null, so the helpers that use them rely on a
     * photo drag having started first.
     */
    private ScrollView scrollView;
    private  ViewMomentInEdit  viewMovingMoment ,viewMovingMomentInContainer;
    private ViewMomentInEdit wantedSelectPhotoMoment;
    /**
     * Position of the hidden child that stands in for the dragged moment; -1 when no moment drag
     * is active.
     */
    private int              viewMovingMomentInContainerIndex = -1;
    /**
     * Distance from the finger to the top of the floating moment, kept so the view stays at the
     * same spot under the finger.
     */
    private int             pointToMovingMomentViewTopDY;
    private boolean         inMovingMoment = false;
    public void   onMomentBeginMove( ViewMomentInEdit  viewMoment , MotionEvent  event)
    {
    }

    /**
     * Only the vertical position follows the finger: the top margin is raw y converted to
     * basicContainer coordinates minus the grab offset, and x is ignored.
     */
    private void setMovingMomentLoc(int x, int y)
    {
        basicContainer.getGlobalVisibleRect(containerRect);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewMovingMomentParent.getLayoutParams();
        params.topMargin = (y - containerRect.top ) -  pointToMovingMomentViewTopDY ;
        requestLayout();
    }

    /**
     * Moves the floating moment and swaps the placeholder with a neighbor once the floating view
     * crosses that neighbor's midpoint.
     */
    private   void onMomentMove(MotionEvent event)
    {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        fixScroll(x,y);

        setMovingMomentLoc(x, y);



        // The placeholder's screen rect sets the direction: a finger above it tests the previous
        // child, and a finger below it tests the next.
        viewMovingMomentInContainer.getGlobalVisibleRect(tmpRect);

        int voo,destIndex;
        ViewMomentInEdit  destMoment;

        if(y < tmpRect.top && viewMovingMomentInContainerIndex !=1) //move up
        {
            destIndex = viewMovingMomentInContainerIndex -1;
            destMoment  = (ViewMomentInEdit) getChildAt(destIndex);
            destMoment.getGlobalVisibleRect(tmpRect);
            voo  =  (y - pointToMovingMomentViewTopDY );
            // Example: the previous child spans 200 to 400 on screen, so the swap happens once the
            // floating top goes above 300.
            if(voo < (tmpRect.bottom + tmpRect.top )/2)
            {
                View view = getChildAt(destIndex);
                removeView(view);
                // Removing the previous child shifts the placeholder up by one, so reinserting at
                // the old placeholder index puts the neighbor just after it.
                addView(view,viewMovingMomentInContainerIndex);
                viewMovingMomentInContainerIndex --;
            }
        }
        else if(y > tmpRect.bottom && viewMovingMomentInContainerIndex + 1 != getChildCount())//move down
        {
            destIndex = viewMovingMomentInContainerIndex + 1;
            destMoment  = (ViewMomentInEdit) getChildAt(destIndex);
            destMoment.getGlobalVisibleRect(tmpRect);

            // Uses the floating view's bottom edge, so a downward move swaps once that edge passes
            // the next child's midpoint.
            voo  = y - pointToMovingMomentViewTopDY + viewMovingMoment.getMeasuredHeight();

            if(voo > (tmpRect.bottom + tmpRect.top )/2)
            {
                View view = getChildAt(destIndex);
                removeView(view);
                // After the next child is removed, inserting it at the placeholder's index puts it
                // before the placeholder, which moves down one.
                addView(view,viewMovingMomentInContainerIndex);
                viewMovingMomentInContainerIndex ++;
            }
        }
    }


    /**
     * Detaches the floating moment, shows the placeholder again and clears the drag index; the
     * floating view stays in its field for reuse.
     */
    private void   onMomentReleased(MotionEvent  event)
    {
        basicContainer.removeView(viewMovingMomentParent);
        viewMovingMomentInContainer.setVisibility(VISIBLE);
        viewMovingMomentInContainer = null;
        viewMovingMomentInContainerIndex = -1;
    }

    /**
     * Height in pixels of the band near the visible top or bottom edge that triggers auto-scroll.
     */
    private static final int kSpaceForScroll = 60;
    private final int kSizeMovingBigThanBasic =30;
    private Rect containerRect;
    private Rect tmpRect;
    /**
     * Scrolls the enclosing ScrollView while the finger is near an edge of this view's visible
     * area. Example: a finger 20 px below the visible top scrolls up by (60 - 20) / 2 = 20 px,
     * while 10 px above the bottom scrolls down by 50 px, so scrolling down is twice as fast for
     * the same depth.
     */
    private  void fixScroll(int x,int y)
    {
        getGlobalVisibleRect(containerRect);

        int topS  =   y - containerRect.top ;
        int bottomS = containerRect.bottom  - y;

        if(topS < kSpaceForScroll)
            scrollView.scrollBy(0,-  ( kSpaceForScroll  - topS) / 2  );
        else if(bottomS < kSpaceForScroll)
        {
            scrollView.scrollBy(0,(kSpaceForScroll - bottomS) );
        }
    }
    /**
     * Identity search over the children; returns -1 when the view is not a child and assertions
     * are disabled.
     */
    private int  getMomentIndex(ViewMomentInEdit  viewMoment)
    {
        int len = getChildCount();
        for(int i = 0;i!=len;i++)
        {
            if(getChildAt(i)  == viewMoment)
                return  i;
        }
        assert false;
        return  -1;
    }


    //handle photo move
    private ViewPhotoInMomentInEdit movingPhoto;
    /**
     * Photo drag state: movingPhotoInMoment is the scene that now holds the placeholder, and
     * currenMoveInMomentIndex is its child index. originalMoment and originalIndexInMoment record
     * where the drag started.
     */
    private boolean    inMovingPhoto = false;
    private ViewMomentInEdit   movingPhotoInMoment;
    private ViewMomentInEdit   originalMoment;
    private int originalIndexInMoment;
    private int   currenMoveInMomentIndex;
    /**
     * Starts a photo drag from a child. A non-null parent on movingPhoto means a drag is already
     * running, so a second start is ignored. The source slot is marked virtual until release.
     */
    public void   onPhotoBeginMove(ViewPhotoInMomentInEdit   selectedView,ViewMomentInEdit viewMoment,int index,  MotionEvent  ev)
    {
        if(movingPhoto.getParent() != null)
            return;//has  move
        if(basicContainer == null)
        {
            basicContainer =(FrameLayout) (getParent().getParent().getParent());
            scrollView = (ScrollView) getParent().getParent();
        }

        // Stops the ScrollView from intercepting the moves that follow, which would otherwise turn
        // the drag into a scroll.
        getParent().requestDisallowInterceptTouchEvent(true);
        ViewGroup.LayoutParams params = movingPhoto.getLayoutParams();
        // The floating copy is 1.2 times the source, so a 100 x 100 photo floats at 120 x 120.
        params.width = (int) (selectedView.getWidth() * 1.2);
        params.height = (int) (selectedView.getHeight() *1.2);
        movingPhoto.setLayoutParams(params);

        inMovingPhoto = true;
        originalIndexInMoment = index;
        movingPhoto.setPhoto(selectedView.getPhoto());
        basicContainer.addView(movingPhoto);
        setMovingPhotoLoc((int)ev.getRawX(),(int)ev.getRawY());
        movingPhotoInMoment = viewMoment;
        originalMoment = viewMoment;
        currenMoveInMomentIndex = getMomentIndex(viewMoment);

        movingPhotoInMoment.setMediaToVirtual(index);
    }

    /**
     * Centers the floating photo on the raw touch point in basicContainer coordinates. Example: y
     * 500, container top 100 and height 120 give a top margin of 340.
     */
    public void  setMovingPhotoLoc(int x, int y)
    {
        basicContainer.getGlobalVisibleRect(containerRect);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) movingPhoto.getLayoutParams();
        params.topMargin  = (y-containerRect.top) - params.height / 2 ;
        params.leftMargin = (x-containerRect.left) -  params.width / 2 ;
        requestLayout();
    }

    /**
     * Tracks a photo drag: it places the floating copy, auto-scrolls, finds the scene under the
     * finger and moves the placeholder id there in medias.
     */
    public  void   onPhotoMoving(MotionEvent event)
    {
        int  x = (int) event.getRawX();
        int  y = (int) event.getRawY();
        setMovingPhotoLoc(x,y);
        getGlobalVisibleRect(tmpRect);
        fixScroll(x,y);

        ViewMomentInEdit  frontMomentView = movingPhotoInMoment;

        int currenMoveInMomentIndex  = this.currenMoveInMomentIndex;

        // Walks one scene at a time toward the finger, stopping at the first or last child. After
        // a step it keeps walking only if the scene it just left was at least as tall on screen as
        // the new scene's measured height; otherwise it stops on the new scene.
        do {

            movingPhotoInMoment.getGlobalVisibleRect(tmpRect);
            if (y < tmpRect.top ) {
                if(this.currenMoveInMomentIndex == 0)
                    break;
                this.currenMoveInMomentIndex --;

                movingPhotoInMoment = (ViewMomentInEdit)getChildAt(this.currenMoveInMomentIndex);
                if( tmpRect.height()   >=  movingPhotoInMoment.getMeasuredHeight()) {
                    continue;
                }
            } else if (y > tmpRect.bottom) {
                if(this.currenMoveInMomentIndex + 1 == getChildCount())
                    break;
                this.currenMoveInMomentIndex ++;

                movingPhotoInMoment = (ViewMomentInEdit)getChildAt(this.currenMoveInMomentIndex);
                if(tmpRect.height()  >=  movingPhotoInMoment.getMeasuredHeight()) {
                    continue;
                }
            }
            break;
        }while (true);

        // Turns the touch point into offsets from the last rect read in the loop, for
        // getIndexOfPoint.
        x = x - tmpRect.left;
        y = y - tmpRect.top;

        // Crossing scenes: the virtual id is taken from its global slot in the old scene and
        // inserted at the slot under the finger in the new one. Both scenes keep their start and
        // count, so the ids between them shift across the boundary.
        if(frontMomentView != movingPhotoInMoment)
        {

            int  indexOfMedia = movingPhotoInMoment.getIndexOfPoint( x, y);
            int  afterMediaIndex = indexOfMedia + movingPhotoInMoment.mediaStartIndex();
            int  frontMediaIndex = frontMomentView.indexOfVirtualMedia() + frontMomentView.mediaStartIndex();
            moveMediaPos( frontMediaIndex,  afterMediaIndex);
            //normal
            movingPhotoInMoment.setPhotos(movingPhotoInMoment.mediaStartIndex() ,   movingPhotoInMoment.mediaCount(),    medias);
            frontMomentView.setPhotos(frontMomentView.mediaStartIndex(),     frontMomentView.mediaCount(), medias);
            movingPhotoInMoment.setMediaToVirtual(indexOfMedia);
        }else
        {
            //in the scene
            int indexOfMedia = movingPhotoInMoment.getIndexOfPoint(x, y);
            int frontVirIndexOfMedia = movingPhotoInMoment.indexOfVirtualMedia();
            // Within one scene, only a change of slot under the finger triggers a reorder, so
            // repeated moves over the same slot do no work.
            if(indexOfMedia != frontVirIndexOfMedia)
            {
                moveMediaPos( movingPhotoInMoment.mediaStartIndex() + frontVirIndexOfMedia,movingPhotoInMoment.mediaStartIndex() + indexOfMedia);
                movingPhotoInMoment.setPhotos(movingPhotoInMoment.mediaStartIndex(), movingPhotoInMoment.mediaCount(), medias);
                movingPhotoInMoment.setMediaToVirtual(indexOfMedia);
            }

        }
    }
    /**
     * Removes the id at in and reinserts it at out in the shortened list. Example: [a, b, c, d]
     * with in 1 and out 3 becomes [a, c, d, b].
     */
    private void  moveMediaPos(int  in,int out)
    {
        Long frontMedia  = medias.remove(in );
        medias.add(out,frontMedia);
    }
    /**
     * Turns the placeholder into the real photo and detaches the floating copy, which lets
     * onPhotoBeginMove start the next drag; the caller clears inMovingPhoto.
     */
    public   void   onPhotoMoveReleased(MotionEvent event)
    {
        movingPhotoInMoment.releaseVirtualToReal();
        movingPhotoInMoment = null;
        basicContainer.removeView(movingPhoto);
    }

    /**
     * index is a position in medias, not within the scene. The owning scene is found by equals and
     * is child 0 if none matches; reflow starts there so later scenes pull their ids forward.
     */
    public void   removeMediaAt(int index , ViewMomentInEdit  editView)
    {
        int currentIndex = 0;
        for(int i=0;i<getChildCount();i++)
        {
            ViewMomentInEdit viewMomentInEdit = (ViewMomentInEdit) getChildAt(i);
            if(viewMomentInEdit.equals(editView))
            {
                currentIndex = i;
                break;
            }
        }

        Long removeid = medias.get(index);
        medias.remove(index);
        reloadScenePhotoFrom(currentIndex,editView.mediaStartIndex());
        onDeletePhotoListener.resetPlayer();
        // The delete-cover event is posted only while ids remain, and it carries the removed id.
        if(medias.size()>0)
        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_DELECTCOVER,removeid));
    }
    //photo wanted select
    private onWantPhotoListener   wantPhotoListener;
    /**
     * Stores the requesting scene in wantedSelectPhotoMoment, then passes the limit to the
     * listener, which must be set first.
     */
    public void  wantSelectPhoto( ViewMomentInEdit  wantSelectMediaMoment,int limitCount)
    {
        wantedSelectPhotoMoment = wantSelectMediaMoment;
        wantPhotoListener.onWantPhoto(limitCount);
    }

    public void    setOnWantPhotoListener(onWantPhotoListener  listener)
    {
        wantPhotoListener = listener;
    }

    /**
     * Empties medias and removes every child without reflowing; a later addPhotos starts again
     * from scene 0.
     */
    public void clear(){
        medias.clear();
        removeAllViews();
    }
}
