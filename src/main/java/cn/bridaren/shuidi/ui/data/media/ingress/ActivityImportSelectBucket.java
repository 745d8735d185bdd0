/*
 * Carries a MediaImporter through static slots from launch to the next screen. start stores it and
 * launches this activity, and onCreate moves it into the instance and clears the slot.
 * createPickerIntent forwards it the same way to ActivityImportMedias. start must run before
 * creation.
 */
package cn.bridaren.shuidi.ui.data.media.ingress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.bridaren.shuidi.background.data.media.other.MediaImporter;
import cn.bridaren.shuidi.ui.tools.selectMediaFromPhone.ActivitySelectMediasSelectBucket;

public class ActivityImportSelectBucket extends ActivitySelectMediasSelectBucket {
    private static MediaImporter pendingBucket;

    public static void start(Context ctx, MediaImporter selectedBucket) {
        pendingBucket = selectedBucket;
        ctx.startActivity(new Intent(ctx, ActivityImportSelectBucket.class));
    }

    private MediaImporter bucket;

    @Override
    protected Intent createPickerIntent() {
        ActivityImportMedias.setPendingBucket(bucket);
        return new Intent(this, ActivityImportMedias.class);
    }

    @Override
    protected boolean hasFromComputerEntry() {
        return true;
    }

    @Override
    protected boolean shouldAutoOpenBucket() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that bucket is already set for any callback the base class
        // makes while it is being created.
        bucket = pendingBucket;
        pendingBucket = null;

        super.onCreate(savedInstanceState);
    }
}
