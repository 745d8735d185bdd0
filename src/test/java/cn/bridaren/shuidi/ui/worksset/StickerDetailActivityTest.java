/*
 * Opens StickerDetailActivity on a sticker seeded in the StubServer store and checks deleting it
 * and opening it from the feed. The sticker helper writes the store row and builds the matching
 * StickerBo into the intent, so both agree on id, family, child, time and title. Deleting through
 * the confirm dialog must mark the store row with del and remove the local database row. A sticker
 * opened with the feed flag hides the delete button and still shows its time.
 */
package cn.bridaren.shuidi.ui.worksset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.TestServer;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.RobolectricBaseApplication;
import cn.bridaren.shuidi.db.StickerDaoImp;
import cn.bridaren.shuidi.entity.StickerBo;
import cn.bridaren.shuidi.stubserver.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = RobolectricBaseApplication.class)
public class StickerDetailActivityTest extends StickerScreensBase {

    /** A sticker of the family on the stand-in, as the sticker list hands it to the detail route. */
    private StickerBo sticker(Intent intent, boolean fromFeed) {
        // Writes the store row with a stored three-byte file; ct 1600000000 is set the same way on
        // the row and on the bo.
        Map<String, Object> row = store.insert("sticker", Json.obj("fid", family.id, "cid", child.id, "title", "小兔子",
                "ct", 1600000000L, "creator", user.mid, "file", store.storeFile(new byte[]{1, 2, 3})));
        StickerBo bo = new StickerBo();
        // The id is taken from the inserted row, so the bo refers to the store's record.
        bo.setId(((Number) row.get("id")).longValue());
        bo.setFid(family.id);
        bo.setCid(child.id);
        bo.setCt(1600000000L);
        bo.setTitle("小兔子");
        Bundle bundle = new Bundle();
        bundle.putSerializable(CommonConstants.OBJECT, bo);
        // The bo goes in a Bundle under OBJECT, and BOOL1 carries fromFeed.
        intent.putExtra(CommonConstants.OBJECT, bundle).putExtra(CommonConstants.BOOL1, fromFeed);
        return bo;
    }

    @Test
    public void deletingAStickerRemovesItFromTheServerAndTheList() {
        Intent intent = new Intent(app, StickerDetailActivity.class);
        StickerBo bo = sticker(intent, false);
        // Also stored locally, so the test can see the delete remove it.
        StickerDaoImp.insertData(Collections.singletonList(bo));
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
        assertEquals("小兔子", ((TextView) detail.findViewById(R.id.headview_nomal_title)).getText().toString());

        detail.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the screen is finishing, which the test treats as the delete being done.
        TestServer.await(detail::isFinishing);

        // The store keeps the row and marks it with del set to 1.
        assertEquals(1, store.get("sticker", bo.getId()).get("del"));
        assertNull(StickerDaoImp.queryDataById(bo.getId()));
    }

    @Test
    public void aStickerFromTheNewsCannotBeDeleted() {
        Intent intent = new Intent(app, StickerDetailActivity.class);
        sticker(intent, true);
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
        // Runs posted main-thread work so the screen is fully filled before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, detail.findViewById(R.id.tv_delete).getVisibility());
        // The time text must be filled in, from the ct value handed in.
        assertTrue(((TextView) detail.findViewById(R.id.tv_time)).getText().length() > 0);
    }
}
