/*
 * Shows a monitoring guide picked by the "brand" argument: a title and an image for one of four
 * lowercase brand keys, or a fixed title and icon for "TOUPIN". With no arguments or an empty
 * brand the layout stays as inflated.
 */
package com.jalnelia.aclass.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.huomiao.ameeting.R;

@Route(path = "/pxx/BRAND_MONITOR")
public class BrandMonitorFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_brand_monitor;
    }

    @Override
    protected void bindViews(View view) {
        TextView tvTitle = view.findViewById(R.id.common_title);
        ImageView imageView = view.findViewById(R.id.iv_image);
        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClicked);
        if (getArguments() != null) {
            String brand = getArguments().getString("brand");
            if (!TextUtils.isEmpty(brand)) {
                bindBrand(tvTitle, imageView, brand);
            }
        }
    }

    private void onBackClicked(View view) {
        hostActivity.finish();
    }

    private void bindBrand(TextView tvTitle, ImageView imageView, @NonNull String brand) {
        String name = "";
        Integer res = null;
        // Keys outside the four cases leave name empty and res null; e.g. "other" gives a title
        // formatted with an empty name and leaves the layout's image unchanged.
        switch (brand) {
            case "huawei": {
                name = getString(R.string.str_brand_huawei);
                res = R.drawable.img_monitor_huawei;
                break;
            }
            case "xiaomi": {
                name = getString(R.string.str_brand_xiaomi);
                res = R.drawable.img_monitor_xiaomi;
                break;
            }
            case "oppo": {
                name = getString(R.string.str_brand_oppo);
                res = R.drawable.img_monitor_oppo;
                break;
            }
            case "vivo": {
                name = getString(R.string.str_brand_vivo);
                res = R.drawable.img_monitor_vivo;
                break;
            }
        }
        // Checked after the switch and takes over from it; the match is case-sensitive, so
        // "toupin" takes the formatted-title path with an empty name.
        if (brand.equals("TOUPIN")) {
            tvTitle.setText(R.string.str_touping);
            imageView.setImageResource(R.drawable.icn_touping);
        } else {
            tvTitle.setText(String.format(getString(R.string.str_monitor_device), name));
            // res is null only for keys the switch does not handle, and then the inflated image is
            // kept.
            if (res != null) imageView.setImageResource(res);
        }
    }
}
