/*
 * Models an album the user owns, which is stored in the local database and pushed to the server by
 * the album manager's sync. reloadPages rebuilds the page wrappers from the stored data.
 * prepareShare runs PrepareShareImp, which first makes sure the album has a server id and then
 * that both cover files are local. It re-enters execute after each sync or download, and finally
 * asks the server for a share url. ThemeAlbumEditor stages page additions, page removals and a new
 * name in memory; only its commit writes them to the database and requests a push.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class ThemeAlbumOfMine extends ThemeAlbum {
    private PrepareShareImp prepareShareImp;
    private ThemeAlbumDataImp albumImp;

    ThemeAlbumOfMine(ThemeAlbumDataImp data) {
        super(data);
        // albumImp and pages must be set before reloadPages runs, because it reads both.
        this.albumImp = data;
        this.pages = new ArrayList<>();
        reloadPages();
    }

    public void reloadPages() {
        // The stored data loads its pages first. The wrapper list is then cleared and rebuilt with
        // one page per item, so repeated calls do not duplicate pages.
        albumImp.loadPages();
        pages.clear();
        final int count = data.itemCount();
        for (int i = 0; i != count; ++i) {
            pages.add(new ThemeAlbumPage(data.itemAt(i)));
        }
    }

    @Override
    protected boolean needCacheComment() {
        return true;
    }

    @Override
    protected long getCoverId() {
        // Uses the media id of the first page, or 0 for an album with no pages.
        return pages.size() > 0 ? pages.get(0).data.pageMediaId() : 0;
    }

    @Override
    public Editor getEditor() {
        // Each call returns a new editor whose page map and order are built from the album's pages
        // at that moment.
        return new ThemeAlbumEditor(this);
    }

    @Override
    public void prepareShare(OnPrepareShareFinishedListeher l) {
        // A new call replaces prepareShareImp. An earlier request keeps running and still reports
        // to its own listener.
        prepareShareImp = new PrepareShareImp(l);
        prepareShareImp.execute();
    }

    private void reloadData() {
        // With a dbId of -1 nothing changes. Otherwise the album is re-read from the database, set
        // as both albumImp and data, and its pages are loaded, so the following execute tests the
        // stored values, including the id.
        if (albumImp.dbId != -1) {
            albumImp = TableThemeAlbum.queryByDbId(ShuiDi.instance().getDB(), albumImp.dbId);
            data = albumImp;
            albumImp.loadPages();
        }
    }

    private class CoverDownloadLisener implements IFile.FileDownloadListener {

        private PrepareShareImp imp;
        private IFile file;

        /**
         * Registers itself and starts the download as soon as it is built.
         */
        CoverDownloadLisener(IFile file, PrepareShareImp imp) {
            this.imp = imp;
            this.file = file;
            file.registerDownloadListener(this);
            file.download();
        }

        @Override
        public void onFileDownloadFinish(IFile.FileType type, boolean succ) {
            // Unregisters first, then either re-runs execute, which moves on to the next file that
            // is still missing, or reports failure through the share listener.
            file.unregisterDownloadListener(this);
            if (succ) {
                imp.execute();
            } else {
                imp.l.onPrepareShardFinished(false, "准备分享失败", null);
            }
        }
    }

    private class PrepareShareImp implements HttpTask.Listener, ThemeAlbumSync.OnSyncFinishedListener {
        OnPrepareShareFinishedListeher l;
        HttpTask task;
        IFile cover;
        IFile overViewCover;
        CoverDownloadLisener coverListener;
        CoverDownloadLisener overCoverListener;

        PrepareShareImp(OnPrepareShareFinishedListeher l) {
            this.l = l;
        }

        /**
         * Re-entered after each sync or download, and each pass advances at most one step. An
         * album with no items fails at once. A negative id means the album is not yet on the
         * server, so a push is requested and onSyncFinished calls back here. After that the
         * overview cover and then the cover must each have a local path before the share request
         * is posted.
         */
        void execute() {
            if (itemCount() == 0) {
                l.onPrepareShardFinished(false, "一张照片都没有 怎么分享呢？", null);
                return;
            }
            if (data.getId() < 0) {
                ShuiDi.controller().getThemeAlbumManager().getSync().addOnSyncFinishedListener(this);
                ShuiDi.controller().getThemeAlbumManager().getSync().tryPush();
            } else {
                overViewCover = getOverViewCover();
                String path = overViewCover.path();
                // A null path means the file is not local yet. The listener created here downloads
                // it and calls execute again when the download succeeds.
                if (path == null) {
                    overCoverListener = new CoverDownloadLisener(overViewCover, this);
                } else {
                    cover = ThemeAlbumOfMine.this.getCover();
                    path = cover.path();
                    if (path == null) {
                        coverListener = new CoverDownloadLisener(cover, this);
                    } else {
                        JSONObject body = new JSONObject();
                        try {
                            body.put("id", data.id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ServerConfig.fillHeaderInfo(body);
                        HttpEngine engine = ShuiDi.instance().getHttpEngine();
                        final String url = ServerConfig.urlWithSuffix("prepare_share_theme_album.php");
                        task = new PostTask(url, engine, false, body, this);
                        task.execute();
                    }
                }
            }
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // Cleared before the listener runs, so the listener may start another prepareShare.
            prepareShareImp = null;
            if (task.m_result._succ) {
                JSONObject resObj = task.m_result._obj;
                String url = resObj.optString("url");
                String msg = resObj.optString("msg");
                l.onPrepareShardFinished(true, msg, url);
            } else {
                l.onPrepareShardFinished(false, task.m_result.errMsg(), null);
            }
        }

        @Override
        public void onSyncFinished(boolean res) {
            // The listener is removed first, so a later sync does not re-run this share. A
            // successful sync reloads the album from the database before retrying.
            ShuiDi.controller().getThemeAlbumManager().getSync().removeSyncFinishedListener(this);
            if (res) {
                reloadData();
                this.execute();
            } else {
                l.onPrepareShardFinished(false, "上传影集失败", null);
            }
        }
    }

    static class ThemeAlbumEditor implements ThemeAlbum.Editor {
        private ThemeAlbumOfMine album;
        private String name;
        private boolean removed = false;
        private TreeMap<IMedia, ThemeAlbumPage> mapPages;
        private ArrayList<ThemeAlbumPage> pages;
        private ArrayList<ThemeAlbumPage> removedPages;
        private ArrayList<ThemeAlbumPage> onlyTextPages;
        private long familyId;
        private boolean needShow;

        @Override
        public boolean needShow() {
            return needShow;
        }

        @Override
        public void setNeedShow() {
            needShow = true;
        }

        /**
         * Builds an unsaved album with Status.kNew and template id -1, and edits it as a new
         * album.
         */
        ThemeAlbumEditor(long familyId, long createMemberId, String createMemberName, long createTime,
                         String name, int type) {
            this.familyId = familyId;

            long templateId = -1;
            ThemeAlbumDataImp albumImp = new ThemeAlbumDataImp(createMemberId, createMemberName,
                    createTime, name, familyId, type, Status.kNew, templateId);
            album = new ThemeAlbumOfMine(albumImp);
            init();
        }

        //change an exist album
        ThemeAlbumEditor(ThemeAlbumOfMine album) {
            this.album = album;
            // The family id is taken from the stored album.
            this.familyId = album.albumImp.familyId;
            init();
        }

        @Override
        public long familyId() {
            return familyId;
        }

        /**
         * The map keys pages by their media, so each media id appears once. buildArrayFromMap then
         * copies the map's sorted order into pages.
         */
        private void init() {
            // ordered by taken time; equal times fall back to descending media id
            Comparator<IMedia> cmp = new Comparator<IMedia>() {
                @Override
                public int compare(IMedia a1, IMedia a2) {
                    // The same mediaID counts as equal, so two media objects with one id share a
                    // map key. For example, taken times 100 and 200 give -1. With both at 100 and
                    // ids 3 and 5, the result is 1, so id 5 comes first.
                    if (a1 == a2 || a1.mediaID() == a2.mediaID()) return 0;
                    long time1 = a1.takenTimeMillis();
                    long time2 = a2.takenTimeMillis();
                    if (time1 < time2) return -1;
                    return time2 < time1 || a1.mediaID() < a2.mediaID() ? 1 : -1;
                }
            };

            mapPages = new TreeMap<>(cmp);
            pages = new ArrayList<>();
            for (ThemeAlbumPage p : album.pages) {
                mapPages.put(getMediaFromPage(p), p);
            }
            name = album.getName();
            buildArrayFromMap();
            removedPages = new ArrayList<>();
            onlyTextPages = new ArrayList<>();
        }

        @Override
        public void setPageMedia(ThemeAlbumPage page, IMedia m) {
            ThemeAlbumPageDataImp pageData = (ThemeAlbumPageDataImp) page.data;
            // Media already set on a page is kept. Only a page without media takes m.
            if (pageData.media == null) {
                pageData.setMedia(m);
            }
        }

        private void buildArrayFromMap() {
            pages.clear();
            Collection<ThemeAlbumPage> sortedPages = mapPages.values();
            Iterator<ThemeAlbumPage> iter = sortedPages.iterator();
            while (iter.hasNext()) {
                pages.add(iter.next());
            }
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int pageCount() {
            // Text-only pages come first in the combined index, as getPageAt shows.
            return pages.size() + onlyTextPages.size();
        }

        @Override
        public void addMedias(List<IMedia> medias) {
            for (IMedia m : medias) {
                // containsKey uses the comparator, so a media whose id is already a key is
                // skipped. The sorted list is rebuilt once after the loop.
                if (!mapPages.containsKey(m)) {
                    mapPages.put(m, new ThemeAlbumPage(new ThemeAlbumPageDataImp(m)));
                }
            }
            buildArrayFromMap();
        }

        @Override
        public ThemeAlbumPage getPageAt(int position) {
            // For example, with 2 text-only pages and 3 media pages, position 1 gives the second
            // text page and position 3 gives the media page at index 1.
            if (position < onlyTextPages.size()) return onlyTextPages.get(position);
            return pages.get(position - onlyTextPages.size());
        }

        private IMedia getMediaFromPage(ThemeAlbumPage page) {
            ThemeAlbumPageDataImp pageData = (ThemeAlbumPageDataImp) page.getData();
            return pageData.getMediaData();
        }

        @Override
        public void removeOnePage(ThemeAlbumPage page) {
            // Nothing is written here. The page is dropped from both the list and the map, marked
            // through its own editor, and kept in removedPages for commit.
            pages.remove(page);
            mapPages.remove(getMediaFromPage(page));
            ThemeAlbumPage.Editor editor = page.getEditor();
            editor.remove();
            removedPages.add(page);
        }

        @Override
        public void commit() {
            // On removal, each page not yet in the database gets its own removal committed. The
            // album is then saved with Status.kRemoved and any pending push is cancelled.
            if (removed) {
                for (ThemeAlbumPage page : pages) {
                    ThemeAlbumPageDataImp pageData = (ThemeAlbumPageDataImp) page.getData();
                    if (!pageData.inDb()) {
                        ThemeAlbumPage.Editor pageEditor = page.getEditor();
                        pageEditor.remove();
                        pageEditor.commit();
                    }
                }
                album.albumImp.setStatus(Status.kRemoved);
                album.albumImp.saveToDb();
                ShuiDi.controller().getThemeAlbumManager().getSync().cancelPush();
            } else {
                album.albumImp.setName(name);
                album.albumImp.saveToDb();
                // The name is saved first. A pending push is cancelled unless the album's status
                // is kNormal.
                if (album.albumImp.status != Status.kNormal) {
                    ShuiDi.controller().getThemeAlbumManager().getSync().cancelPush();
                }
                for (ThemeAlbumPage page : removedPages) {
                    page.getEditor().commit();
                    page.getEditor().releaseEditor();
                }

                // These steps run after saveToDb. Each page is given the album's database and
                // server ids as they stand after the save, then committed and released.
                for (ThemeAlbumPage page : pages) {
                    ThemeAlbumPageDataImp pageData = (ThemeAlbumPageDataImp) page.getData();
                    ThemeAlbumDataImp albumData = (ThemeAlbumDataImp) album.data;
                    pageData.albumDbId = albumData.getDbId();
                    pageData.albumServerId = albumData.getId();
                    ThemeAlbumPage.Editor pageEditor = page.getEditor();
                    pageEditor.commit();
                    pageEditor.releaseEditor();
                }

                for (ThemeAlbumPage page : onlyTextPages) {
                    ThemeAlbumPageDataImp pageData = (ThemeAlbumPageDataImp) page.getData();
                    // Text-only pages are committed only if they have media. The rest are left as
                    // they are.
                    if (pageData.media != null) {
                        ThemeAlbumDataImp albumData = (ThemeAlbumDataImp) album.data;
                        pageData.albumDbId = albumData.getDbId();
                        pageData.albumServerId = albumData.getId();
                        ThemeAlbumPage.Editor pageEditor = page.getEditor();
                        pageEditor.commit();
                        pageEditor.releaseEditor();
                    }
                }
                // The album's pages are rebuilt from storage, so they match what was just
                // committed.
                album.reloadPages();
            }
            // Both branches end by notifying the manager of a local change and requesting a push.
            ShuiDi.controller().getThemeAlbumManager().localAlbumUpdate();
            ShuiDi.controller().getThemeAlbumManager().getSync().tryPush();
        }

        @Override
        public void remove() {
            // Only sets a flag. The deletion itself is applied by commit.
            removed = true;
        }

        @Override
        public ThemeAlbum getAlbum() {
            return album;
        }
    }
}
