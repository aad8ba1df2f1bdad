/*
 * Takes a class code typed by the user, shows it in blocks of four separated by spaces while
 * keeping the cursor in place, and enables confirm only once 22 non-space characters are present.
 * Confirming sends the code, without spaces, to CourseViewModel. The class-code result observed
 * from the view model either opens the playback screen or puts an error message in the tips view.
 * initView wires every listener and starts observing, using the layout inflated by
 * onCreateContentView.
 */
package com.jalnelia.aclass.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.fragment.BaseTitleFragment;
import com.huomiao.ameeting.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.jalnelia.aclass.view_model.CourseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public class ClassCodeFragment extends BaseTitleFragment {

    private CourseViewModel viewModel;
    private TextView tipsView;
    EditText inputEdit;
    View clearButton;
    View rootView;
    private TextView confirmButton;
    TextView lengthView;

    /**
     * Stops with a tip when the course has no playback id. Otherwise it opens the playback
     * activity through ARouter, started for a result with request code 1007. It always returns
     * null.
     */
    private Unit enterPlayback(ConnectCourse courseInfo) {
        if (TextUtils.isEmpty(courseInfo.getCourseData().getPlaybackInfo().getId())) {
            tipsView.setText(getResources().getString(R.string.str_class_in_formation));
            return null;
        }
        ARouter.getInstance().build("/pxx/activity/LoadPlaybackActivity")
                .withSerializable("ConnectCourse", courseInfo)
                .withSerializable("my_uid", 88888888).
                navigation(getActivity(), 1007);
        return null;
    }

    /**
     * The server's message is preferred, and the fixed not-exist string is used only when msg is
     * null. Returns true to the result builder in both cases.
     */
    private Boolean showCodeError(Integer code, String msg, Throwable throwable) {
        if (msg != null) {
            tipsView.setText(msg); // 直接用接口返回的msg就行了
        } else {
            tipsView.setText(getResources().getString(R.string.str_class_code_not_exist));
        }
        return true;
    }

    /**
     * A connected course goes to onCourseConnected and a failure goes to showCodeError.
     */
    private Unit handleResult(ResultBuilder result) {
        result.onSuccess((Function1<ConnectCourse, Unit>) course -> onCourseConnected(course));
        result.onError((Function3<Integer, String, Throwable, Boolean>) (code, msg, throwable) -> showCodeError(code, msg, throwable));
        return null;
    }

    private void showKeyboard() {
        showSoftInput(inputEdit);
    }

    public static BaseTitleFragment newInstance(Object args) {
        return new ClassCodeFragment();
    }

    public Unit bindResult(ResultBuilder result) {
        handleResult(result);
        return null;
    }

    private void observeResults() {
        ResultBuilderKt.observeResult(viewModel.getClassCodeResult(), this, (Function1<ResultBuilder, Unit>) result -> bindResult(result));
    }

    private void onConfirmClicked(View v) {
        // Spaces are display formatting only, so they are stripped before sending; for example
        // "abcd efgh" is sent as "abcdefgh".
        viewModel.connectByClassCode(inputEdit.getText().toString().replace(" ", ""));
    }

    @Override
    public void onShown() {
        // Opens the soft keyboard on the input after a 200 ms delay, posted on the input view.
        inputEdit.postDelayed(this::showKeyboard, 200);
    }

    @Override
    public View onCreateContentView() {
        rootView = View.inflate(getContext(), R.layout.layout_input_class_code, null);
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        viewModel = new ViewModelProvider(this).get(CourseViewModel.class);
        inputEdit = view.findViewById(R.id.et_input);
        lengthView = view.findViewById(R.id.cod_length);
        clearButton = view.findViewById(R.id.iv_clear);
        tipsView = view.findViewById(R.id.tips);
        confirmButton = view.findViewById(R.id.confirm);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        setTitle(getResources().getString(R.string.str_title_more_history));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the text watcher, which hides this button and
                // disables confirm.
                inputEdit.setText("");
                tipsView.setText("");
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the clear button, disables confirm and shows a length of 0.
                // The check below then returns early.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                    confirmButton.setEnabled(false);
                    lengthView.setText("0");
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (s == null || s.length() == 0) {
                    return;
                }
                tipsView.setText("");
                // oldLength counts the spaces before the cursor in the text as typed. The cursor
                // can then be shifted by however many spaces the reformat adds or removes ahead of
                // it.
                int index = inputEdit.getSelectionStart(); // 获取光标位置
                CharSequence beforeCursor = s.subSequence(0, index);
                int oldLength = beforeCursor.length() - beforeCursor.toString().replace(" ", "").length();

                CharSequence code = s.toString().replace(" ", ""); // 去除空格后的字符串
                StringBuilder sb = new StringBuilder(); // 新建一个空的字符串用于存储添加空格后的字符串
                // Puts a space before every fourth character after the first, so "abcdefghij"
                // becomes "abcd efgh ij".
                for (int i = 0; i < code.length(); i++) { // 遍历去除空格后的字符串
                    if (i != 0 && i % 4 == 0) {  // 如果当前位置是4的倍数，则在新字符串末尾添加一个空格
                        if (code.charAt(i) != ' ') {
                            sb.append(' ');
                            sb.append(code.charAt(i));
                        } else {
                            sb.append(code.charAt(i));
                        }
                    } else { // 如果当前位置不是4的倍数，则直接添加字符
                        sb.append(code.charAt(i));
                    }
                }
                //最后的sb是格式好之后的输入
                CharSequence formattedBeforeCursor = sb.subSequence(0, Math.min(index, sb.length()));
                int newLength = formattedBeforeCursor.length() - formattedBeforeCursor.toString().replace(" ", "").length();
                // Typing "e" after "abcd" leaves the cursor at 5 with no spaces before it. The
                // formatted "abcd e" has one space in its first five characters, so the cursor
                // moves to 6, after the "e".
                if (newLength > oldLength) {
                    index = index + (newLength - oldLength);
                } else if (newLength < oldLength) {
                    index = index - (oldLength - newLength);
                }
                // setText fires this watcher again. On that pass the formatted string equals the
                // current text, so setText is skipped and the recursion ends. The selection is
                // clamped to the new length.
                if (!TextUtils.isEmpty(sb.toString().trim()) && !sb.toString().equals(s.toString())) {
                    inputEdit.setText(sb.toString()); // 用新字符串更新编辑框中的文本
                    inputEdit.setSelection(Math.min(index, inputEdit.getText().length())); // 将光标移动到新增字符的位置
                }
                int codeLength = sb.toString().replace(" ", "").length();
                lengthView.setText("" + codeLength);
                // Only 22 characters without spaces, shown as five blocks of four plus two, enable
                // confirm.
                if (codeLength == 22) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton.setOnClickListener(this::onConfirmClicked);
        observeResults();
    }

    public Unit onCourseConnected(ConnectCourse course) {
        enterPlayback(course);
        return null;
    }
}
