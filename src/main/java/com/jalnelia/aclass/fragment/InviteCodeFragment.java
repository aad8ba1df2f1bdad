/*
 * Joins a live course by a six-character invite code typed into a VerificationCodeView and sent to
 * CourseViewModel once complete. A successful invite result enters the course; a failure reports
 * an event and shows the server message in the tips view. Entering first tags the log writer with
 * the room id, then refuses entry when free disk space is low and offers a dialog that clears the
 * app cache. Otherwise it opens the course activity with the current user's uid and reports a
 * normal entry once navigation arrives.
 */
package com.jalnelia.aclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.fragment.BaseTitleFragment;
import com.base.utils.SimpleNavigationCallback;
import com.base.view.CommonDialog;
import com.huomiao.ameeting.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.proxy.AppServices;
import com.zalroren.common.view.VerificationCodeView;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.extensions.EventExtensionsKt;
import com.jalnelia.aclass.log.LogFileWriter;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.aclass.utils.PxxAppCacheManager;
import com.jalnelia.aclass.view_model.CourseViewModel;
import com.jalnelia.rtc.youke.VideoLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public class InviteCodeFragment extends BaseTitleFragment {

    private Context context;
    private CourseViewModel viewModel;
    private TextView tipsView;
    VerificationCodeView codeInput;
    private CommonDialog dialog;
    View rootView;

    private Unit enterCourse(ConnectCourse courseInfo) {
        // Without a log writer instance the room id is not recorded; a warning is logged and entry
        // continues.
        if (LogFileWriter.instance() != null) {
            LogFileWriter.instance().setRoomId(courseInfo.getCourseData().getLiveInfo().getId());
        } else {
            VideoLog.logWarn("error", " init wenspct waps failed, LogFileWriter.instance()");
        }
        // Entry stops when less than 300 MB are free. A "2" event
        // with a reason is reported, and a dialog offers to clear the cache.
        if (FileDirs.getFreeSpaceMb() < 300) {
            //磁盘空间不足，不能进课堂
            EventExtensionsKt.reportEnterRoomWithUid(EventTool.Companion.getInstance(), courseInfo, "2", "存储空间不足");
            showLowDiskDialog();
            return null;
        }
        ARouter.getInstance().build("/pxx/activity/CourseActivity")
                .withSerializable("courseInfo", courseInfo)
                .withInt("my_uid", AppServices.getService(UserProvider.class).getUser().getUid()).
                navigation(getActivity(), new SimpleNavigationCallback() {
                    // The normal-entry event is sent from onArrival, so it is reported only after
                    // ARouter has reached the course activity.
                    @Override
                    public void onArrival(Postcard postcard) {
                        EventExtensionsKt.reportEnterRoomWithUid(EventTool.Companion.getInstance(), courseInfo, "2", "正常进入房间");
                    }
                });
        return null;
    }

    /**
     * The reported reason joins the server message with the throwable's message, using an empty
     * string when there is no throwable. No course is attached to this event, and true is returned
     * to the result builder.
     */
    private Boolean showInviteError(Integer code, String msg, Throwable throwable) {
        String error;
        if (throwable != null) {
            error = throwable.getMessage();
        } else {
            error = "";
        }
        EventExtensionsKt.reportEnterRoomWithUid(EventTool.Companion.getInstance(), null, "2", "邀请接口失败:" + msg + ",error:" + error);
        tipsView.setText(msg); // 直接用接口返回的msg就行了
        return true;
    }

    /**
     * A connected course goes to onCourseConnected and a failure goes to showInviteError.
     */
    private Unit handleResult(ResultBuilder result) {
        result.onSuccess((Function1<ConnectCourse, Unit>) course -> onCourseConnected(course));
        result.onError((Function3<Integer, String, Throwable, Boolean>) (code, msg, throwable) -> showInviteError(code, msg, throwable));
        return null;
    }

    private void showKeyboard() {
        showSoftInput(codeInput.getEditText());
    }

    public static InviteCodeFragment newInstance(Bundle args) {
        InviteCodeFragment invitationCodeFragment = new InviteCodeFragment();
        if (args != null) {
            invitationCodeFragment.setArguments(args);
        }
        return invitationCodeFragment;
    }

    public Unit bindResult(ResultBuilder result) {
        handleResult(result);
        return null;
    }

    private void observeResults() {
        ResultBuilderKt.observeResult(viewModel.getInviteResult(), this, (Function1<ResultBuilder, Unit>) result -> bindResult(result));
    }

    private void clearCache() {
        // Clears all app cache through PxxAppCacheManager, then confirms it with a short toast
        // centred on screen.
        PxxAppCacheManager.INSTANCE.clearAllCache(getContext());
        AppServices.getToastService().showGravityToast(
                YKApplication.getInstance(),
                YKApplication.getInstance().getString(R.string.str_clear_cache_ok),
                Toast.LENGTH_SHORT,
                Gravity.CENTER);

    }

    private void showLowDiskDialog() {
        // A dialog still on screen is dismissed before its reference is replaced, so repeated
        // low-disk checks leave only the newest dialog open.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = new CommonDialog.Builder(getActivity(), R.style.CommonDialog).
                setTitle(getString(R.string.low_disk_not_enter))
                .setContent(getString(R.string.go_setting_management_disk)).
                setConfirmText(getString(R.string.str_clear_cache))
                .setConfirmListener(this::onClearCacheClicked)
                .create();
        dialog.show();
    }

    private void onClearCacheClicked(View v) {
        clearCache();
        // Dismisses the dialog held in the field, which is the one most recently created.
        dialog.dismiss();
    }

    @Override
    public void onShown() {
        // Opens the keyboard on the code view's inner EditText after a 200 ms delay.
        codeInput.postDelayed(this::showKeyboard, 200);
    }

    @Override
    public View onCreateContentView() {
        // Inflates only once and returns the same view on later calls. codeInput is bound here,
        // and initView and onShown rely on it.
        if (rootView == null) {
            rootView = View.inflate(getContext(), R.layout.invite_code_layout, null);
            codeInput = rootView.findViewById(R.id.et_input);
        }
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        viewModel = new ViewModelProvider(this).get(CourseViewModel.class);
        context = getActivity();
        tipsView = view.findViewById(R.id.tips);
        setTitle(getResources().getString(R.string.str_join_class_by_invite_code));
        codeInput.setInputCompleteListener(new VerificationCodeView.OnInputCompleteListener() {
            @Override
            public void onInputComplete() {
                String inputContent = codeInput.getInputContent();
                // Only a code of exactly six characters is sent. The tips text is cleared on every
                // completion, even when nothing is sent.
                if (!TextUtils.isEmpty(inputContent) && inputContent.length() == 6) {
                    viewModel.connectByInviteCode(codeInput.getInputContent(), getContext());
                }
                tipsView.setText("");
            }
        });
        observeResults();
    }

    public Unit onCourseConnected(ConnectCourse course) {
        enterCourse(course);
        return null;
    }
}
