/*
 * Sets up a selection screen from activity_base_select: it fills the button container with one
 * button per identity, each built by the subclass's createButton, and wires the back button and
 * the extra option to onClick. The size and colour fields are set before any button is created, so
 * createButton can use them. The base onClick acts only on the back button; a tap on the extra
 * option does nothing here.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.relationship.family.Family;
import cn.bridaren.shuidi.ui.BaseActivity;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

/**
 * Lists the identities to choose from, one button per item built by the subclass: with the
 * "show family" extra the family roles (father, mother) come first; then the family-friend
 * identities. The last button (bn_select_additional) is for typing an identity.
 */
public abstract class BaseSelectActivity extends BaseActivity implements View.OnClickListener {
    protected SDNavigationBar navigationBar;
    protected int buttonWidth;
    protected int buttonHeight;
    protected int buttonTextSize;
    protected int buttonTextColor;

    /**
     * Called once per item, where item is a FamilyMemberType or FamilyFriendType value; every call
     * here passes a null drawable.
     */
    protected abstract Button createButton(Object item, Drawable drawable);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_select);
        navigationBar = (SDNavigationBar) findViewById(R.id.navigationBar);
        // Full width; the height and text size come from dimension resources, already in pixels.
        buttonWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        buttonHeight = getResources().getDimensionPixelSize(R.dimen.relation_button_height);
        buttonTextSize = getResources().getDimensionPixelSize(R.dimen.text_size);
        buttonTextColor = Color.BLACK;

        LinearLayout container = (LinearLayout) findViewById(R.id.buttonContainer);
        // Father and mother are added only when the caller sets this extra to true; without it the
        // default is false.
        if (getIntent().getBooleanExtra("show family", false)) {
            container.addView(createButton(Family.FamilyMemberType.kFather, null));
            container.addView(createButton(Family.FamilyMemberType.kMother, null));
        }
        // Friend identities follow in the enum's declared order.
        for (Family.FamilyFriendType type : Family.FamilyFriendType.values())
            container.addView(createButton(type, null));

        navigationBar.getLeftBn().setOnClickListener(this);
        // The extra-option button gets this listener, but the base onClick ignores its id.
        findViewById(R.id.bn_select_additional).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the navigation bar's left button, id id_left_nav_button, closes the screen.
        if (v.getId() == R.id.id_left_nav_button)
            finish();
    }
}
