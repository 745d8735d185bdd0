/*
 * Checks batch deletion of a child's photos. The test adds two photos through DataJobsBase, opens
 * the trash screen, notes the item at position 1, picks position 0 and confirms through the right
 * navigation button and the dialog callback. It then waits until the child has one photo and
 * checks that it is the noted one and that the screen is closing.
 */
package cn.bridaren.shuidi.ui.main;

import static org.junit.Assert.*;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.data.DataJobsBase;

/**
 * A parent picks one of the child's two photos on the batch delete screen and confirms: the child
 * keeps only the other one.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBatchTrashTest extends DataJobsBase {

    /**
     * Counts the child's photos as listed by the family's media manager; used for waiting on the
     * deletion.
     */
    private int mediaCount(ChildInfo child) {
        return ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).size();
    }

    @Test
    public void deletingPickedPhotos() throws Exception {
        final ChildInfo child = signInWithChild();
        addPhotos(child, 2);

        ActivityBatchTrash trash = Robolectric.buildActivity(ActivityBatchTrash.class).setup().get();
        GridView grid = (GridView) trash.findViewById(R.id.gridView);
        // The item at position 1 is noted before picking position 0, as the one expected to
        // survive.
        IMedia kept = (IMedia) grid.getAdapter().getItem(1);
        grid.performItemClick(null, 0, 0);
        trash.navBar.getRightBn().performClick();
        // Calls the confirm dialog's callback with true directly, as if the user had accepted.
        trash.onAlertDlgClicked(true);

        waitFor(() -> mediaCount(child) == 1);
        // assertSame checks that the surviving entry is the same object noted before the deletion.
        assertSame(kept, ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId()).get(0));
        assertTrue(trash.isFinishing());
    }
}
