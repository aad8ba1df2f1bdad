package com.jalnelia.aclass.view.adapter;

import com.chad.library.adapter.base.b;
import com.chad.library.adapter.base.d;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.view.holder.AdminMemberHolder;
import com.jalnelia.aclass.view.holder.MemberHolder;

import java.util.List;

/**
 * Shows MemberHolder rows for ordinary members and AdminMemberHolder rows for admins.
 */
public class CourseMemberAdapter extends d<CourseMember, b> {

    public CourseMemberAdapter(List<CourseMember> data) {
        super(data);

        e0();
    }

    @Override
    public void h0() {
        K.b(new MemberHolder());
        K.b(new AdminMemberHolder());
    }

    @Override
    protected int g0(CourseMember item) {
        // 1 matches AdminMemberHolder.f() and 0 matches MemberHolder.f().
        if(item.isAdmin()) {
            return 1;
        }
        return 0;
    }
}
