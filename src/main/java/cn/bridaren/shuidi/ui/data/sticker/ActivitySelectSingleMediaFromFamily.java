/*
 * A media picker in which tapping an item selects it at once, with no checkbox toggling. launch
 * stores the family's media groups in the inherited static field mediaGroups before it starts this
 * activity for a result. onCreate hides the right navigation button and the ok bar, and drops the
 * content's bottom margin. onItemClicked records the tapped media under its group, rebuilds
 * selectedItems from every group sorted by taken time, and then calls downloadNextPending.
 */
package cn.bridaren.shuidi.ui.data.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.ui.tools.ActivitySelectMediaFromFamily;
import cn.bridaren.shuidi.ui.tools.ItemMediaForSelect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class ActivitySelectSingleMediaFromFamily extends ActivitySelectMediaFromFamily {
    public static void launch(Activity act, long familyId, int requestCode) {
        // mediaGroups is static and is assigned before the Intent is sent, so it is already set
        // when the new activity is created.
        mediaGroups = ShuiDi.controller().getIMediaManager(familyId).getMediaGroupManager().allGroups();
        act.startActivityForResult(new Intent(act, ActivitySelectSingleMediaFromFamily.class), requestCode);
    }

    @Override
    protected boolean isCheckable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navBar.setLeftBn(R.drawable.bar_icon_back_selector,"");
        navBar.getRightBn().setVisibility(View.GONE);
        navBar.setTitle(getString(R.string.select_photo));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) photoContentLayout.getLayoutParams();
        // A bottom margin of 0 lets the photo content reach the bottom edge, since okLayout is
        // hidden just below.
        lp.bottomMargin = 0;
        photoContentLayout.setLayoutParams(lp);

        okLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClicked(View v) {
        ItemMediaForSelect itemMediaForSelect = (ItemMediaForSelect)v;
        MediaGroup group = itemMediaForSelect.group;
        IMedia mediaItem = itemMediaForSelect.media;
        // The per-group set is created on first use. Because it is a HashSet, tapping the same
        // media twice does not store it twice.
        HashSet<IMedia> set = selectedByGroup.get(group);
        if (set == null) {
            set = new HashSet<IMedia>();
            selectedByGroup.put(group, set);
        }
        set.add(mediaItem);

        // selectedItems is rebuilt from scratch on each click, merging the sets of all groups.
        selectedItems = new ArrayList<IMedia>();
        for (HashSet<IMedia> items : selectedByGroup.values()) {
            selectedItems.addAll(items);
        }
        // Items are ordered by takenTimeMillis, earliest first. For example, 1000 against 2000
        // gives -1, so the 1000 item comes first.
        Collections.sort(selectedItems, new Comparator() {
            public int compareItems(IMedia mediaItem, IMedia mediaItem1) {
                return ((mediaItem.takenTimeMillis() < mediaItem1.takenTimeMillis()) ? -1 : 1);
            }

            @Override
            public int compare(Object o, Object o1) {
                return compareItems((IMedia)o,(IMedia)o1);

            }
        });
        // This runs only after selectedItems has been rebuilt and sorted.
        downloadNextPending();
    }
}
