/*
 * Dialog that previews an image and shares it through a grid of channels. With a file path, it
 * shows the image and each channel sends that file. With an empty path, it shows a tip, shows the
 * channel mask and lets the preview open the system image picker. The game store channel is always
 * offered, and QQ, Weibo and WeChat appear only when their apps are installed. A tapped channel is
 * identified by comparing its display name with string resources.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m4399.operate.common.AppUtils;
import cn.m4399.operate.common.ResourceHelper;
import cn.m4399.operate.common.ShareSupport;
import cn.m4399.operate.common.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享组件
 */
class ShareDialog extends Dialog {
    private final ImageView previewImage;
    private final View channelMask;

    ShareDialog(@NonNull final Activity activity, final String targetFilePath) {
        super(activity, ResourceHelper.styleId("m4399.Theme.Dialog.Base"));

        // Taps outside the dialog are ignored; the close icon dismisses it.
        setCanceledOnTouchOutside(false);
        View rootView = LayoutInflater.from(activity).inflate(ResourceHelper.layoutId("m4399_ope_share_dialog"), null, false);
        setContentView(rootView);

        ImageView closeView = rootView.findViewById(ResourceHelper.viewId("m4399_ope_share_iv_close"));
        previewImage = rootView.findViewById(ResourceHelper.viewId(""));
        View layoutTips = rootView.findViewById(ResourceHelper.viewId(""));
        layoutTips.setVisibility(TextUtils.isEmpty(targetFilePath) ? View.VISIBLE : View.GONE);

        GridView channelsView = rootView.findViewById(ResourceHelper.viewId("m4399_ope_share_gv_channel"));
        channelMask = rootView.findViewById(ResourceHelper.viewId("m4399_ope_share_view_channel_mask"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Preview setup has to come after the lookups above because it uses previewImage and
        // channelMask.
        setupPreview(activity, targetFilePath);
        setupChannels(activity, targetFilePath, channelsView);
    }

    private Intent createShareIntent(Activity activity, String targetFilePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The file is sent as a MediaStore content URI, which toContentUri looks up or inserts,
        // not as a file URI.
        Uri shareFile = toContentUri(activity, new File(targetFilePath));
        intent.putExtra(Intent.EXTRA_STREAM, shareFile);
        return intent;
    }

    private static class ShareChannelHolder extends ItemHolder<ShareChannel> {
        private ImageView icon;
        private TextView name;
        private TextView label;

        @Override
        protected void initViews(View v) {
            icon = v.findViewById(ResourceHelper.viewId("m4399_ope_share_item_iv"));
            name = v.findViewById(ResourceHelper.viewId("m4399_ope_share_item_tv"));
            label = v.findViewById(ResourceHelper.viewId("m4399_ope_share_item_tv_label"));
        }

        @Override
        protected void bindData(int index, ShareChannel data) {
            icon.setImageResource(data.iconRes);
            name.setText(data.name);
            // The label is shown only for the game store channel, which is found by its name.
            label.setVisibility(data.name.equals(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_share_game_store"))) ? View.VISIBLE : View.GONE);
        }
    }

    private void setupChannels(@NonNull final Activity activity, final String imagePath, GridView channelsView) {
        ArrayList<ShareChannel> channels = new ArrayList<>();
        channels.add(new ShareChannel(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_share_game_store")), ResourceHelper.drawableId("m4399_ope_share_gamebox_icon")));
        // The game store channel is always added, and always first. The other channels depend on
        // the app being installed, so the list has one to four entries.
        if (AppUtils.isInstalled("com.tencent.mobileqq"))
            channels.add(new ShareChannel(ResourceHelper.getString(ResourceHelper.stringId("")), ResourceHelper.drawableId("m4399_ope_share_qq_icon")));
        if (AppUtils.isInstalled("com.sina.weibo"))
            channels.add(new ShareChannel(ResourceHelper.getString(ResourceHelper.stringId("")), ResourceHelper.drawableId("m4399_ope_share_weibo_icon")));
        if (AppUtils.isInstalled("com.tencent.mm"))
            channels.add(new ShareChannel(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_share_wechat")), ResourceHelper.drawableId("m4399_ope_share_weixin")));

        // One column per channel keeps all channels in a single row.
        channelsView.setNumColumns(channels.size());
        channelsView.setAdapter(new HolderListAdapter(channelsView, channels, ShareChannelHolder.class,
                ResourceHelper.layoutId("m4399_ope_share_channel_item")));

        channelsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareChannel channel = (ShareChannel) parent.getAdapter().getItem(position);
                // Channels are matched by display name, so any change to these string resources
                // must keep the click branches and the holder's label check in step.
                if (channel.name.equals(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_share_game_store")))) {
                    new GameBoxShare().setImagePath(imagePath).share(activity);
                } else if (channel.name.equals(ResourceHelper.getString(ResourceHelper.stringId("")))) {
                    if (ShareSupport.canShareToQq()) {
                        // QQ and WeChat are opened at a fixed activity through an explicit
                        // component. Weibo, below, only gets its package, and the system picks the
                        // activity that receives the intent.
                        shareToApp(activity, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", imagePath);
                    } else {
                        // When the app is installed but ShareSupport reports that sharing is not
                        // possible, only a toast is shown.
                        ToastUtil.show(ResourceHelper.stringId(""));
                    }
                } else if (channel.name.equals(ResourceHelper.getString(ResourceHelper.stringId("")))) {
                    if (ShareSupport.canShareToWeibo()) {
                        activity.startActivity(createShareIntent(activity, imagePath).setPackage("com.sina.weibo"));
                    } else {
                        ToastUtil.show(ResourceHelper.stringId(""));
                    }
                } else if (channel.name.equals(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_share_wechat")))) {
                    if (ShareSupport.canShareToWechat()) {
                        shareToApp(activity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", imagePath);
                    } else {
                        ToastUtil.show(ResourceHelper.stringId(""));
                    }
                }
            }
        });
    }

    private void shareToApp(
            @NonNull Activity activity,
            @NonNull String packageName,
            @NonNull String activityName, String imagePath) {
        Intent intent = createShareIntent(activity, imagePath);
        intent.setComponent(new ComponentName(packageName, activityName));
        activity.startActivity(intent);
    }

    private Uri toContentUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        // Looks the file up by its absolute path in the external images table.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{""}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            // Only the first matching row is used, and its id is appended to the external images
            // media URI.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(""));
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        // With no matching row, a new entry pointing at the path is inserted. insert may return
        // null, and that null is then returned as it is.
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    private void setupPreview(@NonNull final Activity activity, final String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // 8888 is the request code the host activity gets back with the picked image;
                    // this dialog does not read the result itself.
                    activity.startActivityForResult(intent, 8888);
                }
            });
            // The channel mask is shown because there is no file to share yet.
            channelMask.setVisibility(View.VISIBLE);
        } else {
            Uri imageUri;
            // From Android Q on, the preview uses a content URI from MediaStore; older versions
            // load the file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageUri = toContentUri(activity, new File(imagePath));
            } else {
                imageUri = Uri.fromFile(new File(imagePath));
            }
            previewImage.setImageURI(imageUri);
        }
    }
}
