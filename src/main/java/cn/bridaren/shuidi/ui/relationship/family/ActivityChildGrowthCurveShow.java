/*
 * Shows a child's height or weight growth curve against reference ranges, switched by a
 * two-segment control in the navigation bar. The child arrives through a static field that open
 * sets and onCreate consumes. Recorded heights and weights are loaded first. A progress HUD then
 * shows while HeightWeightAvgPuller fetches ranges for the child's sex and birth time. Only when
 * the puller reports success are the ranges parsed and the curves and tips filled; on failure an
 * error toast appears.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.height.IHeight;
import cn.bridaren.shuidi.background.data.weight.IWeight;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.HeightWeightAvgPuller;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChildGrowthCurveShow extends ActivityClearDrawables implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, HeightWeightAvgPuller.HeightWeightAvgPullerListener {

    /**
     * Static hand-off slot: open writes it, and the next onCreate takes it and clears it.
     */
    private static ChildInfo destChildInfo;
    private NavigationBar navigationBar;
    private LinearLayout heightLL, weightLL;
    private ChildGrowthCurveView heightCurve, weightCurve;
    private ChildInfo childInfo;
    private List<IHeight> heights;
    private List<IWeight> weights;
    private RadioButton rbOne, rbTwo;
    private List<ChildGrowthCurveView.HeightWeightAvg> heightWeightAvgs;
    private TextView tips;

    public static void open(Activity activity, ChildInfo childInfo) {
        destChildInfo = childInfo;
        Intent it = new Intent(activity, ActivityChildGrowthCurveShow.class);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_growth_curve_show);
        childInfo = destChildInfo;
        destChildInfo = null;
        // With no child, for example when the activity is created again after the slot was
        // cleared, there is nothing to draw, so the screen closes.
        if (childInfo == null) {
            finish();
            return;
        }
        getViews();
        setListeners();
        getData();
        SDProgressHUD.showProgressHUB(this);
        HeightWeightAvgPuller puller = new HeightWeightAvgPuller();
        // Sex is sent as 0 for a boy and 1 otherwise. Birth time goes from milliseconds to
        // seconds, e.g. 1500000000000 becomes 1500000000.
        puller.execute(childInfo.isBoy() ? 0 : 1, childInfo.birthTime() / 1000, this);
    }

    private void getViews() {
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        heightLL = (LinearLayout) findViewById(R.id.heightLL);
        weightLL = (LinearLayout) findViewById(R.id.weightLL);
        heightCurve = (ChildGrowthCurveView) findViewById(R.id.heightCurve);
        weightCurve = (ChildGrowthCurveView) findViewById(R.id.weightCurve);
        tips = (TextView) findViewById(R.id.tips);


        // The segment control is inflated without a parent and set as the navigation bar title.
        // rbOne means height and rbTwo weight, and height starts marked as selected.
        RadioGroup rg = (RadioGroup) getLayoutInflater().inflate(R.layout.view_two_segment, null);
        rg.setOnCheckedChangeListener(this);
        rbOne = (RadioButton) rg.findViewById(R.id.rbOne);
        rbTwo = (RadioButton) rg.findViewById(R.id.rbTwo);
        rbOne.setText("身高");
        rbTwo.setText("体重");
        rbOne.setSelected(true);
        navigationBar.setTitleView(rg);
    }

    private void setListeners() {
        navigationBar.getLeftBn().setOnClickListener(this);
    }

    private void getData() {
        heights = ShuiDi.instance().getHeightController().heightList(childInfo);
        weights = ShuiDi.instance().getWeightController().weightList(childInfo);
    }

    /**
     * This runs only after a successful fetch; heightWeightAvgs is still null here when the
     * response had no items.
     */
    private void initViews() {
        heightCurve.setChild(childInfo);
        heightCurve.setHeights(heights, heightWeightAvgs);
        weightCurve.setChild(childInfo);
        weightCurve.setWeights(weights, heightWeightAvgs);
        if (childInfo.birthTime() > System.currentTimeMillis()) {
            heightLL.setVisibility(View.GONE);
            tips.setVisibility(View.VISIBLE);
            tips.setText("亲,你的宝宝还没出生哦");
        } else {
            heightLL.setVisibility(View.VISIBLE);
            // Only height is checked, since height is the segment shown first; the weight tip is
            // set when the user switches segments.
            if (heights.size() <= 0) {
                tips.setVisibility(View.VISIBLE);
                tips.setText("你还没有记录过宝宝身高哦");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bnNavbarLeft:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each branch shows its own panel and hides the other. It then replaces that panel with
        // the not-born tip, or adds the no-records tip. The tip is hidden only when the chosen
        // kind has records.
        if (i == R.id.rbOne) {
            rbOne.setSelected(true);
            rbTwo.setSelected(false);
            weightLL.setVisibility(View.GONE);
            heightLL.setVisibility(View.VISIBLE);
            if (childInfo.birthTime() > System.currentTimeMillis()) {
                tips.setText("亲,你的宝宝还没出生哦");
                tips.setVisibility(View.VISIBLE);
                heightLL.setVisibility(View.GONE);
            } else {
                if (heights.size() <= 0) {
                    tips.setText("你还没有记录过宝宝身高哦");
                    tips.setVisibility(View.VISIBLE);
                } else {
                    tips.setVisibility(View.GONE);
                }
            }
        } else {
            rbOne.setSelected(false);
            rbTwo.setSelected(true);
            heightLL.setVisibility(View.GONE);
            weightLL.setVisibility(View.VISIBLE);
            if (childInfo.birthTime() > System.currentTimeMillis()) {
                tips.setText("亲,你的宝宝还没出生哦");
                tips.setVisibility(View.VISIBLE);
                weightLL.setVisibility(View.GONE);
            } else {
                if (weights.size() <= 0) {
                    tips.setText("你还没有记录过宝宝体重哦");
                    tips.setVisibility(View.VISIBLE);
                } else {
                    tips.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onHeightWeightAvgPullerFinished(boolean res, String errorText, JSONObject jsonObject) {
        // The HUD is dismissed for both success and failure.
        if (SDProgressHUD.isShowing(this)) {
            SDProgressHUD.dismiss(this);
        }
        if (res) {
            JSONArray items = jsonObject.optJSONArray("items");
            if (items != null && items.length() > 0) {
                heightWeightAvgs = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    // A malformed entry is skipped and the rest of the array is still read;
                    // missing range fields become NaN through optDouble.
                    try {
                        JSONObject item = items.getJSONObject(i);
                        ChildGrowthCurveView.HeightWeightAvg heightWeightAvg = new ChildGrowthCurveView.HeightWeightAvg();
                        // Age arrives in seconds and is stored in milliseconds to match birthTime,
                        // e.g. 86400 becomes 86400000; a missing age becomes 0.
                        heightWeightAvg.age = item.optLong("age") * 1000;
                        heightWeightAvg.h_max = (float) item.optDouble("h_max");// 身长最大值
                        heightWeightAvg.h_min = (float) item.optDouble("h_min");
                        heightWeightAvg.w_max = (float) item.optDouble("w_max");
                        heightWeightAvg.w_min = (float) item.optDouble("w_min");
                        heightWeightAvgs.add(heightWeightAvg);
                    } catch (JSONException e) {
                    }
                }
            }
            initViews();
        } else {
            Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
        }
    }
}
