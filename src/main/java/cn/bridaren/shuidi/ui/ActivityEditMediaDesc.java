/*
 * Lets the user edit a media description and returns the text to the caller as an activity result.
 * start() packs the current text, a theme-album flag and a character limit into the launching
 * intent. onCreate must look up the views before reading that intent, because loadIntentData
 * writes into the editor and navigation bar. The left navigation button cancels; the right one
 * sends the edited text back under "desc_text".
 */
package cn.bridaren.shuidi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.widget.SDNavigationBar;

public class ActivityEditMediaDesc extends BaseActivity implements View.OnClickListener {
    private EditText descEdit;
    private SDNavigationBar navBar;
    private boolean themeAlbum;
    int limit;

    private void initViews() {
        descEdit = (EditText) findViewById(R.id.media_text_desc_editor);
        navBar = (SDNavigationBar) findViewById(R.id.navigationbar);
    }

    /**
     * A null desc is left out of the intent, so the editor opens empty rather than with text set
     * from null.
     */
    public static void start(Activity activity, boolean isThemeAlbum, String desc, int limit, int reqCode) {
        Intent intent = new Intent(activity, ActivityEditMediaDesc.class);
        if (desc != null) {
            intent.putExtra("desc_text", desc);
        }
        intent.putExtra("theme_album", isThemeAlbum);
        intent.putExtra("limit", limit);
        activity.startActivityForResult(intent, reqCode);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        String saveDesc = intent.getStringExtra("desc_text");
        if (saveDesc != null) {
            descEdit.setText(saveDesc);
        }
        // The theme-album flag only changes the title and the hint; the saved result is the same
        // either way.
        themeAlbum = intent.getBooleanExtra("theme_album", false);
        if (themeAlbum) {
            navBar.titleView.setText("主题影集");
            descEdit.setHint("输入影集照片文字");
        }

        // A missing or zero limit installs no text watcher, so zero means unlimited rather than a
        // limit of zero characters.
        limit = intent.getIntExtra("limit", 0);
        if (0 != limit) {
            descEdit.addTextChangedListener(new LimitTextWatcher(this));
        }
    }

    private void bindListeners() {
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_text_editor);

        initViews();
        loadIntentData();
        bindListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps this screen's options menu from being shown.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_nav_button: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            }
            case R.id.id_right_nav_button: {
                Intent intent = new Intent();
                // The result reuses the "desc_text" key that start() uses for input, so the caller
                // reads the value back under the same name.
                intent.putExtra("desc_text", descEdit.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

}
