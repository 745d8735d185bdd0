/*
 * Runs the album push steps as a fixed chain: removed albums, new albums, modified albums, new
 * pages, then modified pages. Each step reports back to one listener method here. On success that
 * method starts the next step; on failure it clears inPush and reports false. The modified-page
 * step ends the chain and reports true whatever its result. inPush stops tryPush from starting a
 * second chain while one is running.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.util.LogEx;

/** 绘本相关对象push逻辑框架 */
class ThemeAlbumPush implements NewThemeAlbumPush.OnNewThemeAlbumPushedListener,
        NewPagePushImp.OnNewPagePushFinishedListener, ModifyAlbumPushImp.OnModifyAlbumFinishedListener,
        RemoveAlbumPushImp.OnRemoveAlbumPushFinishedListener, ModifiedPagePushImp.OnModifiedPagePushFinishedListener {

    private RemoveAlbumPushImp removeAlbumPushImp;
    private NewThemeAlbumPush newThemeAlbumPush;
    private NewPagePushImp newPagePushImp;
    private ModifyAlbumPushImp modifyAlbumPushImp;
    private ModifiedPagePushImp modifiedPagesPushImp;

    /**
     * True from tryPush until the chain ends, fails or is cancelled.
     */
    private boolean inPush = false;
    private OnPushFinishedListener l;

    ThemeAlbumPush(OnPushFinishedListener l) {
        this.removeAlbumPushImp = new RemoveAlbumPushImp(this);
        this.newThemeAlbumPush = new NewThemeAlbumPush(this);
        this.newPagePushImp = new NewPagePushImp(this);
        this.modifyAlbumPushImp = new ModifyAlbumPushImp(this);
        this.modifiedPagesPushImp = new ModifiedPagePushImp(this);

        this.l = l;
    }

    @Override
    public void onModifyAlbumFinished(boolean res) {
        LogEx.v("modify album finished res:" + res);
        // Third step. On success, new pages are pushed next.
        if (res) {
            newPagePushImp.execute();
        } else {
            inPush = false;
            l.onPushFinished(res);
        }
    }

    @Override
    public void onNewPagePushFinished(boolean res) {
        LogEx.v("new page push finished res:" + res);
        // Fourth step. On success, modified pages are pushed last.
        if (res) {
            modifiedPagesPushImp.execute();
        } else {
            inPush = false;
            l.onPushFinished(res);
        }
    }

    @Override
    public void onNewThemeAlbumPushed(boolean res) {
        LogEx.v("new theme album push finished res:" + res);
        // Second step. On success, modified albums are pushed next.
        if (res) {
            modifyAlbumPushImp.execute();
        } else {
            inPush = false;
            l.onPushFinished(res);
        }
    }

    @Override
    public void onRemoveAlbumPushFinished(boolean res) {
        LogEx.v("remove album push finished res:" + res);
        // First step. On success, new albums are pushed next.
        if (res) {
            newThemeAlbumPush.execute();
        } else {
            inPush = false;
            l.onPushFinished(res);
        }
    }

    private void onPushFail() {

    }

    /** 绘本相关push完成 */
    @Override
    public void onModifiedPagePushFinished(boolean res) {
        LogEx.v("modified page push finished res:" + res);

        // Last step. It reports true to the listener whatever res is.
        inPush = false;
        l.onPushFinished(true);
    }

    /** 尝试上传，正在上传时不重复开始 */
    public void tryPush() {
        if (!inPush) {
            inPush = true;
            removeAlbumPushImp.execute();
        }
    }

    public void cancel() {
        // inPush is cleared before the steps are cancelled, so a following tryPush can start a new
        // chain.
        inPush = false;
        removeAlbumPushImp.cancel();
        newThemeAlbumPush.cancel();
        modifyAlbumPushImp.cancel();
        newPagePushImp.cancel();
        modifiedPagesPushImp.cancel();
    }

    public interface OnPushFinishedListener {

        /** push完成 */
        void onPushFinished(boolean res);
    }
}
