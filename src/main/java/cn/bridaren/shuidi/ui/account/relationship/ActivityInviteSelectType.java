/*
 * Lets the user choose an invitation type from the buttons that BaseSelectActivity lays out, or
 * type a custom identity. Each button built here carries its item as a tag and sends clicks to an
 * InviteTypeClickListener. The additional button opens a text editor with request code 29, and the
 * entered text is returned to the caller under "key for selectedFriend str".
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.ActivityEditText;

public class ActivityInviteSelectType extends BaseSelectActivity {
    protected View.OnClickListener clickListener;

    /**
     * Started for a result, so the caller receives the choice under its own requestCode.
     */
    public static void start(Activity activity, boolean showFamily, int requestCode) {
        Intent intent = new Intent(activity, ActivityInviteSelectType.class);
        intent.putExtra("show family", showFamily);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener is set before super.onCreate, so it is already non-null if createButton
        // runs during the base class setup.
        clickListener = new InviteTypeClickListener(this);
        super.onCreate(savedInstanceState);
        // The right navigation button is hidden because a choice is made by tapping a type button.
        navigationBar.getRightBn().setVisibility(View.GONE);
    }

    @Override
    protected Button createButton(Object item, Drawable drawable) {
        Button button = new Button(this);
        button.setText(item.toString());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        button.setLayoutParams(lp);
        // With no drawable supplied, the button falls back to the button_bg resource.
        if (drawable == null) {
            button.setBackgroundResource(R.drawable.button_bg);
        } else {
            button.setBackgroundDrawable(drawable);
        }
        button.setTextColor(buttonTextColor);
        button.setGravity(Gravity.CENTER);
        // The tag holds the item so that the click listener can tell which type was tapped.
        button.setTag(item);
        button.setOnClickListener(clickListener);
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 29) {
            if (resultCode == RESULT_OK) {
                // Copies the editor's "result" string to the key the caller reads and returns the
                // same intent.
                data.putExtra("key for selectedFriend str", data.getStringExtra("result"));
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);;
        }
    }

    @Override
    public void onClick(View v) {
        // The additional button opens the identity editor; every other click goes to the base
        // class.
        if (v.getId() == R.id.bn_select_additional) {
            //goto input identity string.
            Intent intent = new Intent(this, ActivityEditText.class);
            ActivityEditText.initOpenIntent(intent, "输入身份", null, null, null, "请输入身份", false);
            startActivityForResult(intent, 29);
        } else {
            super.onClick(v);
        }
    }

}
