/*
 * Shows a list of GroupItems in a dialog pinned to the right edge at full screen height, with its
 * own slide animation. Tapping a row makes that item the only selected one and stores its row
 * position on it. The item then goes to the callback, if one is set, and the dialog is dismissed.
 * setItems copies the given items into the list the adapter reads but does not notify the adapter,
 * so items should be set before showDialog.
 */
package com.jalnelia.aclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.utils.ValueCallback;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.adapter.group.GroupItem;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectDialog extends DialogFragment {

    /**
     * Holds the same GroupItem objects the caller passed in, so selection flags changed on tap are
     * visible through the caller's objects too.
     */
    private List<GroupItem> items = new ArrayList<>();

    private ListView listView;

    private Context context;

    private ValueCallback<GroupItem> callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, com.huomiao.ameeting.R.style.YkDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window settings are applied once the dialog exists: no decor padding, wrap-content
        // width, match-parent height, and gravity right, centred vertically.
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            window.setAttributes(attributes);
            setCancelable(false);
            window.setWindowAnimations(com.huomiao.ameeting.R.style.DialogRightAnim);
        }
        View root = inflater.inflate(com.huomiao.ameeting.R.layout.dialog_group_select, container, false);
        setCancelable(true);
        initListView(root);
        return root;
    }

    private void initListView(View root) {
        listView = root.findViewById(R.id.list_view);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GroupViewHolder holder;
                // View recycling: a new row inflates the item layout and stores its holder as the
                // view tag, while a recycled row reuses that holder. Either way, bind refreshes
                // the row with the item at this position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(com.huomiao.ameeting.R.layout.item_group_select, parent, false);
                    holder = new GroupViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }
                holder.bind(items.get(position));
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The holder taken from the tapped row's tag gives the item last bound to that
                // row.
                GroupViewHolder holder = (GroupViewHolder) view.getTag();
                // Every flag is cleared first, so exactly one item is selected after the tap.
                for (GroupItem item : items) {
                    item.selected = false;
                }
                holder.getItem().selected = true;
                holder.getItem().position = position;
                if (callback != null) {
                    callback.onResult(holder.getItem());
                }
                GroupSelectDialog.this.dismiss();
            }
        });
    }

    public static GroupSelectDialog newInstance(Bundle data) {
        GroupSelectDialog groupSelectDialog = new GroupSelectDialog();
        if (data != null) {
            groupSelectDialog.setArguments(data);
        }
        return groupSelectDialog;
    }

    public void setItems(List<GroupItem> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    /**
     * executePendingTransactions runs the add right away, so the dialog is created and shown
     * before this method returns rather than on a later pass of the main thread.
     */
    public void showDialog(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, "dialog_group");
        ft.commit();
        fm.executePendingTransactions();
    }

    public void setCallback(ValueCallback<GroupItem> callback) {
        this.callback = callback;
    }

    class GroupViewHolder {
        TextView nameView;
        ImageView checkView;
        GroupItem item;

        public GroupViewHolder(View v) {
            nameView = v.findViewById(com.huomiao.ameeting.R.id.group_name);
            checkView = v.findViewById(com.huomiao.ameeting.R.id.iv_select);
        }

        public GroupItem getItem() {
            return item;
        }

        /**
         * Row state follows item.selected: the name view's selected state is set to it, and the
         * check icon is visible only for the selected item.
         */
        public void bind(GroupItem item) {
            this.item = item;
            nameView.setText(item.name);
            nameView.setSelected(item.selected);
            if (item.selected) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }
    }
}
