/*
 * Connects BabyCenterActivity's annotated view fields and its click handler to the views inside a
 * given source view. The constructor finds each required id, casts it to the field's type and
 * assigns it to the activity. For the six ids named in @OnClick, it also keeps the view and sets a
 * debouncing listener that forwards to onViewClicked. unbind reverses this: it nulls every field,
 * removes the six listeners, and may run only once per binding.
 */
package cn.bridaren.shuidi.ui.babyPersonalCenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bridaren.shuidi.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BabyCenterActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null here is how a repeated unbind is detected.
     */
    private BabyCenterActivity target;
    /**
     * The six clickable views are kept only so that unbind can remove the listeners set in the
     * constructor from those same views.
     */
    private View backView;
    private View editView;
    private View toBabyDetailView;
    private View toGrowthCurveView;
    private View toCollectImageView;
    private View toPhotoGroupView;

    public BabyCenterActivity_ViewBinding(final BabyCenterActivity target, View source) {
        this.target = target;

        View view;

        // findRequiredView fails with an error that quotes this text when the id is missing from
        // the layout, so a layout mismatch shows up at bind time instead of as a later null field.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
        // castView reports the field name if the found view is not an ImageView.
        target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        backView = view;
        // The debouncing listener ignores further clicks until a re-enable posted to the main
        // thread runs, so a quick double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // Views that only display data are found and cast in one step and get no listener.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);

        view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onViewClicked'");
        target.edit = Utils.castView(view, R.id.edit, "field 'edit'", TextView.class);
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.avator = Utils.findRequiredViewAsType(source, R.id.avator, "field 'avator'", CircleImageView.class);

        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);

        target.sex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sex'", TextView.class);

        target.birthday = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'birthday'", TextView.class);

        target.animal = Utils.findRequiredViewAsType(source, R.id.animal, "field 'animal'", TextView.class);

        target.constellation = Utils.findRequiredViewAsType(source, R.id.constellation, "field 'constellation'", TextView.class);

        view = Utils.findRequiredView(source, R.id.toBabyDetail, "field 'toBabyDetail' and method 'onViewClicked'");
        target.toBabyDetail = Utils.castView(view, R.id.toBabyDetail, "field 'toBabyDetail'", LinearLayout.class);
        toBabyDetailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.imagecount = Utils.findRequiredViewAsType(source, R.id.imagecount, "field 'imagecount'", TextView.class);

        target.recordCount = Utils.findRequiredViewAsType(source, R.id.recordCount, "field 'recordCount'", TextView.class);

        target.inviteCount = Utils.findRequiredViewAsType(source, R.id.inviteCount, "field 'inviteCount'", TextView.class);

        view = Utils.findRequiredView(source, R.id.toGrowthCurve, "field 'toGrowthCurve' and method 'onViewClicked'");
        target.toGrowthCurve = Utils.castView(view, R.id.toGrowthCurve, "field 'toGrowthCurve'", LinearLayout.class);
        toGrowthCurveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.toCollectImage, "field 'toCollectImage' and method 'onViewClicked'");
        target.toCollectImage = Utils.castView(view, R.id.toCollectImage, "field 'toCollectImage'", LinearLayout.class);
        toCollectImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.toPhotoGroup, "field 'toPhotoGroup' and method 'onViewClicked'");
        target.toPhotoGroup = Utils.castView(view, R.id.toPhotoGroup, "field 'toPhotoGroup'", LinearLayout.class);
        toPhotoGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // rootView is bound like the display-only views and gets no listener.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BabyCenterActivity target = this.target;
        // A second call throws, because the first call cleared target just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's view fields drops its references to the views of this layout.
        target.back = null;
        target.title = null;
        target.edit = null;
        target.avator = null;
        target.name = null;
        target.sex = null;
        target.birthday = null;
        target.animal = null;
        target.constellation = null;
        target.toBabyDetail = null;
        target.imagecount = null;
        target.recordCount = null;
        target.inviteCount = null;
        target.toGrowthCurve = null;
        target.toCollectImage = null;
        target.toPhotoGroup = null;
        target.rootView = null;

        // Each listener is removed before its view reference is dropped; these are exactly the six
        // views given listeners in the constructor.
        backView.setOnClickListener(null);
        backView = null;
        editView.setOnClickListener(null);
        editView = null;
        toBabyDetailView.setOnClickListener(null);
        toBabyDetailView = null;
        toGrowthCurveView.setOnClickListener(null);
        toGrowthCurveView = null;
        toCollectImageView.setOnClickListener(null);
        toCollectImageView = null;
        toPhotoGroupView.setOnClickListener(null);
        toPhotoGroupView = null;
    }
}
