/*
 * Shows a record's photos one page at a time, starting at a given index, with a circle indicator.
 * launch hands over the record through the static pendingRecord, and onCreate takes it and clears
 * it. Without a record the activity finishes at once. Any click finishes, and onDestroy clears the
 * image of each page kept in photoPages.
 */
package cn.bridaren.shuidi.ui.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.data.record.GrowthRecord;
import cn.bridaren.shuidi.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ActivityRecordPhotosBrowser extends BaseActivity implements OnClickListener {

    private RecordPhotosAdapter adapter;
    ArrayList photoPages;
    private ViewFlow viewFlow;
    private GrowthRecord record;
    List photos;

    // handed over from launch() because the record is not passed through the intent
    private static GrowthRecord pendingRecord = null;

    /**
     * Only the most recent record is kept, so a second launch before onCreate replaces the first.
     */
    public static void launch(Context context, int index, GrowthRecord record) {
        pendingRecord = record;
        Intent intent = new Intent(context, ActivityRecordPhotosBrowser.class);
        intent.putExtra("init_position", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903100);

        // Created before the early finish, so onDestroy iterates an empty list rather than null.
        photoPages = new ArrayList();

        int initIndex = getIntent().getIntExtra("init_position", 0);

        record = pendingRecord;
        // Cleared so the static field no longer holds the record.
        pendingRecord = null;
        if (record == null) {
            finish();
            return;
        }

        photos = record.getPhotos();

        viewFlow = (ViewFlow) findViewById(R.id.viewfiper);
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        adapter = new RecordPhotosAdapter(this);
        viewFlow.setAdapter(adapter, initIndex);

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RecordPhotoPage photoPage;
        for (Iterator iterator = photoPages.iterator(); iterator.hasNext();) {
            photoPage = (RecordPhotoPage) iterator.next();
            // Only pages that still hold an image are cleared.
            if (photoPage.image != null) {
                photoPage.setImage(null);
            }
        }
    }
}
