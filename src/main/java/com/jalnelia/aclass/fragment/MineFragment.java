/*
 * Shows the user's profile page, with avatar, phone and nickname at the top and a two-group menu
 * of setting rows below, and runs the whole flow for changing the avatar. Tapping the avatar
 * checks storage permission and then offers camera or album. Both paths store a file path in
 * photoPath before cropImage hands it to a system crop activity. The cropped file, or the original
 * when no crop activity starts, goes to the ViewModel for upload. Avatar and profile text are
 * reread from the UserProvider service each time the fragment becomes visible, while menu rows are
 * rebound on user-info changes and on some activity results.
 */
package com.jalnelia.aclass.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.FileProvider;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.base.view.CommonDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.common.entity.MineMenuItem;
import com.huomiao.ameeting.R;
import com.velnovio.base.extensions.ComponentActivitysKt;
import com.velnovio.base.extensions.FragmentsKt;
import com.velnovio.base.log.DebugLog;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.data_module.enitiy.PhotoUpload;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.proxy.AppServices;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.adapter.holder.EyeProtectHolder;
import com.jalnelia.aclass.adapter.holder.MineItemHolder;
import com.jalnelia.aclass.adapter.holder.RightIconHolder;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.aclass.view.AvatarChooserDialog;
import com.jalnelia.aclass.view_model.MineViewModel;
import com.jalnelia.rtc.youke.VideoLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MineFragment
        extends BaseVmFragment<MineViewModel, ViewDataBinding> {

    /**
     * Declaration order, not code, is what buildItems uses to pair each type with the itemIcons
     * and itemTitleIds entries at the same index.
     */
    public enum ItemType {
        INSTITUTIONS(0),
        MONITOR(2),
        TOUPING(3),
        EYE_CARE(4),
        BI_FENG(5),
        CLEAR_CACHE(6),
        ABOUT_US(7),
        SETTING(8);

        ItemType(int code) {
            this.code = code;
        }

        private int code;
    }

    /**
     * Indexed in parallel with itemIcons and ItemType.values(): entry i of each describes the same
     * row, so all three need the same length and order.
     */
    static int[] itemTitleIds = {R.string.str_institutions, R.string.str_parents_monitor,
            R.string.str_touping, R.string.str_protect_eye_mode,
            R.string.show_bifeng, R.string.str_clear_cache,
            R.string.str_about_us, R.string.str_setting};
    LinearLayout upContainer;
    LinearLayout downContainer;
    private ImageView avatarView;
    private TextView phoneNumView;
    private TextView nickNameView;
    private View modifyNameView;//编辑昵称按钮
    private View nickContainer;
    private SmartRefreshLayout refreshLayout;
    private Context context;
    /**
     * Path of the image picked or captured, set by the pick and capture result handlers and read
     * by cropPhoto; a pick whose URI resolves to no path leaves it null, which stops the crop.
     */
    private String photoPath;
    /**
     * Fixed camera output file; openCamera deletes and recreates it before each capture, so each
     * capture replaces the last one.
     */
    private final String avatarFilePath = FileDirs.getAvatarDir() + "/userhead.jpg";
    /**
     * Created on first use by showPermissionDialog and reused for later permission messages.
     */
    private CommonDialog dialog;
    /**
     * Starts true so that below API 23, where permissions are granted at install,
     * requestCameraPermission opens the camera without asking.
     */
    private boolean hasCameraPermission = true;

    /**
     * One holder per menu row in itemIcons order, kept so rows can be rebound when user info or
     * results change.
     */
    private List<MineItemHolder> itemHolders = new ArrayList();

    int[] itemIcons = {R.drawable.svg_me_icon_organization, R.drawable.svg_me_icon_supervise,
            R.drawable.svg_me_icon_projection_screen, R.drawable.svg_me_icon_eyeshield, R.drawable.svg_me_icon_stroke,
            R.drawable.svg_me_icon_eliminate, R.drawable.svg_me_icon_about, R.drawable.svg_me_icon_set};

    /**
     * ViewModelProvider scoped to this fragment hands back the same MineViewModel on every call,
     * so building a provider each time does not create a new model.
     */
    public MineViewModel getViewModel() {
        return new ViewModelProvider(this).get(MineViewModel.class);
    }

    @Override
    protected boolean shouldBindData() {
        return false;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    /**
     * On API 23 and up the current grant is read first; if it is missing, the runtime request
     * answers through onCameraPermissionResult instead of opening the camera directly.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            hasCameraPermission = getPermissionUtils().hasCameraPermission();
        }
        if (hasCameraPermission) {
            openCamera();
        } else {
            FragmentsKt.requestPermission(this, "android.permission.CAMERA",
                    this::onCameraPermissionResult);
        }
    }

    /**
     * A denial shows the settings dialog instead of asking again.
     */
    private void onCameraPermissionResult(Boolean isGrant) {
        DebugLog.print("MineFragment1", isGrant.toString());
        if (isGrant) {
            openCamera();
        } else {
            showPermissionDialog(activity.getString(R.string.str_need_camera));
        }
    }

    /**
     * Returns without uploading if the file is gone. The source is shared through the FileProvider
     * with read and write grants so the external crop activity can open it, and the 360 by 360
     * JPEG result is written to FileDirs.getCropImagePath instead of coming back in the intent,
     * because return-data is false.
     */
    private void cropImage(String filePath) {
        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            return;
        }
        Uri imageUri = FileProvider.getUriForFile(activity, "com.huomiao.ameeting.fileprovider", imageFile);
        Intent it = new Intent("com.android.camera.action.CROP");
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        it.setDataAndType(imageUri, "image/*");
        it.putExtra("crop", "true");
        // One manufacturer gets its own aspect extras; every other device asks for a square 1:1
        // crop.
        if (TextUtils.equals(android.os.Build.MANUFACTURER, "HUAWEI")) {
            it.putExtra("aspectX", 9998);
            it.putExtra("aspectY", 9999);
        } else {
            it.putExtra("aspectX", 1);
            it.putExtra("aspectY", 1);
        }
        it.putExtra("outputX", 360);
        it.putExtra("outputY", 360);
        it.putExtra("scale", true);
        String absPath = FileDirs.getCropImagePath();
        File cropImageFile = new File(absPath);
        //剪裁后图片的保存位置
        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropImageFile));
        it.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        it.putExtra("return-data", false);
        it.putExtra("noFaceDetection", true);
        // Stays false if no activity handles the crop action or launching throws, and the finally
        // block then uploads the uncropped file so the avatar change still goes through.
        boolean cropStarted = false;
        VideoLog.logInfo(getLogTag(), "cropPicture startActivityForResult");
        try {
            if (it.resolveActivity(activity.getPackageManager()) != null) {
                VideoLog.logInfo(getLogTag(), "has found intent com.android.camera.action.CROP");
                FragmentsKt.startForResult(this, it,
                        this::onCropResult);
                cropStarted = true;
            } else {
                VideoLog.logWarn(getLogTag(), "not found intent com.android.camera.action.CROP!!!");
            }
        } catch (Exception e) {
            VideoLog.logInfo(getLogTag(), "cropPicture startActivityForResult !!!Exception:" + e.getMessage());
        } finally {
            if (!cropStarted) {
                //如果没找到裁剪的方法，直接拿原图去设置了
                uploadAvatar(filePath);
            }
        }
    }

    /**
     * Only a confirmed crop is uploaded; a cancelled crop leaves the avatar unchanged.
     */
    private void onCropResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            uploadAvatar(FileDirs.getCropImagePath());
        }
    }

    /**
     * Pre-KitKat path: the picker URI itself is queried for its DATA column.
     */
    private void resolveLegacyPath(Intent intent) {
        photoPath = queryImagePath(intent.getData(), null);
    }

    /**
     * Turns a picked image URI into a filesystem path in photoPath, leaving null when the URI is
     * missing, comes from a document authority not handled here, or has another scheme.
     */
    private void resolveDocumentPath(Intent intent) {
        Uri imgUri = intent.getData();
        if (imgUri == null) {
            photoPath = null;
            return;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(activity, imgUri)) {
            String docId = DocumentsContract.getDocumentId(imgUri);
            if ("com.android.providers.media.documents".equals(imgUri.getAuthority())) {
                // Media document ids look like type:id, so for image:42 the part after the colon
                // is 42 and the selection becomes _id=42 against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(imgUri.getAuthority())) {
                // A downloads document id is numeric on older versions; newer ones give "raw:PATH"
                // or "msf:ID" (a MediaStore row).
                if (docId.startsWith("raw:")) {
                    // For raw:/sdcard/a.jpg the text after the four-character prefix,
                    // /sdcard/a.jpg, is used as the path.
                    path = docId.substring(4);
                } else if (docId.startsWith("msf:")) {
                    // msf:37 becomes the external images content URI ending in /37, which is then
                    // queried for its DATA column.
                    path = queryImagePath(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(docId.substring(4))), null);
                } else {
                    // A plain numeric id such as 12 is appended to the public downloads URI and
                    // that row is queried.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = queryImagePath(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(imgUri.getScheme())) {
            path = queryImagePath(imgUri, null);
        } else if ("file".equalsIgnoreCase(imgUri.getScheme())) {
            path = imgUri.getPath();
        }
        photoPath = path;
    }

    /**
     * Returns the DATA column of the first row, or null when the cursor is null or empty or has no
     * DATA column.
     */
    private String queryImagePath(Uri file, String selection) {
        Cursor cursor = activity.getContentResolver().query(file, null, selection, null, null);
        String path = null;
        if (cursor != null) {
            // getColumnIndex returns -1 when the provider has no DATA column, so the check keeps
            // getString from being called with an invalid column.
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            // Closed whenever the query returned a cursor, whether or not a row was read.
            cursor.close();
        }
        return path;
    }

    private void onStorageGranted() {
        showAvatarChooser();
    }

    /**
     * 请求读写权限失败
     */
    private void onStorageDenied() {
        // shouldShowRequestPermissionRationale is true after an ordinary denial and false once the
        // user chose not to be asked again, so one message explains why storage is needed and the
        // other that it was refused; both dialogs lead to app settings.
        boolean shouldShow = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoLog.logInfo("SettingFragment", "yttest onRequestPermissionsResult shouldShow:" + shouldShow);
        if (shouldShow) {
            showPermissionDialog(getString(R.string.str_head_need_storage));
        } else {
            showPermissionDialog(getString(R.string.str_head_need_storage_refuse));
        }
    }

    /**
     * Hands the grant result to the permission helper together with the handler for each outcome.
     */
    private void onStoragePermissionResult(Boolean isGranted) {
        getPermissionUtils().handlePermissionResult(isGranted,
                this::onStorageGranted,
                this::onStorageDenied);
    }

    /**
     * Start of the avatar flow: storage access is checked before the chooser appears, and a
     * missing grant is requested and answered through onStoragePermissionResult.
     */
    private void onAvatarClick(View v) {
        if (getPermissionUtils().hasStoragePermission()) {
            showAvatarChooser();
        } else {
            getPermissionUtils().requestStoragePermission(this, this::onStoragePermissionResult);
        }
    }

    /**
     * The new UserInfo is not read here; every menu row rebinds itself, while the avatar and name
     * views are refreshed only in onVisible and after a nickname edit.
     */
    private void onUserInfoChanged(UserInfo userInfo) {
        for (MineItemHolder holder : this.itemHolders) {
            holder.rebind();
        }
    }

    /**
     * Returns early when the picker sends no data. A resolved path goes on to cropping; when no
     * path is found nothing further happens.
     */
    private void onPickImageResult(ActivityResult result) {
        Intent intent = result.getData();
        if (intent == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            resolveDocumentPath(intent);
        } else {
            resolveLegacyPath(intent);
        }
        if (photoPath != null) cropPhoto();
    }

    /**
     * The camera wrote to avatarFilePath, so that fixed file is what gets cropped; a cancelled
     * capture leaves photoPath untouched and starts no crop.
     */
    private void onCaptureResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            photoPath = avatarFilePath;
            cropPhoto();
        }
    }

    /**
     * Public wrapper that applies a finished upload through uploadPhoto and returns null for its
     * Unit result.
     */
    public Unit onUploadPhoto(PhotoUpload data) {
        uploadPhoto(data);
        return null;
    }

    /**
     * Public wrapper that passes an upload result on to onUploadResult.
     */
    public Unit dispatchUploadResult(ResultBuilder result) {
        onUploadResult(result);
        return null;
    }

    /**
     * Launched from the host activity, so the picked image comes back through onPickImageResult.
     */
    private void launchImagePicker() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        ComponentActivitysKt.launchForResult(getActivity(), intent, this::onPickImageResult);
    }

    /**
     * Same handling as onCaptureResult, used when the capture was launched from the top activity
     * because the fragment was not added.
     */
    private void onCaptureResultFallback(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            photoPath = avatarFilePath;
            cropPhoto();
        }
    }

    /**
     * Stores the uploaded image URL as the avatar in the shared user info, then reloads the avatar
     * view from it.
     */
    private Unit uploadPhoto(PhotoUpload data) {
        AppServices.getService(UserProvider.class).getUserInfo().setAvatar(data.getUrl());
        loadAvatar();
        return null;
    }

    /**
     * Registers a PhotoUploadCallback bound to this fragment to run on success; other outcomes get
     * no handler here.
     */
    private Unit onUploadResult(ResultBuilder result) {
        result.onSuccess(new PhotoUploadCallback(this));
        return null;
    }

    /**
     * Places rows into groups by index: a row moves to the next group once its index passes the
     * current divPositions entry. With {5, 8}, rows 0 to 5 go into the first group and rows 6 and
     * 7 into the second.
     */
    private void buildItems(ViewGroup[] groups, int[] itemIcons, int[] itemTitles, int[] divPositions) {
        ItemType[] itemTypes = ItemType.values();
        int divIndex = 0;
        for (int i = 0; i < itemIcons.length; i++) {
            int iconId = itemIcons[i];
            int titleId = itemTitles[i];
            if (i > divPositions[divIndex]) {
                divIndex++;
            }
            ViewGroup group = groups[divIndex];
            View view;
            MineItemHolder holder;
            // The eye-care row and the row after it share the eye-care layout but use different
            // holders; every other row uses the plain item layout.
            if (itemTypes[i] == ItemType.EYE_CARE) {
                view = View.inflate(getContext(), R.layout.layout_mine_item_eye_care, null);
                holder = new EyeProtectHolder(view);
            } else if (itemTypes[i] == ItemType.BI_FENG) {
                view = View.inflate(getContext(), R.layout.layout_mine_item_eye_care, null);
                holder = new RightIconHolder(view);
            } else {
                view = View.inflate(getContext(), R.layout.layout_mine_item, null);
                holder = new MineItemHolder(view);
            }
            MineMenuItem item = new MineMenuItem();
            item.setType(itemTypes[i]);
            item.setTitleRes(titleId);
            item.setIconRes(iconId);
            // the last item of each group has no divider
            item.setShowDivider(itemTypes[i] != ItemType.CLEAR_CACHE && itemTypes[i] != ItemType.SETTING);
            holder.bind(item);
            // Views are added in loop order, so each group shows its rows in array order.
            group.addView(view);
            itemHolders.add(holder);
        }
    }

    @Override
    protected void initViews(View view) {
        context = getContext();
        upContainer = (LinearLayout) view.findViewById(R.id.up_container);
        downContainer = (LinearLayout) view.findViewById(R.id.down_container);
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        phoneNumView = (TextView) view.findViewById(R.id.phone_num);
        nickNameView = (TextView) view.findViewById(R.id.nick_name);
        modifyNameView = view.findViewById(R.id.modify_name);
        nickContainer = view.findViewById(R.id.nick_container);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()) {
            @Override
            public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                super.onMoving(isDragging, percent, offset, headerHeight, extendHeight);
            }
        });

        View v = view.findViewById(R.id.top_back_ground);
        refreshLayout.setOnMultiPurposeListener(new com.jalnelia.aclass.utils.callback.RefreshMovingListener() {
            @Override
            public void onHeaderMoving(RefreshHeader refreshLayout, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // stretch the top background while the header is pulled down
                int layoutHeight = v.getLayoutParams().height;
                // Scale grows with the pull distance relative to the layout-params height: a 200
                // px background pulled 100 px scales to 1.5.
                v.setScaleY((offset + layoutHeight) * 1.0f / layoutHeight);
            }
        });


        // With {5, 8}, the first six rows land in upContainer and the last two in downContainer.
        buildItems(new ViewGroup[]{upContainer, downContainer}, itemIcons, itemTitleIds, new int[]{5, 8});
        avatarView.setOnClickListener(this::onAvatarClick);
        nickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1006 brings the edit result back to onActivityResult.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/pxx/activity/EditNameActivity")
                        .navigation(activity, 1006);
            }
        });

        // Bound to this view's lifecycle, so updates stop when the view is destroyed.
        AppServices.getService(UserProvider.class).getUserInfoLiveData().observe(getViewLifecycleOwner(), this::onUserInfoChanged);
    }

    /**
     * An empty or failing avatar URL shows head_default. CenterCrop runs before the avatar
     * transformation, and RESOURCE caching stores the transformed image so later loads skip the
     * transform.
     */
    public void loadAvatar() {
        Glide.with(this)
                .load(AppServices.getService(UserProvider.class).getUserInfo().getAvatar())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .transform(new CenterCrop(), new com.base.common.glide.AvatarTransformation())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(avatarView);
    }

    /**
     * An empty nickname falls back to the phone number, so a user without a nickname sees the
     * phone in both views.
     */
    private void refreshUserInfoViews() {
        phoneNumView.setText(AppServices.getService(UserProvider.class).getUserInfo().getPhone());
        if (TextUtils.isEmpty(AppServices.getService(UserProvider.class).getUserInfo().getNickName())) {
            nickNameView.setText(AppServices.getService(UserProvider.class).getUserInfo().getPhone());
        } else {
            nickNameView.setText(AppServices.getService(UserProvider.class).getUserInfo().getNickName());
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        loadAvatar();
        refreshUserInfoViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void refreshItems() {
        super.refreshItems();
        for (MineItemHolder holder : itemHolders) {
            holder.rebind();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1006) {//edit name request code
            if (resultCode == Activity.RESULT_OK) {
                onNickNameEdited(AppServices.getService(UserProvider.class).getUserInfo().getNickName());
            } else if (resultCode == 4) {
                AppServices.getAccountService().logout();
            }
        } else if (requestCode == 888) {
            for (MineItemHolder holder : itemHolders) {
                holder.rebind();
            }
        }
    }

    /**
     * The passed name is not used; the views reread the user info instead.
     */
    private void onNickNameEdited(String newName) {
        refreshUserInfoViews();
    }

    /**
     * Each option closes the chooser before starting its flow, so the dialog is not left behind
     * over the camera or picker.
     */
    private void showAvatarChooser() {
        AvatarChooserDialog chooser = new AvatarChooserDialog(activity);
        chooser.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooser.dismiss();
                requestCameraPermission();
            }
        });
        chooser.setOnAlbumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooser.dismiss();
                launchImagePicker();
            }
        });
        chooser.show();
    }

    /**
     * On later calls only the message and listeners change. The dialog cannot be cancelled by back
     * or an outside touch, only by its buttons; confirm opens the app's settings page when the
     * activity is still set.
     */
    private void showPermissionDialog(String message) {
        if (dialog == null) {
            dialog = new CommonDialog(activity, R.style.CommonDialog);
            dialog.setCancelable(false);
            dialog.setTitleVisible(false);
            dialog.setConfirmText(activity.getString(R.string.str_to_setting));
        }
        dialog.setMessage(message);

        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (activity != null) {
                    getPermissionUtils().openAppSettings();
                }
            }
        });

        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void cropPhoto() {
        cropImage(photoPath);
    }

    /**
     * Any old capture file is deleted and an empty one created first. From API 24 the file is
     * shared as a FileProvider content URI, since handing a file URI to another app throws there;
     * older versions pass the file URI. If the fragment is not added, the launch goes through the
     * top activity. An IOException only prints its trace, and no camera is opened.
     */
    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(avatarFilePath);
        if (file.exists()) file.delete();
        try {
            FileDirs.createDirs();
            file.createNewFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(activity, "com.huomiao.ameeting.fileprovider", file);
                intent.putExtra("output", fileUri);
            } else {
                intent.putExtra("output", Uri.fromFile(file));
            }
            if (isAdded()) {
                FragmentsKt.startForResult(this, intent,
                        this::onCaptureResult);
            } else {
                YKApplication application = YKApplication.getInstance();
                ComponentActivitysKt.launchForResult(application.getTopActivity(), intent,
                        this::onCaptureResultFallback);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The upload outcome comes back through a MineFragmentResultForwarder that holds this
     * fragment.
     */
    private void uploadAvatar(String avatarFile) {
        getViewModel().uploadPhoto(avatarFile, new MineFragmentResultForwarder(this));
    }
}
