/*
 * Supplies only its layout resource to BaseFragment; its data and view hooks are empty, and
 * onResume only calls the superclass.
 */
package cn.bridaren.shuidi.ui.fragment;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseFragment;

public class ShopFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void updateViews() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
