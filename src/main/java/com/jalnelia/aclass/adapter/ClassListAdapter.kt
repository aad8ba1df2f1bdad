/*
 * Binds each DataList to an item_class row: the class name, an unread-count badge and a rounded
 * avatar loaded by Glide. Missing item fields fall back to empty text and zero unread.
 */
package com.jalnelia.aclass.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huomiao.ameeting.R
import com.velnovio.data_module.enitiy.DataList

class ClassListAdapter(classes: List<DataList>) : BaseQuickAdapter<DataList, BaseViewHolder>(R.layout.item_class, classes) {
    private var classes: List<DataList>

    init {
        this.classes = classes
    }

    override fun convert(helper: BaseViewHolder, item: DataList?) {
        var count = ""
        val name = item?.dataClass?.name ?: ""
        helper.setText(R.id.class_name, name)
        val unread: Int = item?.unreadCount ?: 0
        // Badge rules: zero or negative gives empty text, 1 to 99 shows the number, and anything
        // above 99 shows "99+" on the wider red99 background. For example, 150 gives "99+".
        if (unread <= 0) {
            helper.setBackgroundRes(R.id.class_count, R.drawable.shape_un_msg_red)
            count = ""
        } else if (1 <= unread && 99 >= unread) {
            helper.setBackgroundRes(R.id.class_count, R.drawable.shape_un_msg_red)
            count = "" + unread
        } else {
            helper.setBackgroundRes(R.id.class_count, R.drawable.shape_un_msg_red99)
            count = "99+"
        }
        helper.setText(R.id.class_count, count)
        // Visibility follows the text, so a zero count hides the badge instead of showing an empty
        // shape.
        helper.setVisible(R.id.class_count, !TextUtils.isEmpty(count))

        val imageView: ImageView = helper.getView(R.id.class_photo)
        Glide.with(imageView)
            .load(item?.dataClass?.photo ?: "")
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.head_default)
                    .fallback(R.drawable.head_default)
                    .error(R.drawable.head_default)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(
                            mContext.resources.getDimensionPixelSize(R.dimen.dp_8)
                        )
                    )
            )
            .into(imageView)
    }
}
