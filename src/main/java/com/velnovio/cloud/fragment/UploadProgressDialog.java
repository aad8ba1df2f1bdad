/*
 * Full-screen dialog that uploads local files into a cloud directory one after another. It shows
 * progress, then a success or failure message, and dismisses itself three seconds later. create
 * configures and shows the dialog and calls startUploads, which drives uploadNext. Each uploadNext
 * call advances taskIndex and either passes the next existing file to uploadFile or, past the last
 * path, shows the final result. uploadFile asks CloudViewModel.createUpload for a record; the
 * ResultBuilder handed to UploadResultCallback is wired so its success and error callbacks lead
 * back into uploadNext, and each outcome is reported to the caller's Boolean Consumer.
 */
package com.velnovio.cloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.base.common.CloudUploadService;
import com.base.common.UploadProgressListener;
import com.velnovio.base.extensions.DialogExtensions;
import com.velnovio.cloud.CloudDrawables;
import com.velnovio.cloud.CloudIds;
import com.velnovio.cloud.CloudLayouts;
import com.velnovio.cloud.CloudStrings;
import com.velnovio.cloud.CloudStyles;
import com.velnovio.cloud.viewmodel.CloudViewModel;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.AppServices;
import com.jalnelia.upload.util.MD5;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class UploadProgressDialog extends Dialog {

    /**
     * With more paths than this, the status line shows the current file's number instead of a
     * plain uploading text.
     */
    public static int fileCountLimit = 1;
    com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Index into filePaths of the file in progress. startUploads sets it to -1 so that the first
     * uploadNext increments it to 0.
     */
    int taskIndex = 0;

    private Context context;

    private String[] filePaths;

    /**
     * When true, show applies DialogExtensions.applyFullScreen after the dialog appears.
     */
    private boolean extensionsEnabled = true;

    private View rootView;

    private ProgressBar progressBar;

    private TextView progressText;

    private TextView statusText;

    private TextView messageText;

    private ImageView iconView;

    private CloudDiverFile cloudFile;

    /**
     * Receives true after each successful file and false after each failure, so it may be called
     * several times per dialog.
     */
    private Consumer<Boolean> resultCallback;
    private CloudViewModel viewModel;

    public UploadProgressDialog(Context context) {
        super(context, CloudStyles.fullScreenDialogStyle);
        this.context = context;
        initView();
    }

    /**
     * Paths, directory and callback must be set before startUploads runs, because uploadNext and
     * uploadFile read them.
     */
    public static UploadProgressDialog create(Context context, CloudDiverFile cloudFile, Consumer<Boolean> resultCallback, String... filePath) {
        AppServices.getLogService().e("UploadProgressDialog", "parentDir: " + cloudFile + " args:" + filePath.toString());
        UploadProgressDialog dialog = new UploadProgressDialog(context);
        dialog.setFilePaths(filePath);
        dialog.setCloudFile(cloudFile);
        dialog.setResultCallback(resultCallback);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.startUploads();

        return dialog;
    }

    /**
     * The message is shown on the main thread, and the dismiss is scheduled separately for three
     * seconds later.
     */
    private void showFailure(String message) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> showErrorMessage(message));
        scheduleDismiss();
    }

    private void showSuccess() {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                findViewById(CloudIds.progressLayout).setVisibility(View.GONE);
                findViewById(CloudIds.resultLayout).setVisibility(View.VISIBLE);
                messageText.setText(CloudStrings.successMessage);
                iconView.setImageResource(CloudDrawables.successIcon);
            }
        });
        scheduleDismiss();
    }

    /**
     * Starts at -1 because uploadNext increments before indexing. With no paths, the first call
     * goes straight to the failure view with the default error text.
     */
    private void startUploads() {
        taskIndex = -1;
        uploadNext(false, "");
    }

    /**
     * ratio is a percentage: 42.5 sets the bar to 42 and shows "42.5%".
     */
    private void updateProgress(float ratio) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) ratio);
                progressText.setText(ratio + "%");
            }
        });
    }

    /**
     * Exceptions thrown by the caller's consumer are printed and swallowed so they do not stop the
     * upload sequence.
     */
    private void notifyFailure() {
        if (resultCallback != null) {
            try {
                resultCallback.accept(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void notifySuccess() {
        if (resultCallback != null) {
            try {
                resultCallback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs three seconds later on the main thread and dismisses only if the dialog is still
     * showing.
     */
    private void scheduleDismiss() {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                AppServices.getLogger().e("UploadProgressDialog", "isShowing():" + isShowing());
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 3000, TimeUnit.MILLISECONDS);
    }

    /**
     * Touches views, so it must run on the main thread. It swaps the progress layout for the
     * result layout and falls back to a default text when message is null or empty.
     */
    private void showErrorMessage(String message) {
        findViewById(CloudIds.progressLayout).setVisibility(View.GONE);
        findViewById(CloudIds.resultLayout).setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(message)) {
            messageText.setText(CloudStrings.defaultErrorMessage);
        } else {
            messageText.setText(message);
        }
        iconView.setImageResource(CloudDrawables.failureIcon);
    }

    /**
     * Reached through CompletionCallback when createUpload reports success. It reports success and
     * moves to the next path with isSucceeded true.
     */
    private Unit markSucceeded(Object ignore) {
        notifySuccess();
        uploadNext(true, "");
        return null;
    }


    /**
     * Only code 24 continues by uploading the file through the CloudUploadService. Any other
     * code reports failure and moves on. It always returns true.
     */
    private Boolean onUploadResult(File file, Integer code, String message, Throwable throwable) {
        if (code == 24) {
            if (filePaths.length > fileCountLimit) {
                // taskIndex is zero-based, so the first file shows as 1.
                statusText.setText(getContext().getResources().getString(CloudStrings.uploadingFormat, "" + (taskIndex + 1)));
            } else {
                statusText.setText(getContext().getResources().getString(CloudStrings.uploadingText));
            }
            if (AppServices.getService(CloudUploadService.class) != null) {
                AppServices.getService(CloudUploadService.class).upload(file.getPath(), getParentDir(), new UploadProgressListener() {

                    @Override
                    public void onProgress(String file, float ratio) {
                        AppServices.getLogger().d("UploadProgressDialog", "filePath: " + file + "ratio:" + ratio);
                        // -999 signals a failed upload, other negative values are ignored
                        if (ratio == -999f) {
                            notifyFailure();
                            showFailure(message);
                            return;
                        } else if (ratio < 0) {
                            return;
                        }
                        updateProgress(ratio);
                        // Only an exact 100 ends this file: the caller is told of success and
                        // uploadNext moves on, carrying the message from the error callback.
                        if (ratio == 100f) {
                            notifySuccess();
                            uploadNext(true, message);
                        }
                    }
                });
            }

        } else {
            notifyFailure();
            uploadNext(false, message);
        }
        return true;
    }

    /**
     * Wires both outcomes of the request: success goes through CompletionCallback to onComplete,
     * and errors go to onUploadResult with the same file.
     */
    private Unit bindResultBuilder(File file, ResultBuilder resultBuilder) {
        resultBuilder.onSuccess(new CompletionCallback(this));
        resultBuilder.onError((Function3<Integer, String, Throwable, Boolean>) (code, message, throwable) -> onUploadResult(file, code, message, throwable));
        return null;
    }

    /**
     * Called after each file finishes, fails or is skipped. The final view depends only on the
     * outcome passed by the last call. For example, with two paths where the first fails and the
     * second succeeds, taskIndex reaches 2 through a call with isSucceeded true, and the success
     * view is shown. A missing file recurses to the next index with false.
     */
    private void uploadNext(boolean isSucceeded, String message) {
        taskIndex++;
        AppServices.getLogger().e("UploadProgressDialog", "taskIndex:" + taskIndex + "params.length:" + filePaths.length);
        if (taskIndex >= filePaths.length) {
            AppServices.getLogger().e("UploadProgressDialog", "dialog_dismiss");
            if (isSucceeded) {
                showSuccess();
            } else {
                showFailure(message);
            }
        } else {
            File file = new File(filePaths[taskIndex]);
            if (!file.exists()) {
                uploadNext(false, message);
                return;
            }
            uploadFile(file);
        }
    }

    private void setFilePaths(String[] filePaths) {
        this.filePaths = filePaths;
    }

    /**
     * An empty file or a name longer than 100 characters shows a toast and dismisses the dialog,
     * which ends the sequence at that file.
     */
    void uploadFile(File file) {
        if (!file.exists()) {
            AppServices.getToastService().showToast(getContext(), file.getPath() + " not exists", Toast.LENGTH_SHORT);
            uploadNext(false, "");
            return;
        }

        if (file.length() == 0) {
            AppServices.getToastService().showToast(getContext(), context.getString(CloudStrings.emptyFileMessage), Toast.LENGTH_SHORT);
            dismiss();
            return;
        }
        if (file.getName().length() > 100) {
            AppServices.getToastService().showToast(getContext(), context.getString(CloudStrings.fileNameTooLong), Toast.LENGTH_SHORT);
            dismiss();
            return;
        }

        AppServices.getLogService().e("UploadProgressDialog", "parentDir: " + getParentDir());
        // Sends the directory id, name, MD5 of the contents and size. UploadResultCallback
        // receives the request's ResultBuilder and binds it to this dialog and file.
        viewModel.createUpload(getParentDir(), file.getName(), MD5.md5File(file.getPath()), file.length(), new UploadResultCallback(this, file));
    }

    // id of the cloud directory the files are uploaded into
    public int getParentDir() {
        return cloudFile.getId();
    }

    /**
     * Called from the constructor. context must be an AppCompatActivity, because the view model is
     * taken from its ViewModelProvider and the cast requires that type.
     */
    public void initView() {
        rootView = LayoutInflater.from(context).inflate(CloudLayouts.dialogUploadProgress, null);

        progressBar = rootView.findViewById(CloudIds.progressBar);
        progressText = rootView.findViewById(CloudIds.progressText);
        statusText = rootView.findViewById(CloudIds.statusText);
        messageText = rootView.findViewById(CloudIds.messageText);
        iconView = rootView.findViewById(CloudIds.iconView);

        setContentView(rootView);
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(CloudViewModel.class);
    }

    /**
     * The window is non-focusable while it is being shown and full-screened, and the flag is
     * cleared afterwards. Showing is skipped when the owning Activity is finishing.
     */
    @Override
    public void show() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        super.show();

        if (extensionsEnabled) {
            DialogExtensions.applyFullScreen(this);
        }

        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

    public void setResultCallback(Consumer resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setCloudFile(CloudDiverFile cloudFile) {
        this.cloudFile = cloudFile;
    }

    /**
     * Entry point for CompletionCallback; the argument is not used.
     */
    public Unit onComplete(Object o) {
        markSucceeded(o);
        return null;
    }

    /**
     * Entry point for UploadResultCallback.
     */
    public Unit attachResultBuilder(File file, ResultBuilder builder) {
        bindResultBuilder(file, builder);
        return null;
    }
}
