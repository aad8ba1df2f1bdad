/*
 * Shows a static quality certificate image under a fixed title; Glide loads the drawable, and back
 * finishes the host activity.
 */
package com.jalnelia.aclass.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.huomiao.ameeting.R;

@Route(path = "/pxx/QUALITY_CERTIFY")
public class QualityCertifyFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_certify;
    }

    @Override
    protected void bindViews(View view) {
        TextView title = view.findViewById(R.id.common_title);
        title.setText(R.string.str_quality_certificate);
        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClicked);
        ImageView imageView = view.findViewById(R.id.iv_certify);
        // Glide is bound to hostActivity, so the load follows that activity's lifecycle and is
        // cleared when it is destroyed.
        Glide.with(hostActivity).load(R.drawable.img_certify).into(imageView);
    }

    private void onBackClicked(View view) {
        // Back finishes the whole host activity rather than popping this fragment.
        hostActivity.finish();
    }
}
