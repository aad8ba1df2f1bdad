/*
 * Base for dialog panels. onCreateView inflates a shared title frame, wires its close button to
 * dismiss, and adds the subclass's content view to the frame's content slot before calling
 * initView with the root. The shown flag makes onShown fire only once per instance.
 */
package com.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.huomiao.ameeting.R;

/**
 * A panel shown as a dialog: a title bar with a close button above the content the subclass
 * builds in onCreateContentView. initView runs once the panel is built, onShown once it is on
 * screen.
 */
public abstract class BaseTitleFragment extends DialogFragment {
    private TextView titleView;
    private boolean shown;

    public abstract View onCreateContentView();

    public void onShown() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's own title, because the layout supplies its own title
        // bar.
        setStyle(STYLE_NO_TITLE, R.style.TitleFragmentDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_base_title, container, false);
        titleView = root.findViewById(R.id.title_text);
        root.findViewById(R.id.title_close).setOnClickListener(v -> dismiss());
        View content = onCreateContentView();
        // A view that already has a parent cannot be added again because addView throws, so
        // content kept from an earlier onCreateView is detached first.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        ((FrameLayout) root.findViewById(R.id.title_content)).addView(content);
        initView(root);
        return root;
    }

    protected void initView(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again each time the panel returns to the foreground; the flag limits
        // onShown to the first time.
        if (!shown) {
            shown = true;
            onShown();
        }
    }

    public void setTitle(String title) {
        // titleView is only set in onCreateView, so this must not be called before the view is
        // created.
        titleView.setText(title);
    }

    public void showSoftInput(View view) {
        if (view == null || getContext() == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the panel and returns it, so the caller can dismiss it later.
     */
    public DialogFragment show(FragmentManager manager) {
        // The tag is the simple class name, so two panels of the same class share one tag.
        show(manager, getClass().getSimpleName());
        return this;
    }
}
