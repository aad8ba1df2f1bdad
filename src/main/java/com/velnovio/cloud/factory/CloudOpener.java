package com.velnovio.cloud.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.base.activity.SingleFragmentActivity;
import com.base.utils.IconResolver;
import com.jalnelia.aclass.YKApplication;
import com.velnovio.cloud.CloudStrings;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.AppServices;

/**
 * Opens a cloud file by its kind: a document (pdf, word, presentation) in the pdf preview page
 * (/cloud/CLOUD_PRE_VIEW_PDF), a picture in the system viewer; any other kind is not supported.
 * Without a context (a web command) the app's context opens it in a new task.
 */
public class CloudOpener {
    public static final String PDF_PREVIEW = "/cloud/CLOUD_PRE_VIEW_PDF";
    public static final String CLOUD_FILE_INFO = "CLOUD_FILE_INFO";

    private final Context context;
    private final CloudDiverFile file;

    private CloudOpener(Context context, CloudDiverFile file) {
        // A null context is replaced by YKApplication.the(), so start always has a context to
        // resolve strings and launch from.
        this.context = context != null ? context : YKApplication.the();
        this.file = file;
    }

    public static CloudOpener create(Context context, CloudDiverFile file) {
        return new CloudOpener(context, file);
    }

    public void start() {
        Intent intent;
        switch (IconResolver.getCloudFileKind(file, context)) {
            case 3:
                Bundle args = new Bundle();
                // The whole file travels as a Serializable under CLOUD_FILE_INFO, nested in the
                // args bundle rather than put straight on the intent.
                args.putSerializable(CLOUD_FILE_INFO, file);
                intent = new Intent(context, SingleFragmentActivity.class);
                intent.putExtra(SingleFragmentActivity.EXTRA_ROUTE, PDF_PREVIEW);
                intent.putExtra(SingleFragmentActivity.EXTRA_ARGS, args);
                break;
            case 4:
                intent = new Intent(Intent.ACTION_VIEW);
                // The url is parsed as it stands, and the type gives no image subtype, so any
                // image viewer may take it.
                intent.setDataAndType(Uri.parse(file.getFileUrl()), "image/*");
                break;
            default:
                AppServices.getToastService().showToast(context, context.getString(CloudStrings.notSupported), Toast.LENGTH_SHORT);
                return;
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
