/*
 * Tests the screen that groups a child's stored pictures. Picture notes go straight into the local
 * database through NoteDaoImp, each with a JSON group list of child id and group number. The
 * activity, opened with a childId extra, shows one RecyclerView row per group of that child, with
 * a grid of that group's photos in each row. Before each test a signed-in user and a family
 * holding only CHILD are saved; after each, the database helper is closed and the user logged out.
 * The second test also takes the activity through stop and restart to see a note added meanwhile.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.StandInServer;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.db.GreenDaoHelper;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class AllPictureGroupActivityTest {
    /**
     * The id given to the family's child, put in the cid of every note meant to match, and passed
     * to the screen.
     */
    private static final long CHILD = 501;

    @Before
    public void signIn() throws Exception {
        StandInServer.ensureRunning();
        UserInfoBo info = new UserInfoBo();
        info.setMid(77);
        info.setName("mama");
        info.setToken("t");
        UserInfoManager.setLoginUser(RuntimeEnvironment.getApplication(), info);
        MBo child = new MBo();
        child.setI(CHILD);
        child.setN("豆豆");
        FamilyInfoBo family = new FamilyInfoBo();
        family.setI(88);
        family.setM(new ArrayList<>(Collections.singletonList(child)));
        FamilyInfoManager.setFamilyInfo(RuntimeEnvironment.getApplication(), family);
    }

    @After
    public void closeDatabase() {
        GreenDaoHelper.getInstance().closeDaTaBase();
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a picture note; group is a JSON array of {cid, gno} objects naming the child and the
     * group number.
     */
    private static NoteBo photo(long id, long createTime, String group) {
        NoteBo bo = new NoteBo();
        bo.setId(id);
        bo.setSdtype(NoteType.TYPE_PICTURE.toInt());
        bo.setCreate_time(createTime);
        bo.setGroup(group);
        return bo;
    }

    @Test
    public void theChildsStoredPhotosShowOneRowPerGroup() {
        // Notes 1 and 2 share group 11 and note 3 is alone in group 12, all for CHILD; note 4 is
        // for child 999, so 2 rows are expected.
        NoteDaoImp.insertData(photo(1, 1600000000L, "[{\"cid\":" + CHILD + ",\"gno\":11}]"));
        NoteDaoImp.insertData(photo(2, 1600000100L, "[{\"cid\":" + CHILD + ",\"gno\":11}]"));
        NoteDaoImp.insertData(photo(3, 1600100000L, "[{\"cid\":" + CHILD + ",\"gno\":12}]"));
        NoteDaoImp.insertData(photo(4, 1600200000L, "[{\"cid\":999,\"gno\":13}]"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPictureGroupActivity.class).putExtra("childId", CHILD);
        AllPictureGroupActivity activity = Robolectric.buildActivity(AllPictureGroupActivity.class, intent).setup().get();
        // Lets main-thread work queued during setup run before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(2, groups.getAdapter().getItemCount());
    }

    @Test
    public void aPhotoAddedMeanwhileShowsInItsGroupOnReturn() {
        NoteDaoImp.insertData(photo(1, 1600000000L, "[{\"cid\":" + CHILD + ",\"gno\":11}]"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPictureGroupActivity.class).putExtra("childId", CHILD);
        ActivityController<AllPictureGroupActivity> controller = Robolectric.buildActivity(AllPictureGroupActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView groups = (RecyclerView) controller.get().findViewById(R.id.recyclerView);
        // RecyclerView creates its child views only during layout, so without this, getChildAt(0)
        // below would find no row.
        layOut(groups);

        // The photo is inserted while the activity is stopped, so it can reach the grid only if
        // the screen reloads on coming back.
        controller.pause().stop();
        NoteDaoImp.insertData(photo(2, 1600000100L, "[{\"cid\":" + CHILD + ",\"gno\":11}]"));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        layOut(groups);
        // Row 0 is group 11, which now holds photos 1 and 2.
        GridView grid = (GridView) groups.getChildAt(0).findViewById(R.id.myGridView);
        assertEquals(2, grid.getAdapter().getCount());
    }

    /**
     * Measures with exact specs and lays out at 480 by 800 pixels, so child views are created in a
     * fixed-size area.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
