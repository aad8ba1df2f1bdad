/*
 * A small dropdown popup that lists three fixed environment names under the label returned by the
 * host service's getEnvLabel(true), highlights one row and reports a tapped row's position to a
 * listener. The constructor inflates the layout through the given Activity, puts an EnvAdapter
 * into the ListView and makes the passed-in view enabled again whenever the popup is dismissed.
 * setSelectedEnv later moves the highlight. A row tap dismisses the popup if it is showing and
 * then calls the listener with the row index, which follows the order the names were added in.
 */
package com.velnovio.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.common.ScreenUtils;
import com.velnovio.login.R;
import com.velnovio.proxy.AppServices;

import java.util.ArrayList;
import java.util.List;

public class EnvSwitchPopup extends PopupWindow {
    private EnvAdapter adapter;
    private EnvSelectListener listener;

    public interface EnvSelectListener {
        void onEnvSelected(int index);
    }

    public class EnvAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        /**
         * Starts at 0, so the first row is highlighted until setSelectedIndex is called.
         */
        private int selectedIndex;

        public EnvAdapter(List<String> list, Context context) {
            this.items = list;
            this.context = context;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return this.items.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override // android.widget.Adapter
        public long getItemId(int i) {
            return i;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A row is inflated only when the list offers no recycled view. The holder stored
                // as the view's tag lets later binds skip the findViewById lookup.
                view = LayoutInflater.from(this.context).inflate(R.layout.item_env, null);
                EnvItemHolder envItemHolder = new EnvItemHolder();
                envItemHolder.label = view.findViewById(R.id.tv_env_item);
                view.setTag(envItemHolder);
            }
            EnvItemHolder holder = (EnvItemHolder) view.getTag();
            holder.label.setText(this.items.get(position));
            // The colour is set in both branches because a recycled row may still carry the
            // selected colour from another position.
            if (position == this.selectedIndex) {
                holder.label.setTextColor(this.context.getResources().getColor(R.color.env_selected));
            } else {
                holder.label.setTextColor(this.context.getResources().getColor(R.color.env_normal));
            }
            return view;
        }
    }

    class EnvItemHolder {
        TextView label;
    }

    public EnvSwitchPopup(Context context, View view, EnvSelectListener envSelectListener) {
        // The cast means the context must be an Activity; any other Context throws
        // ClassCastException here.
        View inflate = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_env_switch, null, false);
        setWidth(ScreenUtils.dpToPx(100.0f));
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the list content while
        // the width is fixed at 100dp converted to pixels.
        setHeight(-2);
        setContentView(inflate);
        // A colour of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
        // Not focusable and not outside-touchable, so in this code dismissal comes from a row tap
        // or from the caller.
        setFocusable(false);
        this.listener = envSelectListener;
        ((TextView) inflate.findViewById(R.id.tv_env)).setText(AppServices.getHostInfoService().getEnvLabel(true));
        // The order of the adds fixes the index passed to onEnvSelected: 0 is test, 1 is pd and 2
        // is rd.
        List<String> envNames = new ArrayList<>();
        envNames.add("test 环境");
        envNames.add("pd 环境");
        envNames.add("rd 环境");
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override // android.widget.PopupWindow.OnDismissListener
            public void onDismiss() {
                // Runs on every dismissal, including the one a row tap triggers.
                view.setEnabled(true);
            }
        });
        ListView listView = inflate.findViewById(R.id.lv_env);
        this.adapter = new EnvAdapter(envNames, context);
        listView.setAdapter(this.adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (EnvSwitchPopup.this.isShowing()) {
                    EnvSwitchPopup.this.dismiss();
                }
                // Called whether or not the popup was showing. A null listener given to the
                // constructor throws NullPointerException here.
                EnvSwitchPopup.this.listener.onEnvSelected(position);
            }
        });
    }

    public void setSelectedEnv(int index) {
        if (this.adapter != null) {
            this.adapter.setSelectedIndex(index);
            // Changing the index alone does not redraw anything; notifyDataSetChanged makes the
            // ListView rebind its rows so the highlight moves.
            this.adapter.notifyDataSetChanged();
        }
    }
}
