/*
 * Lists device brands for parental monitoring as tappable rows and opens the brand monitor route
 * for the chosen one. initViews picks the brand list from the feature flag, then buildBrandItems
 * inflates a row per brand and tags each with its string resource id. onClick reads that tag back
 * and maps it to the brand key sent in the bundle.
 */
package com.jalnelia.aclass.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.common.extensions.RouterExtKt;
import com.huomiao.ameeting.R;
import com.velnovio.proxy.AppServices;
import com.jalnelia.aclass.adapter.holder.BaseViewHolder;

@Route(path = "/pxx/PARENT_MONITOR")
public class ParentMonitorFragment extends BaseFragment implements View.OnClickListener{


    /**
     * String resource ids of the brands shown; set in initViews before buildBrandItems reads it.
     */
    int[] brandTitleIds;
    LinearLayout brandContainer;

    /**
     * A divider follows every row but the last, so four brands give four rows and three dividers.
     * Only rows get this click listener, never dividers.
     */
    private void buildBrandItems() {
        for(int i=0;i<brandTitleIds.length;i+=1) {
            String title = getString(brandTitleIds[i]);
            View v = View.inflate(getContext(), R.layout.layout_monitor, null);
            BaseViewHolder holder = new BaseViewHolder(v);
            brandContainer.addView(holder.getItemView());
            holder.setText(R.id.item_name, title);
            holder.getItemView().setTag(brandTitleIds[i]);
            holder.getItemView().setOnClickListener(this);
            if (i<brandTitleIds.length-1){
                View vLine = View.inflate(getContext(), R.layout.item_div_line, null);
                brandContainer.addView(vLine);
            }
        }
    }

    private void onBackClick(View v) {
        hostActivity.finish();
    }

    @Override
    protected void initViews(View view) {
        // With the feature enabled only the first two brands are listed; otherwise all four are.
        if (AppServices.getFeatureConfig().isEnabled()){
            brandTitleIds = new int[]{
                    R.string.str_brand_huawei, R.string.str_brand_xiaomi,
            };
        } else {
            brandTitleIds = new int[]{
                    R.string.str_brand_huawei, R.string.str_brand_xiaomi, R.string.str_brand_vivo, R.string.str_brand_oppo,
            };
        }

        TextView title = view.findViewById(R.id.common_title);
        title.setText(R.string.str_parents_monitor);
        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClick);
        brandContainer = (LinearLayout) view.findViewById(R.id.brand_container);
        buildBrandItems();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_parent_monitor;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the row's title resource id, set in buildBrandItems. An id outside the
        // four cases leaves the bundle empty, and the route still opens.
        int brandTitleId = (int)v.getTag();
        Bundle bundle = new Bundle();
        switch (brandTitleId){
            case R.string.str_brand_huawei:
                bundle.putString("brand", "huawei");
                break;
            case R.string.str_brand_oppo:
                bundle.putString("brand", "oppo");
                break;
            case R.string.str_brand_vivo:
                bundle.putString("brand", "vivo");
                break;
            case R.string.str_brand_xiaomi:
                bundle.putString("brand", "xiaomi");
                break;
        }
        RouterExtKt.navigate(com.alibaba.android.arouter.launcher.ARouter.getInstance(), hostActivity,
                "/pxx/BRAND_MONITOR", bundle);
    }
}
