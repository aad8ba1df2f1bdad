/*
 * RecyclerView adapter over the member list that picks a row layout per member: getViewType sends
 * assistants to AdminMemberHolder and all others to MemberHolder, and both are registered in
 * registerItemProvider. finishInitialize runs in the constructor after super so the providers are
 * set up before binding.
 */
package com.jalnelia.aclass.view.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.view.holder.AdminMemberHolder;
import com.jalnelia.aclass.view.holder.MemberHolder;

import java.util.List;

public class CourseMemberAdapter extends MultipleItemRvAdapter<CourseMember, BaseViewHolder> {

    public CourseMemberAdapter(List<CourseMember> data) {
        super(data);

        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new MemberHolder());
        mProviderDelegate.registerProvider(new AdminMemberHolder());
    }

    @Override
    protected int getViewType(CourseMember item) {
        // 1 matches AdminMemberHolder.viewType() and 0 matches MemberHolder.viewType().
        if(item.isAssistant()) {
            return 1;
        }
        return 0;
    }
}
