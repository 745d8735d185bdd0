/*
 * Shows the user's children, family members and friends as a column of rows, and deletes the one
 * the user confirms. loadRelations builds one TitledButton per person, and each row is tagged with
 * its model object. A yes answer in the confirm dialog reads selectedItem, shows a progress HUD
 * and starts the matching delete call on MyFamily or FriendManager. Each delete callback dismisses
 * the HUD, then either removes the row tagged with that same object or toasts the error.
 * selectedItem is shared between the dialog answer and the callbacks, so it must still hold the
 * deleted item when the callback arrives.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.background.relationship.family.Family.FamilyMember;
import cn.bridaren.shuidi.background.relationship.family.MyFamily;
import cn.bridaren.shuidi.background.relationship.friend.FriendInfo;
import cn.bridaren.shuidi.background.relationship.friend.FriendList;
import cn.bridaren.shuidi.background.relationship.friend.FriendManager;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.drawable.DrawableFactory;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;
import cn.bridaren.shuidi.ui.views.TitledButton;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityRemovePerson extends BaseActivity implements View.OnClickListener, FriendManager.DeleteFriendListener, MyFamily.DeleteFamilyMemberListener, MyFamily.DeleteChildListener, SDAlertDlg.SDAlertDlgClickListener {
    private SDNavigationBar navigationBar;
    private LinearLayout buttonContainer;
    private int buttonHeight;
    private int buttonBottomMargin;
    private int iconSize;
    private View.OnClickListener itemClickListener;
    /**
     * Package-visible and not assigned in this class. onAlertDlgClicked reads it as the item to
     * delete, and removeSelectedButton reads it as the row to drop. It is matched by reference
     * against row tags, so it has to be the very object that addPersonButton stored.
     */
    Object selectedItem;

    /**
     * Reads the row height, row spacing and delete-icon size once, in pixels; addPersonButton uses
     * them, so this must run before loadRelations.
     */
    private void initDimensions() {
        buttonHeight = getResources().getDimensionPixelSize(R.dimen.relation_button_height);
        buttonBottomMargin = getResources().getDimensionPixelSize(R.dimen.button_bottom_margin);
        iconSize = getResources().getDimensionPixelSize(R.dimen.relation_button_icon_size);
    }

    /**
     * Appends a full-width row with the first string as title and the second as subtitle, and
     * replaces the arrow with a square delete icon of side iconSize.
     */
    private void addPersonButton(String realName, String shenfenName, Object tag) {
        TitledButton btn = new TitledButton(this);
        btn.titleView.setText(realName);
        btn.subtitleView.setText(shenfenName);
        btn.arrowView.setImageResource(R.drawable.delete_icon);
        ViewGroup.LayoutParams lp = btn.arrowView.getLayoutParams();
        lp.height = iconSize;
        lp.width = iconSize;
        btn.arrowView.setLayoutParams(lp);
        // The icon and the row both carry the item as tag: the icon is what gets
        // itemClickListener, while removeSelectedButton later finds the row by the row's own tag.
        btn.arrowView.setTag(tag);
        btn.arrowView.setOnClickListener(itemClickListener);
        btn.setTag(tag);
        // -1 is MATCH_PARENT, so rows span the container's width at a fixed height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, buttonHeight);
        params.bottomMargin = buttonBottomMargin;
        btn.setLayoutParams(params);
        buttonContainer.addView(btn, params);
        // Each row owns a drawable from DrawableFactory, which onDestroy or removeSelectedButton
        // later hands back through release.
        btn.setBackgroundDrawable(DrawableFactory.createButtonDrawable(getResources()));
    }

    private void bindViews() {
        navigationBar = (SDNavigationBar) findViewById(R.id.navigationBar);
        buttonContainer = (LinearLayout) findViewById(R.id.buttonContainer);
    }

    /**
     * Adds rows in a fixed order: children first, then family members, then friends, and finally
     * sets the screen title.
     */
    private void loadRelations() {
        MyFamily model = ShuiDi.controller().getMyFamily();
        if (model.hasChild()) {
            // Only the first two child slots are read, and a null slot is skipped, so a single
            // child gives a single row.
            ChildInfo baby = model.myChildAt(0);
            if (baby != null)
                addPersonButton(Family.FamilyMemberType.kChild.toString(), baby.name(), baby);
            baby = model.myChildAt(1);
            if (baby != null)
                addPersonButton(Family.FamilyMemberType.kChild.toString(), baby.name(), baby);
        }
        // The family's members are its father (1) and mother (2).
        MyFamily list = ShuiDi.controller().getMyFamily();
        for (int i = 1; i != 3; ++i) {
            FamilyMember m = list.getMember(i);
            if (m != null)
                addPersonButton(m.type().toString(), m.nickname(), m);
        }
        // Friends get no null check; one row is added for each index below itemCount.
        FriendList fs = ShuiDi.controller().getFriendManager().friendList();
        for (int i = 0, count = fs.itemCount(); i != count; ++i) {
            FriendInfo f = fs.itemAt(i);
            addPersonButton(f.remarkName(), f.nickName(), f);
        }
        navigationBar.titleView.setText("删除亲友");
    }

    private void setupListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_person);

        // Must be created before loadRelations, because addPersonButton attaches it to every
        // delete icon.
        itemClickListener = new RemovePersonClickListener(this);


        // initDimensions and bindViews must come before loadRelations, which uses the sizes and
        // buttonContainer.
        initDimensions();
        bindViews();

        loadRelations();
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        // While the HUD is up a delete request is pending, so back is ignored until a finish
        // callback dismisses it.
        if (!SDProgressHUD.isShowing(this))
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_nav_button:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ButtonDrawable2 drawable;
        // Releases every row's background before the views are removed; caching the child count is
        // fine here because nothing is removed inside this loop.
        for (int i = 0, end = buttonContainer.getChildCount(); i != end; ++i) {
            drawable = (ButtonDrawable2) buttonContainer.getChildAt(i).getBackground();
            DrawableFactory.release(drawable);
        }
        buttonContainer.removeAllViews();
        super.onDestroy();
    }

    // Removes the button whose tag is the item that was just deleted
    private void removeSelectedButton() {
        // Tags are compared by reference, not equals, so only the row built for this exact object
        // matches.
        for (int i = 0, end = buttonContainer.getChildCount(); i != end; ++i) {
            View btn = buttonContainer.getChildAt(i);
            if (btn.getTag() == selectedItem) {
                // The loop stops right after the one removal; since end was cached, carrying on
                // would index past the shrunken child count.
                buttonContainer.removeView(btn);
                ButtonDrawable2 drawable = (ButtonDrawable2) btn.getBackground();
                DrawableFactory.release(drawable);
                break;
            }
        }
    }

    @Override
    public void onAlertDlgClicked(boolean isYes) {
        // Only a yes answer starts a request; the runtime type of selectedItem picks the service,
        // and this activity is passed as the listener for the finish callback.
        if (isYes) {
            SDProgressHUD.showProgressHUB(this);
            if (selectedItem instanceof ChildInfo) {
                ShuiDi.controller().getMyFamily().deleteChild(((ChildInfo) selectedItem).childId(), this);
            } else if (selectedItem instanceof FamilyMember) {
                ShuiDi.controller().getMyFamily().deleteFamilyMember((FamilyMember) selectedItem, this);
            } else if (selectedItem instanceof FriendInfo) {
                ShuiDi.controller().getFriendManager().deleteFriend(((FriendInfo) selectedItem).id(), this);
            }
        }
    }

    @Override
    public void onDeleteFriendFinished(boolean isOk, String msg) {
        // All three callbacks work the same way: the HUD is dismissed first, then the row is
        // removed on success, or the message is toasted on failure and the row stays.
        SDProgressHUD.dismiss(this);
        if (isOk) {
            removeSelectedButton();
        } else
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteFamilyMemberFinished(boolean isOk, String msg) {
        SDProgressHUD.dismiss(this);
        if (isOk) {
            removeSelectedButton();
        } else
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteChildFinish(boolean isOk, String msg) {
        SDProgressHUD.dismiss(this);
        if (isOk) {
            removeSelectedButton();
        } else
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
