/*
 * Lists praised members in a RecyclerView whose adapter was built on the ranked list. refresh
 * refills that same list in place and then notifies the adapter. Each refresh rebuilds from
 * CourseSession's members with praise, sorts them by praise count with the highest first, and
 * writes rank, score and label onto the member objects themselves. The close button only hides the
 * view; refresh never makes it visible again.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.adapter.RankAdapter;
import com.velnovio.data_module.enitiy.CourseMember;

import java.util.ArrayList;
import java.util.List;

/**
 * The praise ranking the teacher opens (KV 0x07000000): members with praise, most praised first,
 * ranked from 1 with their praise count as score and their group as label.
 */
public class RankView extends FrameLayout {
    private final List<CourseMember> ranked = new ArrayList<>();
    /**
     * The adapter gets this list at construction, and refresh only changes its contents.
     */
    private final RankAdapter adapter = new RankAdapter(ranked);
    private CourseActivity activity;

    public RankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_rank, this, true);
        RecyclerView list = findViewById(R.id.rank_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        findViewById(R.id.rank_close).setOnClickListener(v -> setVisibility(GONE));
    }

    public void setActivity(CourseActivity activity) {
        this.activity = activity;
    }

    public void refresh() {
        ranked.clear();
        CourseSession session = CourseSession.getInstance();
        // With no session the list stays empty and the adapter is still notified, so the ranking
        // shows nothing.
        if (session != null) {
            ranked.addAll(session.getMembersWithPraise());
        }
        // Subtraction comparator, highest first: counts 7, 3, 7 sort to 7, 7, 3. The sort is
        // stable, so equal counts keep the session's order and get consecutive ranks 1 and 2
        // rather than a shared rank.
        ranked.sort((a, b) -> b.getPraiseCount() - a.getPraiseCount());
        for (int i = 0; i < ranked.size(); i++) {
            CourseMember member = ranked.get(i);
            member.setRank(i + 1);
            member.setScore(member.getPraiseCount());
            member.setLabel(member.getGroupName());
        }
        adapter.notifyDataSetChanged();
    }
}
