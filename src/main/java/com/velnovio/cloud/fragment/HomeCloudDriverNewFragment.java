/*
 * Keeps two lists in step: files holds the CloudDiverFile objects, and the ArrayAdapter holds only
 * their names in the same order, so a tapped row position indexes files. initData subscribes to
 * the shared CloudViewModel's list result and to EventBus, then requests the folder's listing;
 * bindViews builds the adapter and wires the list and the upload button. Uploads come from the
 * picker callback, or through onActivityResult and then onChooseMediaResult; either way, a
 * successful upload reloads the folder.
 */
package com.velnovio.cloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import com.velnovio.cloud.CloudIds;
import com.velnovio.cloud.CloudLayouts;
import com.velnovio.cloud.factory.CloudOpener;
import com.velnovio.cloud.listener.CloudDriveListener;
import com.velnovio.cloud.viewmodel.CloudViewModel;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.data_module.enitiy.CloudDrivePushData;
import com.velnovio.data_module.enitiy.CloudFile;
import com.velnovio.framework.fragment.BaseFragment;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.FileChooser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's cloud tab: the files of the cloud folder, by name. A tap opens one through
 * CloudOpener; upload picks media and uploads them into the folder through UploadProgressDialog,
 * then lists the folder again. A conversion push (166/167) gives a listed document its converted
 * url.
 */
public class HomeCloudDriverNewFragment extends BaseFragment {
    /**
     * Request code that onActivityResult checks before keeping the chosen media.
     */
    public static final int REQUEST_CHOOSE_MEDIA = 888;

    /**
     * An empty folder descriptor whose id serves both for listing and as the upload target;
     * nothing in this class changes it.
     */
    private final CloudDiverFile folder = CloudDiverFile.createEmpty();
    /**
     * Kept in the adapter's order, so position i in the list view is files.get(i).
     */
    private final List<CloudDiverFile> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private CloudViewModel viewModel;
    /**
     * Holds a request-888 result until onChooseMediaResult consumes it.
     */
    private Intent chosenMedia;

    public void setTabBarListener(CloudDriveListener listener) {
    }

    /**
     * Files picked in the media chooser (request 888) are uploaded into the shown folder.
     */
    public void onChooseMediaResult() {
        // Taking and clearing the result before uploading makes a repeated call do nothing, so the
        // same pick is never uploaded twice.
        Intent data = chosenMedia;
        chosenMedia = null;
        if (data != null) {
            upload(data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request is kept; cancelled picks and other codes are
        // ignored, and a newer result replaces one not yet consumed.
        if (requestCode == REQUEST_CHOOSE_MEDIA && resultCode == Activity.RESULT_OK) {
            chosenMedia = data;
        }
    }

    @Override
    protected int getLayoutId() {
        return CloudLayouts.cloudDrive;
    }

    @Override
    protected void initData() {
        // Scoped to the activity, so other fragments of that activity share this view model and
        // its list result.
        viewModel = new ViewModelProvider(requireActivity()).get(CloudViewModel.class);
        ResultBuilderKt.observe(viewModel.getFileListResult(), getViewLifecycleOwner(), builder -> {
            builder.onSuccess(list -> {
                // The whole list is replaced, not merged, and a null list empties the tab.
                files.clear();
                if (list != null) {
                    files.addAll(list);
                }
                List<String> names = new ArrayList<>();
                for (CloudDiverFile file : files) {
                    names.add(file.getName());
                }
                // This relies on the adapter already built in bindViews; clear and addAll each
                // notify the list view.
                adapter.clear();
                adapter.addAll(names);
                return null;
            });
            return null;
        });
        // Requests the folder listing, whose result arrives through the observer above.
        viewModel.loadFiles(folder.getId());
        // The check stops a recreated view from registering the same fragment twice, which
        // EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setupListeners() {
        ListView listView = rootLayout.findViewById(CloudIds.fileList);
        listView.setAdapter(adapter);
        // The row position indexes files directly, which works only because files and the adapter
        // share one order.
        listView.setOnItemClickListener((parent, view, position, id) -> CloudOpener.create(getContext(), files.get(position)).start());
        rootLayout.findViewById(CloudIds.uploadButton).setOnClickListener(v ->
                AppServices.getService(FileChooser.class).launchPickerFromFragment(this, 9, false, result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        upload(result.getData());
                    }
                }));
    }

    @Override
    protected void bindViews(View rootView) {
        // Rows inflate the file item layout and put the name into its fileName text view; the
        // adapter stays empty until the first listing.
        adapter = new ArrayAdapter<>(rootView.getContext(), CloudLayouts.fileItem, CloudIds.fileName, new ArrayList<>());
        // setupListeners hands this adapter to the list view, so it must run after the adapter
        // exists.
        setupListeners();
    }

    private void upload(Intent data) {
        String[] paths = AppServices.getService(FileChooser.class).parsePaths(getContext(), data);
        // When the chooser yields no paths, there is nothing to upload and no dialog opens.
        if (paths == null || paths.length == 0) {
            return;
        }
        // The dialog uploads every path into folder; only success triggers a fresh listing, which
        // then replaces files and names through the observer.
        UploadProgressDialog.create(requireActivity(), folder, succeeded -> {
            if (succeeded) {
                viewModel.loadFiles(folder.getId());
            }
        }, paths);
    }

    /**
     * A converted file: the listed file with its id takes the converted url as its preview url.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudDrivePush(CloudDrivePushData pushData) {
        CloudFile converted = pushData.getFile();
        // A push without a file or without a converted url changes nothing.
        if (converted == null || TextUtils.isEmpty(converted.getConvUrl())) {
            return;
        }
        for (CloudDiverFile file : files) {
            // Ids are compared as strings, with the pushed numeric id passed through
            // String.valueOf, so 42 matches "42"; every matching file is updated, not only the
            // first.
            if (file.getFileId().equals(String.valueOf(converted.getFileId()))) {
                // Only the object in files changes; the adapter shows names alone, so nothing
                // visible updates, but a later tap hands the updated file to CloudOpener.
                file.setPreviewUrl(converted.getConvUrl());
            }
        }
    }

    @Override
    public void onDestroy() {
        // This pairs with the register in initData; it runs at fragment destroy, not view destroy,
        // so pushes keep updating files while the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
