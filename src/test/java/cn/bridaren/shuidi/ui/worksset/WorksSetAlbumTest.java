package cn.bridaren.shuidi.ui.worksset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.db.AlbumDaoImp;
import cn.bridaren.shuidi.db.AlbumTemplateDaoImp;
import cn.bridaren.shuidi.db.GreenDaoHelper;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.stubserver.Json;
import cn.bridaren.shuidi.stubserver.Store;
import cn.bridaren.shuidi.stubserver.StubServer;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;

import com.lzy.imagepicker.bean.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The works tab's dynamic albums: the list, an album's detail, editing its name and photos, its
 * music and cover, and the full list of albums and stickers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class WorksSetAlbumTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    private Application app;
    private Store store;
    private Store.User user;
    private Store.Family family;
    private Store.Child child;
    private final List<Long> photos = new ArrayList<>();
    private Map<String, Object> album;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = StubServer.store();
        user = store.newUser();
        user.name = "妈妈";
        family = store.ensureFamily(user, 2);
        child = new Store.Child();
        child.id = store.nextId();
        child.familyId = family.id;
        child.name = "豆豆";
        child.birth = Store.now() - 86400L * 300;
        store.children.put(child.id, child);
        family.children.add(child.id);
        for (int i = 0; i < 3; i++) {
            long id = store.nextId();
            store.insert("media", id, Json.obj("fid", family.id, "uid", user.mid, "ty", 0, "ct", (double) Store.now(),
                    "li", "", "du", 0, "so", 0, "ftype", "jpg", "gn", null, "g", new ArrayList<Object>(Arrays.asList(child.id)),
                    "file", store.storeFile(new byte[]{1, 2, 3}), "s", 3, "d", 0, "up_t", Store.now(), "mt", store.nextId()));
            photos.add(id);
        }
        album = store.insert("album", Json.obj("fid", family.id, "mid", child.id, "creator", user.mid, "title", "一岁了",
                "tpl_id", 0, "cover", photos.get(0), "music", 0, "musicName", "",
                "frames", new ArrayList<Object>(Arrays.asList(Json.obj("ids", new ArrayList<Object>(photos.subList(0, 2)), "text", "第一天"))),
                "ct", Store.now()));

        UserInfoBo info = new UserInfoBo();
        info.setMid(user.mid);
        info.setName(user.name);
        info.setToken(store.issueToken(user));
        UserInfoManager.setLoginUser(app, info);
        MBo kid = new MBo();
        kid.setI(child.id);
        kid.setN(child.name);
        FamilyInfoBo familyInfo = new FamilyInfoBo();
        familyInfo.setI(family.id);
        familyInfo.setM(new ArrayList<>(Arrays.asList(kid)));
        FamilyInfoManager.setFamilyInfo(app, familyInfo);
        BaseApplication.getInstances().setCurrentChildId(child.id);
    }

    @After
    public void tearDown() {
        GreenDaoHelper.getInstance().closeDaTaBase();
        UserInfoManager.logout(app);
    }

    /** The screen a tap navigated to through its route: the next activity started, which must be target. */
    private <T extends Activity> T routedTo(Class<T> target) {
        return Robolectric.buildActivity(target, nextStarted(target.getName())).setup().get();
    }

    private Intent nextStarted(String className) {
        Intent[] next = new Intent[1];
        TestServer.await(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(className, next[0].getComponent().getClassName());
        return next[0];
    }

    /** A tap, then the main looper runs (the bound views' debouncing lets the next tap through only then). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The works tab's album screen, once it has shown the family's albums from the server. */
    private AlbumActivity worksTabAlbums(int count) {
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView mine = (RecyclerView) albums.findViewById(R.id.my_recyclerview);
        TestServer.await(() -> {
            layout(mine);
            return mine.getChildCount() == count;
        });
        return albums;
    }

    private AlbumDetailActivity openDetail() {
        AlbumActivity albums = worksTabAlbums(1);
        click(((RecyclerView) albums.findViewById(R.id.my_recyclerview)).getChildAt(0));
        return routedTo(AlbumDetailActivity.class);
    }

    private AlbumEditActivity editAlbum() {
        click(openDetail().findViewById(R.id.headview_nomal_edit));
        return routedTo(AlbumEditActivity.class);
    }

    private void save(AlbumEditActivity edit) {
        click(edit.findViewById(R.id.headview_nomal_edit));
        TestServer.await(edit::isFinishing);
    }

    @Test
    public void anAlbumOfTheWorksTabOpensToItsDetailAndPlays() {
        AlbumDetailActivity detail = openDetail();

        assertEquals("一岁了", ((TextView) detail.findViewById(R.id.headview_nomal_title)).getText().toString());
        click(detail.findViewById(R.id.bnPlay));
        Intent play = nextStarted("cn.bridaren.shuidi.ui.worksset.tempplayer.AlbumPlayerActivity");
        AlbumBo played = (AlbumBo) play.getBundleExtra(CommonConstants.OBJECT).getSerializable(CommonConstants.OBJECT);
        assertEquals(album.get("id"), played.getId());
    }

    @Test
    public void anAlbumOpenedFromTheFamilyNewsCannotBeEdited() {
        AlbumBo bo = new AlbumBo();
        bo.setId((Long) album.get("id"));
        bo.setTitle("一岁了");
        ARouterConfig.Router("/worksset/album_detail_activity", bo, true);
        AlbumDetailActivity detail = routedTo(AlbumDetailActivity.class);

        assertEquals("一岁了", ((TextView) detail.findViewById(R.id.headview_nomal_title)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.headview_nomal_edit).getVisibility());
    }

    @Test
    public void editingAnAlbumRenamesItAndAddsAPhotoOnTheServer() {
        AlbumEditActivity edit = editAlbum();
        assertEquals(Arrays.asList(photos.get(0), photos.get(1)), edit.momentContainer.getContainerMedias());

        ((EditText) edit.findViewById(R.id.et_text_name)).setText("两岁了");
        click(edit.findViewById(R.id.bn_add_photo));
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        ImageItem picked = new ImageItem();
        picked.name = String.valueOf(photos.get(2));
        Intent result = new Intent().putExtra("extra_result_items", new ArrayList<>(Arrays.asList(picked)));
        shadowOf(edit).receiveResult(picker.intent, 1004, result);
        save(edit);

        assertEquals("两岁了", album.get("title"));
        assertEquals(photos, ids(album.get("frames")));
        assertEquals("两岁了", AlbumDaoImp.queryDataById((Long) album.get("id")).getTitle());
    }

    @Test
    public void theChosenMusicIsDownloadedAndSavedWithTheAlbum() {
        store.insert("music", Json.obj("uid", 0, "title", "小星星", "file", store.storeFile(new byte[]{7, 7, 7})));
        Map<String, Object> music = store.insert("music", Json.obj("uid", 0, "title", "摇篮曲", "file", store.storeFile(new byte[]{9, 9})));
        AlbumEditActivity edit = editAlbum();

        click(edit.findViewById(R.id.fl_change_music));
        MusicListActivity list = routedTo(MusicListActivity.class);
        ListView musics = (ListView) list.findViewById(R.id.listMusics);
        TestServer.await(() -> musics.getAdapter().getCount() >= 2);
        layout(musics);
        int row = 0;
        while (!music.get("id").equals(musics.getAdapter().getItem(row))) {
            row++;
        }
        musics.performItemClick(musics.getChildAt(row), row, row);
        File cached = new File(PathManager.instance().musicDir(app) + "cache_" + music.get("id") + ".m4a");
        TestServer.await(cached::exists);
        click(list.findViewById(R.id.headview_nomal_edit));
        assertTrue(list.isFinishing());

        assertEquals("摇篮曲", ((TextView) edit.findViewById(R.id.tv_music_name)).getText().toString());
        save(edit);
        assertEquals(music.get("id"), ((Number) album.get("music")).longValue());
        assertEquals("摇篮曲", album.get("musicName"));
    }

    @Test
    public void theCoverIsChosenAmongTheAlbumsPhotos() {
        AlbumEditActivity edit = editAlbum();

        click(edit.findViewById(R.id.fl_change_cover));
        SetCoverActivity cover = routedTo(SetCoverActivity.class);
        RecyclerView grid = (RecyclerView) cover.findViewById(R.id.recyclerView);
        layout(grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        click(grid.getChildAt(1));
        assertTrue(cover.isFinishing());

        save(edit);
        assertEquals(photos.get(1), (Long) ((Number) album.get("cover")).longValue());
    }

    @Test
    public void allStickersOfTheFamilyAreListed() {
        for (int i = 0; i < 6; i++) {
            store.insert("sticker", Json.obj("fid", family.id, "cid", child.id, "creator", user.mid, "title", "贴纸" + i,
                    "ct", Store.now(), "mt", store.nextId()));
        }
        StickerActivity tab = Robolectric.buildActivity(StickerActivity.class).setup().get();
        RecyclerView mine = (RecyclerView) tab.findViewById(R.id.my_recyclerview);
        TestServer.await(() -> mine.getAdapter().getItemCount() > 0);

        click(tab.findViewById(R.id.tv_all));
        AlbumStickerListActivity all = routedTo(AlbumStickerListActivity.class);

        RecyclerView list = (RecyclerView) all.findViewById(R.id.my_recyclerview);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.my_sticker), ((TextView) all.findViewById(R.id.headview_nomal_title)).getText().toString());
    }

    @Test
    public void aTemplatesPicturesMakeANewAlbumOfTheChildsFamily() throws Exception {
        Map<String, Object> music = store.insert("music", Json.obj("uid", 0, "title", "摇篮曲", "file", store.storeFile(new byte[]{9, 9})));
        long musicId = (Long) music.get("id");
        AlbumTemplateBo template = new AlbumTemplateBo();
        template.setId(store.nextId());
        template.setName("周岁纪念");
        template.setDefault_music(musicId);
        template.setMusic_name("摇篮曲");
        template.setCover_scene("{\"id\":0,\"imageCount\":0,\"items\":[]}");
        template.setScenes("[{\"id\":1,\"imageCount\":2,\"items\":[]}]");
        template.setIs_rec(1);
        AlbumTemplateDaoImp.insertData(template);
        // the template's resources are on the phone already (its only key is its music)
        new FileOutputStream(PathManager.instance().dAlbumTemplateDir(app) + musicId).close();

        AlbumActivity albums = worksTabAlbums(1);
        RecyclerView templates = (RecyclerView) albums.findViewById(R.id.recommend_recyclerview);
        layout(templates);
        click(templates.getChildAt(0));
        ShadowActivity.IntentForResult picker = shadowOf(albums).getNextStartedActivityForResult();
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (long id : new long[]{photos.get(0), photos.get(2)}) {
            ImageItem item = new ImageItem();
            item.name = String.valueOf(id);
            picked.add(item);
        }
        shadowOf(albums).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", picked));
        AlbumEditActivity edit = routedTo(AlbumEditActivity.class);
        assertEquals("周岁纪念", ((EditText) edit.findViewById(R.id.et_text_name)).getText().toString());
        save(edit);

        Map<String, Object> created = null;
        for (Map<String, Object> a : store.table("album").values()) {
            if ("周岁纪念".equals(a.get("title"))) created = a;
        }
        assertEquals(family.id, ((Number) created.get("fid")).longValue());
        assertEquals(child.id, ((Number) created.get("mid")).longValue());
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), ids(created.get("frames")));
        assertEquals(musicId, ((Number) created.get("music")).longValue());
        RecyclerView mine = (RecyclerView) albums.findViewById(R.id.my_recyclerview);
        TestServer.await(() -> mine.getAdapter().getItemCount() == 2);
    }

    @Test
    public void removingTheCoverPhotoMakesTheFirstPhotoLeftTheCover() {
        AlbumEditActivity edit = editAlbum();
        click(edit.findViewById(R.id.rbThree));

        click(edit.momentContainer.getChildAt(0).findViewById(R.id.bnRemove));
        save(edit);

        assertEquals(Arrays.asList(photos.get(1)), ids(album.get("frames")));
        assertEquals(photos.get(1), (Long) ((Number) album.get("cover")).longValue());
    }

    /** The media ids of an album's frames as the server keeps them. */
    private static List<Long> ids(Object frames) {
        List<Long> out = new ArrayList<>();
        for (Object frame : (List<?>) frames) {
            for (Object id : (List<?>) ((Map<?, ?>) frame).get("ids")) {
                out.add(((Number) id).longValue());
            }
        }
        return out;
    }
}
