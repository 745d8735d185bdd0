/*
 * Checks the family pager of MyFamilyActivity using data stored locally through UserInfoManager
 * and FamilyInfoManager, with no server involved. A mother who has her own family and one followed
 * family gets two pages, and the header names the page being shown; a user with no family gets no
 * pages and an empty header. Logging out after each test clears the stored login so that tests do
 * not share it.
 */
package cn.bridaren.shuidi.ui.userCenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class MyFamilyActivityTest {

    @After
    public void signOut() {
        UserInfoManager.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an MBo from an id, a name and an mt value for the family lists below.
     */
    private static MBo member(long id, String name, int mt) {
        MBo m = new MBo();
        m.setI(id);
        m.setN(name);
        m.setMt(mt);
        return m;
    }

    @Test
    public void aMotherSeesHerOwnFamilyAndTheFamilyShesFriendOf() {
        UserInfoBo info = new UserInfoBo();
        info.setMid(7);
        info.setName("mama");
        info.setToken("t");
        UserInfoManager.setLoginUser(RuntimeEnvironment.getApplication(), info);
        FamilyInfoBo own = new FamilyInfoBo();
        own.setI(100);
        // Member 7 is the signed-in user herself, so this family is her own.
        own.setM(new ArrayList<>(Arrays.asList(member(7, "mama", 2), member(51, "豆豆", 0))));
        FamilyInfoManager.setFamilyInfo(RuntimeEnvironment.getApplication(), own);
        FamilyInfoBo other = new FamilyInfoBo();
        other.setI(200);
        other.setM(new ArrayList<>(Collections.singletonList(member(61, "乐乐", 0))));
        // The signed-in member 7 is listed in the other family's ff list with mt 4.
        other.setFf(new ArrayList<>(Collections.singletonList(member(7, "mama", 4))));
        FamilyInfoManager.setFollowFamilys(RuntimeEnvironment.getApplication(), new ArrayList<>(Collections.singletonList(other)));

        MyFamilyActivity activity = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        // Runs posted main-thread work so the pager and header are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        TextView familyName = (TextView) activity.findViewById(R.id.familyName);
        // Page 0 is her own family, which gets the fixed title.
        assertEquals("我的家庭", familyName.getText().toString());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 is titled after the other family's member 乐乐.
        assertEquals("乐乐的家庭", familyName.getText().toString());
    }

    @Test
    public void aUserWithoutAFamilySeesAnEmptyPage() {
        UserInfoBo info = new UserInfoBo();
        info.setMid(7);
        info.setName("mama");
        info.setToken("t");
        UserInfoManager.setLoginUser(RuntimeEnvironment.getApplication(), info);

        MyFamilyActivity activity = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With no family info stored, the adapter holds no pages and the header stays empty.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("", ((TextView) activity.findViewById(R.id.familyName)).getText().toString());
    }
}
