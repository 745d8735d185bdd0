/*
 * Lists the ways to invite others to the app. Each row sends the recommend text from online config
 * by SMS or through a social platform. onCreate first makes sure a scaled copy of the share
 * picture exists on disk in the auto-clear directory. initViews then loads a 200-pixel thumbnail
 * of that file into an SDBitmap, which the image-carrying rows pass on each tap. onActivityResult
 * forwards results to OpenUtils so platform share flows can finish.
 */
package cn.bridaren.shuidi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.image.Util;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import java.io.File;
import java.io.IOException;

public class ActivityInviteUseShuidi extends ActivityClearDrawables implements View.OnClickListener {
    private NavigationBar navbar;
    private LinearLayout vgDataConatiner;

    private String message;
    private String logoPath;
    /**
     * Created in initViews and released in onDestroy; each image share passes bitmap.retain().
     */
    private SDBitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_use_shuidi);

        message = ShuiDi.controller().getIOnlineConfig().recommendAppText();
        // The file is reused while it exists, so the picture is decoded and written only the first
        // time, or again after the directory is cleared.
        logoPath = PathManager.instance().autoClearDir() + "share_pic.jpeg";
        File file = new File(logoPath);
        if (!file.exists()) {
            try {
                // A failed createNewFile is only logged, and the save below still runs.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Decodes the bundled share picture, passes it through rotateAndScale, writes it as
            // JPEG at quality 80, then recycles the in-memory bitmap because only the file is used
            // afterwards.
            Bitmap bmp = Util.rotateAndScale(BitmapFactory.decodeResource(getResources(), R.drawable.share_pic), 0, 480);
            Util.saveBitmap2file(bmp, file, Bitmap.CompressFormat.JPEG, 80);
            bmp.recycle();
        }

        getViews();
        initViews();
        setListener();
    }

    @Override
    protected void onDestroy() {
        bitmap.release();
        super.onDestroy();
    }

    private void getViews() {
        vgDataConatiner = (LinearLayout) findViewById(R.id.vgDataContainer);
        navbar = (NavigationBar) findViewById(R.id.navBar);
    }

    private void initViews() {
        // The thumbnail is read back from the file written in onCreate, so that step must come
        // first.
        bitmap = new SDBitmap(Util.getPhotoFileRectangleThumbnail(logoPath, 200));

        // Only the SMS row gets the full-width divider; rows are appended in call order, which
        // sets their order on screen.
        addItem(R.drawable.icon_invite_use_sms, "短信", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                // The SMS intent carries only the message text, in the sms_body extra.
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("sms_body", message);
                startActivity(smsIntent);
            }
        });

        addItem(R.drawable.icon_invite_use_wechat_session, "微信好友", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text-only share: the logo path and bitmap are passed as null.
                OpenUtils.instance().tryShare(ActivityInviteUseShuidi.this, OpenUtils.PlatformType.kPlatformWeixinSession, message, null, null, null);
            }
        });

        addItem(R.drawable.icon_invite_use_wechat_timeline, "微信朋友圈", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUtils.instance().tryShare(ActivityInviteUseShuidi.this, OpenUtils.PlatformType.kPlatformWeixinTimeline, message, null, null, null);
            }
        });

        addItem(R.drawable.icon_invite_use_qzone, "QQ空间", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUtils.instance().tryShare(ActivityInviteUseShuidi.this, OpenUtils.PlatformType.kPlatformTencentWeibo,
                        message, logoPath, bitmap.retain(), null);
            }
        });

        addItem(R.drawable.icon_invite_use_weibo, "新浪微博", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUtils.instance().tryShare(ActivityInviteUseShuidi.this, OpenUtils.PlatformType.kPlatformSina,
                        message, logoPath, bitmap.retain(), null);
            }
        });

        addItem(R.drawable.icon_invite_use_tencent_weibo, "腾讯微博", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUtils.instance().tryShare(ActivityInviteUseShuidi.this, OpenUtils.PlatformType.kPlatformTencentWeibo,
                        message, logoPath, bitmap.retain(), null);
            }
        });
    }

    /**
     * Here message is the row label and hides the message field.
     */
    private void addItem(int iconRes, String message, boolean showFullSeparate, View.OnClickListener l) {
        LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.view_cell_invite_use_shudi, null);

        View icon = item.findViewById(R.id.inviteIcon);
        icon.setBackgroundResource(iconRes);

        TextView label = (TextView) item.findViewById(R.id.labelText);
        label.setText(message);

        item.setOnClickListener(l);

        // Rows without a full divider get left and right margins equal to the content side
        // spacing.
        if (!showFullSeparate) {
            View separate = item.findViewById(R.id.divider);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) separate.getLayoutParams();
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
            params.rightMargin = params.leftMargin;
            separate.setLayoutParams(params);
        }

        // Each row fills the container's width.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vgDataConatiner.addView(item, params);
    }

    private void setListener() {
        navbar.getLeftBn().setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The navbar's left button is the only view registered with this listener, so any click
        // here closes the screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands platform results to OpenUtils without calling super.
        OpenUtils.onActivityResult(requestCode, resultCode, data);
    }
}
