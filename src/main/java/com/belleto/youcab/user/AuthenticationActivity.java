/*
 * Runs the identity verification screen, where the user supplies four photos: front, back, ID card
 * and hand-held ID. Each photo comes from the camera or the gallery. onActivityResult sends every
 * chosen photo to a crop step that writes a fixed file for its slot. handleCropResult previews
 * that file and passes it to the shared PhotoUploader, whose listener callbacks drive each slot's
 * progress ring, status text and success flag. The four flags, plus the user status and reload
 * flag from AppPrefs, decide through updateButton whether submit is enabled. On creation the
 * server's check record is fetched to show images already in the cloud, and submit sends the four
 * stored cloud image URLs with the phone number.
 */
package com.belleto.youcab.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.api.model.AuthSubmitResponse;
import com.belleto.youcab.api.model.CheckRecordInfo;
import com.belleto.youcab.api.model.CheckRecordResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.CheckRecordRequest;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.SubmitCheckRequest;
import com.belleto.youcab.net.upload.PhotoUploader;
import com.belleto.youcab.net.upload.UploadListener;
import com.belleto.youcab.util.CommonUtils;
import com.belleto.youcab.view.CircleProgressView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kevin.crop.UCrop;

import java.io.File;

/**
 * Each slot is identified in three ways that must stay in step. Dialog ids run from 1 to 4.
 * Request codes use the slot as the tens digit: 11/12 for front take/pick through 41/42, and crop
 * codes 61 to 64. Uploader ids run from 0 to 3 and are used by the UI update methods and
 * PhotoUploader.getState.
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener{

    private ImageView actionBack;
    private TextView actionTitle;
    /**
     * Target TextView for CommonUtils.showFloatingTip error and network messages.
     */
    private TextView toast;

    private ImageView positiveCamera;
    private SimpleDraweeView positivePage;
    private TextView positiveText;
    private CircleProgressView positiveCircleProgress;
    /**
     * These flags are set by upload completion or by existing cloud or local images; together the
     * four flags gate the submit button through updateButton.
     */
    private boolean positiveUploadSuccess = false;
    private ImageView backCamera;
    private SimpleDraweeView backPage;
    private TextView backText;
    private CircleProgressView backCircleProgress;
    private boolean backUploadSuccess = false;
    private ImageView idCardCamera;
    private SimpleDraweeView idCardPage;
    private TextView idCardText;
    private CircleProgressView idCardCircleProgress;
    private boolean idCardUploadSuccess = false;
    private ImageView handCamera;
    private SimpleDraweeView handPage;
    private TextView handText;
    private CircleProgressView handCircleProgress;
    private boolean handUploadSuccess = false;

    private TextView authenticationSubmit;
    /**
     * Spinner shown while the submit request is in flight and hidden again when it fails.
     */
    private ProgressBar submitLoading;
    /**
     * Camera and gallery request codes. The tens digit is the slot (1 front, 2 back, 3 ID card, 4
     * hand-held) and the units digit is 1 for camera, 2 for gallery. onActivityResult dispatches
     * on the code alone, so each must differ from the others and from the crop and permission
     * codes.
     */
    private static final int POSITIVE_TAKE_PHOTO = 11;
    private static final int POSITIVE_PICK_PHOTO = 12;
    private static final int BACK_TAKE_PHOTO = 21;
    private static final int BACK_PICK_PHOTO = 22;
    private static final int IDCARD_TAKE_PHOTO = 31;
    private static final int IDCARD_PICK_PHOTO = 32;
    private static final int HAND_TAKE_PHOTO = 41;
    private static final int HAND_PICK_PHOTO = 42;

    /**
     * Slot ids passed from onClick through showBottomSheetDialog to openTakePhoto and
     * openPickPhoto; they start at 1, unlike the 0-based uploader ids.
     */
    private static final int POSITIVE_ID = 1;
    private static final int BACK_ID = 2;
    private static final int ID_CARD_ID = 3;

    private static final int HAND_ID = 4;

    /**
     * The first two codes tell onRequestPermissionsResult whether to resume the camera or the
     * gallery flow. REQUEST_PERMISSION_SETTING is used when opening the app settings screen and
     * has no case in onActivityResult.
     */
    private static final int TAKE_PHOTO_PERMISSION_REQUEST_CODE = 111;
    private static final int PICK_PHOTO_PERMISSION_REQUEST_CODE = 122;
    private static final int REQUEST_PERMISSION_SETTING = 133;

    /**
     * openTakePhoto and openPickPhoto store the chosen request code here. openCamera and
     * readPicture may run later from onRequestPermissionsResult, and this field still tells them
     * which slot they serve.
     */
    private int take_photo;
    private int pick_photo;

    //正面
    private static final String POSITIVE_TAKE_PHOTO_NAME = "positive_take_photo.PNG";
    //背面
    private static final String BACK_TAKE_PHOTO_NAME = "back_take_photo.PNG";
    //身份证正面
    private static final String IDCARD_TAKE_PHOTO_NAME = "idcard_take_photo.PNG";

    /**
     * These camera output names are relative to ROOT_PATH. openCamera and onActivityResult both
     * join them to ROOT_PATH, so both sides must use the same constant for a slot.
     */
    private static final String HAND_TAKE_PHOTO_NAME = "hand_take_photo.PNG";

    /**
     * Crop request codes. onActivityResult sends all four to handleCropResult, which maps code 61
     * to uploader id 0 through code 64 to id 3.
     */
    private static final int CROP_POSITIVE_PHOTO = 61;
    private static final int CROP_BACK_PHOTO = 62;
    private static final int CROP_IDCARD_PHOTO = 63;

    private static final int CROP_HAND_PHOTO = 64;

    /**
     * Directory for camera output and crop results, on external storage in a folder whose name
     * starts with a dot; openCamera creates it if absent. Each slot reuses the same file names, so
     * a new shot or crop overwrites the earlier one for that slot.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/.takeImage/";
    //裁剪正面
    private static final String CROP_POSITIVE_TAKE_PHOTO_NAME = ROOT_PATH + "crop_positive_take_photo.PNG";
    //裁剪背面
    private static final String CROP_BACK_TAKE_PHOTO_NAME = ROOT_PATH + "crop_back_take_photo.PNG";
    //裁剪身份证正面
    private static final String CROP_IDCARD_TAKE_PHOTO_NAME = ROOT_PATH + "crop_idcard_take_photo.PNG";
    //裁剪手持身份证
    private static final String CROP_HAND_TAKE_PHOTO_NAME = ROOT_PATH + "crop_hand_take_photo.PNG";

    //Camera and storage permissions
    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    private static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    /**
     * Crop output URI chosen by startCropActivity from the crop code, then read straight away to
     * build the UCrop request.
     */
    private Uri mDestinationUri;

    /**
     * Set by openTakePhoto before openCamera reads it to build the camera's EXTRA_OUTPUT file.
     */
    private String picture_name = "";

    /**
     * 更新图片上传的进度（上传序号 0:正面 1:反面 2:身份证 3:手持身份证）
     */
    private void progressUpdateUI(final int id, final long progress, final long max) {
        // Posted to the UI handler so the view changes run on that handler's thread, whichever
        // thread the uploader reports from. id is the 0-based uploader id; other values change
        // nothing.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Converts bytes to a percentage: progress 512000 of max 1024000 gives 0.5 * 100 =
                // 50. Dividing by a double avoids integer division, which would stay at 0 until
                // the upload finished.
                int realProgress = (int) (progress/(double)max*100);
                // The status text shows "sent/total", formatted by two CommonUtils helpers.
                String realProgressNumber = CommonUtils.formatSizeValue(progress);
                String maxNumber = CommonUtils.formatFileSize(max);
                switch (id){
                    case 0:
                        positiveCircleProgress.setProgress(realProgress);
                        positiveText.setText(realProgressNumber + "/" + maxNumber);
                        break;
                    case 1:
                        backCircleProgress.setProgress(realProgress);
                        backText.setText(realProgressNumber + "/" + maxNumber);
                        break;
                    case 2:
                        idCardCircleProgress.setProgress(realProgress);
                        idCardText.setText(realProgressNumber + "/" + maxNumber);
                        break;
                    case 3:
                        handCircleProgress.setProgress(realProgress);
                        handText.setText(realProgressNumber + "/" + maxNumber);
                        break;
                }
            }
        });
    }

    /**
     * 图片上传完成更新图片上传的显示状态
     */
    private void completeUpdateUI(final boolean upload, final int id) {
        // Runs on the UI handler in three steps. First it hides the slot's progress ring and
        // re-enables its camera button whatever the result. Then it records success or failure in
        // the slot's flag and text. Last, it recomputes the submit button from all four flags.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 0:
                        positiveCircleProgress.setVisibility(View.GONE);
                        positiveCamera.setEnabled(true);
                        break;
                    case 1:
                        backCircleProgress.setVisibility(View.GONE);
                        backCamera.setEnabled(true);
                        break;
                    case 2:
                        idCardCircleProgress.setVisibility(View.GONE);
                        idCardCamera.setEnabled(true);
                        break;
                    case 3:
                        handCircleProgress.setVisibility(View.GONE);
                        handCamera.setEnabled(true);
                        break;
                }
                if (upload) {
                    switch (id) {
                        case 0:
                            positiveText.setText(R.string.upload_success);
                            positiveUploadSuccess = true;
                            break;
                        case 1:
                            backText.setText(R.string.upload_success);
                            backUploadSuccess = true;
                            break;
                        case 2:
                            idCardText.setText(R.string.upload_success);
                            idCardUploadSuccess = true;
                            break;
                        case 3:
                            handText.setText(R.string.upload_success);
                            handUploadSuccess = true;
                            break;
                    }
                } else {
                    switch (id) {
                        case 0:
                            // A failed upload clears the flag even if an earlier upload for this
                            // slot succeeded, so submit stays disabled until the slot uploads
                            // successfully again.
                            positiveText.setText(R.string.upload_failed);
                            positiveUploadSuccess = false;
                            break;
                        case 1:
                            backText.setText(R.string.upload_failed);
                            backUploadSuccess = false;
                            break;
                        case 2:
                            idCardText.setText(R.string.upload_failed);
                            idCardUploadSuccess = false;
                            break;
                        case 3:
                            handText.setText(R.string.upload_failed);
                            handUploadSuccess = false;
                            break;
                    }
                }
                updateButton(positiveUploadSuccess, backUploadSuccess, idCardUploadSuccess, handUploadSuccess);
            }
        });
    }

    /**相册选择的图片 **/
    private Bitmap getPickPhoto(Intent photo_data) {
        // Returns null in four cases: no intent, an intent with neither data nor extras, one with
        // only extras, or a URI that getPath cannot turn into a path. Otherwise it decodes a
        // downsampled bitmap through lessenUriImage.
        Bitmap bitmap = null;
        /** 判断data是否为空 **/
        if (photo_data == null
                || (photo_data.getData() == null && photo_data.getExtras() == null)) {
            return bitmap;
        }
        Uri uri = photo_data.getData();
        if (uri != null) {
            String path = getPath(uri);
            /** 压缩图片 **/
            if (!TextUtils.isEmpty(path)) {
                bitmap = lessenUriImage(path);
            }
        }
        return bitmap;
    }

    /** 裁剪后结果 **/
    private void handleCropResult(int requestCode) {
        // Reached only for RESULT_OK crop results. It reads the slot's fixed crop file, shows a
        // downsampled preview and uploads the cropped file itself, not the preview. The upload
        // uses the 0-based uploader id, so crop code 61 gives id 0 and 64 gives id 3. If the crop
        // file does not exist, nothing is shown or uploaded.
        switch (requestCode) {
            case CROP_POSITIVE_PHOTO:
                File positiveFile = new File(CROP_POSITIVE_TAKE_PHOTO_NAME);
                if(positiveFile.exists()) {
                    Bitmap positiveBitmap = lessenUriImage(CROP_POSITIVE_TAKE_PHOTO_NAME);
                    positivePage.setImageBitmap(positiveBitmap);
                    uploadTakeFile(CROP_POSITIVE_TAKE_PHOTO_NAME, 0);
                }
                break;
            case CROP_BACK_PHOTO:
                File backFile = new File(CROP_BACK_TAKE_PHOTO_NAME);
                if(backFile.exists()){
                    Bitmap backBitmap = lessenUriImage(CROP_BACK_TAKE_PHOTO_NAME);
                    backPage.setImageBitmap(backBitmap);
                    uploadTakeFile(CROP_BACK_TAKE_PHOTO_NAME, 1);
                }
                break;
            case CROP_IDCARD_PHOTO:
                File idCardFile = new File(CROP_IDCARD_TAKE_PHOTO_NAME);
                if(idCardFile.exists()){
                    Bitmap idCardBitmap = lessenUriImage(CROP_IDCARD_TAKE_PHOTO_NAME);
                    idCardPage.setImageBitmap(idCardBitmap);
                    uploadTakeFile(CROP_IDCARD_TAKE_PHOTO_NAME, 2);
                }
                break;
            case CROP_HAND_PHOTO:
                File handCardFile = new File(CROP_HAND_TAKE_PHOTO_NAME);
                if(handCardFile.exists()){
                    Bitmap handBitmap = lessenUriImage(CROP_HAND_TAKE_PHOTO_NAME);
                    handPage.setImageBitmap(handBitmap);
                    uploadTakeFile(CROP_HAND_TAKE_PHOTO_NAME, 3);
                }
                break;
            default:
                break;
        }
    }

    /**打开相机 **/
    private void openCamera() {
        // Camera output is written to external storage, so unless it is mounted the flow stops
        // with a toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File fileDir = new File(ROOT_PATH);
            // mkdirs creates ROOT_PATH and any absent parents, so the camera app has a directory
            // to write its output file into.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (picture_name != null) {
                // Asks the camera to save the full image to this file. onActivityResult later
                // rebuilds the same path from ROOT_PATH and the slot's name instead of reading the
                // result intent.
                Uri photo_uri = Uri.fromFile(new File(ROOT_PATH, picture_name));
                Logger.logError("devlog", "imageUri ==>" + photo_uri);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
            }
            // take_photo must already be set by openTakePhoto, because the result comes back to
            // onActivityResult under this code.
            startActivityForResult(openCameraIntent, take_photo);
        } else {
            Toast.makeText(AuthenticationActivity.this, getString(R.string.sd_card_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**打开相册 **/
    private void openPickPhoto(int id) {
        // Selects the slot's gallery request code before any permission check, so readPicture can
        // use it even when reached later from onRequestPermissionsResult. An id outside 1 to 4
        // leaves the previous code in place.
        switch (id) {
            case POSITIVE_ID:
                pick_photo = POSITIVE_PICK_PHOTO;
                break;
            case BACK_ID:
                pick_photo = BACK_PICK_PHOTO;
                break;
            case ID_CARD_ID:
                pick_photo = IDCARD_PICK_PHOTO;
                break;
            case HAND_ID:
                pick_photo = HAND_PICK_PHOTO;
                break;
        }
        // Runtime permissions exist from API 23, and below that the gallery opens at once. From
        // API 23 on, read and write storage must both be granted; otherwise the missing
        // permissions are requested with the gallery code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permission_open_read = CommonUtils.hasPermission(AuthenticationActivity.this, READ_EXTERNAL_STORAGE);
            boolean permission_open_write = CommonUtils.hasPermission(AuthenticationActivity.this, WRITE_EXTERNAL_STORAGE);

            if(permission_open_read){
                if(permission_open_write){
                    readPicture();
                }else{
                    requestAllPermission(PICK_PHOTO_PERMISSION_REQUEST_CODE);
                }
            }else{
                requestAllPermission(PICK_PHOTO_PERMISSION_REQUEST_CODE);
            }
        } else {
            readPicture();
        }
    }

    /**打开相机 **/
    private void openTakePhoto(int id) {
        // Stores the slot's camera request code and output file name before the permission check,
        // so openCamera finds them even when it runs from onRequestPermissionsResult.
        switch (id) {
            case POSITIVE_ID:
                take_photo = POSITIVE_TAKE_PHOTO;
                picture_name = POSITIVE_TAKE_PHOTO_NAME;
                break;
            case BACK_ID:
                take_photo = BACK_TAKE_PHOTO;
                picture_name = BACK_TAKE_PHOTO_NAME;
                break;
            case ID_CARD_ID:
                take_photo = IDCARD_TAKE_PHOTO;
                picture_name = IDCARD_TAKE_PHOTO_NAME;
                break;
            case HAND_ID:
                take_photo = HAND_TAKE_PHOTO;
                picture_name = HAND_TAKE_PHOTO_NAME;
                break;
        }
        // Camera, read storage and write storage must all be granted before the camera opens. If
        // any is absent, a request goes out with the camera code, and the camera then opens from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permission = CommonUtils.hasPermission(AuthenticationActivity.this, CAMERA_PERMISSION);
            boolean permission_read = CommonUtils.hasPermission(AuthenticationActivity.this, READ_EXTERNAL_STORAGE);
            boolean permission_write = CommonUtils.hasPermission(AuthenticationActivity.this, WRITE_EXTERNAL_STORAGE);
            if(permission){
                if(permission_read){
                    if(permission_write){
                        openCamera();
                    }else{
                        requestAllPermission(TAKE_PHOTO_PERMISSION_REQUEST_CODE);
                    }
                }else{
                    requestAllPermission(TAKE_PHOTO_PERMISSION_REQUEST_CODE);
                }
            }else{
                requestAllPermission(TAKE_PHOTO_PERMISSION_REQUEST_CODE);
            }
        } else {
            openCamera();
        }
    }

    /**读取相册 **/
    private void readPicture() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, pick_photo);
        } catch (ActivityNotFoundException notFoundException) {
            /** 表示无法打开相册 **/
        }
    }

    /**
     * Requests the permissions that are still missing.
     */
    private void requestAllPermission(int requestCode) {
        // CommonUtils.getMissingPermissions decides what to request. A null result requests
        // nothing, so onRequestPermissionsResult is not called and the pending camera or gallery
        // action does not run. The SDK check guards requestPermissions, which Activity has only
        // from API 23.
        String[] permissions = CommonUtils.getMissingPermissions(this);
        if(null != permissions){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermissions(permissions,requestCode);
            }
        }
    }

    /**
     * Shows the take, pick and cancel sheet for slot id 1 to 4. The take and pick buttons start
     * their action and then dismiss the sheet; that action may first stop at a permission request.
     */
    private void showBottomSheetDialog(final int id) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_sheet, null);
        Button takePhoto = (Button) view.findViewById(R.id.btn_take_photo);
        Button pickPhoto = (Button) view.findViewById(R.id.btn_pick_photo);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTakePhoto(id);
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        pickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPickPhoto(id);
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Makes the sheet's container transparent so only the inflated layout's own background
        // shows.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * 图片选择之前更新UI状态
     */
    private void startUpdateUI(final int id) {
        // Called from the uploader's onStart. It shows the slot's progress ring and disables its
        // camera button, so the slot cannot be picked again until completeUpdateUI re-enables it.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 0:
                        positiveCircleProgress.setVisibility(View.VISIBLE);
                        positiveCamera.setEnabled(false);
                        break;
                    case 1:
                        backCircleProgress.setVisibility(View.VISIBLE);
                        backCamera.setEnabled(false);
                        break;
                    case 2:
                        idCardCircleProgress.setVisibility(View.VISIBLE);
                        idCardCamera.setEnabled(false);
                        break;
                    case 3:
                        handCircleProgress.setVisibility(View.VISIBLE);
                        handCamera.setEnabled(false);
                        break;
                }
            }
        });
    }

    /**
     * 控制提交按钮的状态
     */

    private void updateButton(final boolean positive, final boolean back, final boolean idCard,final boolean hand) {
        // Runs on the UI thread and resets the background each time, since onClick switches it to
        // another drawable while submitting. For any user status other than 4, the four flags
        // alone enable the button. For status 4 the reload flag from AppPrefs must also be true.
        // uploading() sets that flag for status 4, so such a user needs an upload before submit is
        // enabled, unless the stored flag is already true.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authenticationSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_bg));
                if (AppPrefs.getInstance().getUserStatus() != 4) {
                    if (positive && back && idCard && hand) {
                        authenticationSubmit.setEnabled(true);
                    } else {
                        authenticationSubmit.setEnabled(false);
                    }
                } else {
                    boolean reload = AppPrefs.getInstance().isReload();
                    if (positive && back && idCard && hand && reload) {
                        authenticationSubmit.setEnabled(true);
                    } else {
                        authenticationSubmit.setEnabled(false);
                    }
                }
            }
        });
    }

    /**更新云上存在的图片 **/
    private void updateImageForCloud(CheckRecordInfo cloudInfo, String cloudStatus) {
        // Copies the arguments into finals so the UI-thread Runnable can read them.
        final CheckRecordInfo info= cloudInfo;
        final String status = cloudStatus;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String frontImage = null;
                String contraryImage = null;
                String idImage = null;
                String handIdImage = null;
                // info is null when the record status is not "0" (see onCreate), which leaves all
                // four URLs null.
                if(null != info){
                    frontImage = info.getFrontImage();
                    contraryImage = info.getContraryImage();
                    idImage = info.getIdImage();
                    handIdImage = info.getHandIdImage();
                }
                // Only status "0" replaces the four stored cloud URLs with the record's values.
                // Any other status keeps what AppPrefs already holds, and those stored URLs are
                // what submit sends.
                if("0".equals(status)){
                    AppPrefs.getInstance().setFirstCloudImg(frontImage);
                    AppPrefs.getInstance().setSecondCloudImg(contraryImage);
                    AppPrefs.getInstance().setThirdCloudImg(idImage);
                    AppPrefs.getInstance().setFourthCloudImg(handIdImage);
                }
                /** 显示云上或本地的图片**/
                String firstPath = PhotoUploader.getInstance().getState(0).getLocalPath();//正面-本地
                String firstCloudImg = AppPrefs.getInstance().getFirstCloudImg();//正面云上图片地址
                // For each slot a stored cloud URL wins: it is loaded into the view and marks the
                // slot uploaded. Otherwise the uploader's remembered local path for that 0-based
                // id is shown, but only if the file still exists. Flags are only set to true here,
                // so a slot with neither source keeps its current flag.
                if(!TextUtils.isEmpty(firstCloudImg)){
                    CommonUtils.loadUriIntoView(Uri.parse(firstCloudImg),positivePage);
                    positiveUploadSuccess = true;
                }else if(!TextUtils.isEmpty(firstPath)){
                    if(new File(firstPath).exists()){
                        Bitmap positiveBitmap = lessenUriImage(firstPath);
                        positivePage.setImageBitmap(positiveBitmap);
                        positiveUploadSuccess = true;
                    }
                }
                String secondPath = PhotoUploader.getInstance().getState(1).getLocalPath();//反面-本地
                String secondCloudImg = AppPrefs.getInstance().getSecondCloudImg();//反面云上图片地址
                if(!TextUtils.isEmpty(secondCloudImg)){
                    CommonUtils.loadUriIntoView(Uri.parse(secondCloudImg),backPage);
                    backUploadSuccess = true;
                }else if(!TextUtils.isEmpty(secondPath)){
                    if(new File(secondPath).exists()){
                        Bitmap backBitmap = lessenUriImage(secondPath);
                        backPage.setImageBitmap(backBitmap);
                        backUploadSuccess = true;
                    }
                }
                String thirdPath = PhotoUploader.getInstance().getState(2).getLocalPath();//身份证-本地
                String thirdCloudImg = AppPrefs.getInstance().getThirdCloudImg();//身份证-云上图片地址
                if(!TextUtils.isEmpty(thirdCloudImg)){
                    CommonUtils.loadUriIntoView(Uri.parse(thirdCloudImg), idCardPage);
                    idCardUploadSuccess = true;
                }else if(!TextUtils.isEmpty(thirdPath)){
                    if(new File(thirdPath).exists()){
                        Bitmap idCardBitmap = lessenUriImage(thirdPath);
                        idCardPage.setImageBitmap(idCardBitmap);
                        idCardUploadSuccess = true;
                    }
                }
                String fourthPath = PhotoUploader.getInstance().getState(3).getLocalPath();//手持身份证-本地
                String fourthCloudImg = AppPrefs.getInstance().getFourthCloudImg();//手持身份证-云上图片地址
                if(!TextUtils.isEmpty(fourthCloudImg)){
                    CommonUtils.loadUriIntoView(Uri.parse(fourthCloudImg), handPage);
                    handUploadSuccess = true;
                }else if(!TextUtils.isEmpty(fourthPath)){
                    if(new File(fourthPath).exists()){
                        Bitmap handCardBitmap = lessenUriImage(fourthPath);
                        handPage.setImageBitmap(handCardBitmap);
                        handUploadSuccess = true;
                    }
                }
                // Recomputed after all four slots are resolved, so the button reflects cloud and
                // local images together.
                updateButton(positiveUploadSuccess, backUploadSuccess, idCardUploadSuccess,handUploadSuccess);
            }
        });
    }

    /**
     * Resolves a gallery result URI to a file path and uploads it; a null intent or a path getPath
     * cannot resolve uploads nothing.
     */
    private void uploadPickFile(Intent data, int id) {
        if (data != null) {
            Uri uri = data.getData();
            String path = getPath(uri);
            if (!TextUtils.isEmpty(path)) {
                uploading(path, id);
            }
        }
    }

    /**
     * Uploads a known file path directly; handleCropResult passes the slot's fixed crop file here.
     */
    private void uploadTakeFile(String path, int id) {
        if (!TextUtils.isEmpty(path)) {
            uploading(path, id);
        }
    }

    /**
     * id is the 0-based uploader id. Before each upload the reload flag is set from the user
     * status, true only for status 4, and updateButton reads it. The listener is installed again
     * before startUpload so progress and completion reach this activity's views. Its callbacks use
     * the id the uploader reports, not the one passed in.
     */
    private void uploading(String path, final int id) {
        if (AppPrefs.getInstance().getUserStatus() == 4) {
            AppPrefs.getInstance().setReload(true);
        } else {
            AppPrefs.getInstance().setReload(false);
        }
        PhotoUploader.getInstance().setListener(new UploadListener() {
            @Override
            public void onStart(int id) {
                startUpdateUI(id);
            }

            @Override
            public void onProgress(int id, long progress, long max) {
                progressUpdateUI(id, progress, max);
            }

            @Override
            public void onFinish(boolean result, int id, String url) {
                completeUpdateUI(result, id);
            }
        });
        PhotoUploader.getInstance().startUpload(path, id);
    }

    /**
     * Turns a URI into a file system path. A URI with no scheme or the file scheme returns its
     * path as is. The content scheme queries the MediaStore DATA column and takes the first row.
     * Any other scheme, a null URI, a null or empty cursor, or an absent column gives null. The
     * cursor is closed once it has been read.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    /** 不能使用原图，需要压缩 **/
    public Bitmap lessenUriImage(String path) {
        Logger.logError("devlog", "path ==>" + path);
        Bitmap bitmap = null;
        // Decodes in two passes. With inJustDecodeBounds set, the first pass fills only the size
        // fields of options and returns no pixels. The second pass decodes with a sample size
        // derived from the width.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(path, options);
        // Must be reset before the second decode, or that call would again return only the bounds.
        options.inJustDecodeBounds = false;
        float sourceWidth = options.outWidth;
        // Targets a preview about 320 pixels wide: a 1440-wide image gives 1440 / 320 = 4.5,
        // truncated to 4. Anything narrower than 320 gives 0, which is raised to 1, meaning no
        // downsampling. The decoder may round the sample size down to a power of two.
        int sampleSize = (int) (sourceWidth / 320f);
        sampleSize = sampleSize > 0 ? sampleSize : 1;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("AuthenticationActivity onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled camera, gallery or crop leaves the
        // slot unchanged. Camera and gallery results go to the crop screen with the slot's crop
        // code, and the crop result then leads to preview and upload.
        if (resultCode == Activity.RESULT_OK) {
            /** 1.获取拍照后的图片 **/
            /** 2.获取相册后的图片 **/
            switch (requestCode) {
                case POSITIVE_TAKE_PHOTO:
                    // Camera results ignore data and rebuild the path openCamera gave as
                    // EXTRA_OUTPUT.
                    Uri uri = Uri.fromFile(new File(ROOT_PATH + POSITIVE_TAKE_PHOTO_NAME));
                    startCropActivity(uri,CROP_POSITIVE_PHOTO);
                    break;
                case BACK_TAKE_PHOTO:
                    Uri backUri = Uri.fromFile(new File(ROOT_PATH + BACK_TAKE_PHOTO_NAME));
                    startCropActivity(backUri,CROP_BACK_PHOTO);
                    break;
                case IDCARD_TAKE_PHOTO:
                    Uri idCardUri = Uri.fromFile(new File(ROOT_PATH + IDCARD_TAKE_PHOTO_NAME));
                    startCropActivity(idCardUri, CROP_IDCARD_PHOTO);
                    break;
                case HAND_TAKE_PHOTO:
                    Uri handUri = Uri.fromFile(new File(ROOT_PATH + HAND_TAKE_PHOTO_NAME));
                    startCropActivity(handUri,CROP_HAND_PHOTO);
                    break;
                case POSITIVE_PICK_PHOTO:
                    // Gallery results crop straight from the returned URI; an intent without data
                    // is ignored.
                    if(data!= null && data.getData()!=null){
                        startCropActivity(data.getData(),CROP_POSITIVE_PHOTO);
                    }
                    break;
                case BACK_PICK_PHOTO:
                    if(data!=null && data.getData()!=null){
                        startCropActivity(data.getData(),CROP_BACK_PHOTO);
                    }
                    break;
                case IDCARD_PICK_PHOTO:
                    if(data!=null&&data.getData()!=null){
                        startCropActivity(data.getData(),CROP_IDCARD_PHOTO);
                    }
                    break;
                case HAND_PICK_PHOTO:
                    if(data!=null&&data.getData()!=null){
                        startCropActivity(data.getData(),CROP_HAND_PHOTO);
                    }
                    break;
                case CROP_POSITIVE_PHOTO:
                case CROP_BACK_PHOTO:
                case CROP_IDCARD_PHOTO:
                case CROP_HAND_PHOTO:
                    handleCropResult(requestCode);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positive_camera:
                showBottomSheetDialog(POSITIVE_ID);
                break;
            case R.id.back_camera:
                showBottomSheetDialog(BACK_ID);
                break;
            case R.id.idCard_positive_camera:
                showBottomSheetDialog(ID_CARD_ID);
                break;
            case R.id.hand_camera:
                showBottomSheetDialog(HAND_ID);
                break;
            // Disables the button and shows the spinner before sending, so the request cannot be
            // sent twice. The response callback either leaves the screen or restores the button
            // through updateButton.
            case R.id.authentication_submit:
                if(CommonUtils.isNetworkAvailable()){
                    submitLoading.setVisibility(View.VISIBLE);
                    authenticationSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_normal));
                    authenticationSubmit.setEnabled(false);
                    String firstCloudImg = AppPrefs.getInstance().getFirstCloudImg();
                    String secondCloudImg = AppPrefs.getInstance().getSecondCloudImg();
                    String thirdCloudImg = AppPrefs.getInstance().getThirdCloudImg();
                    String fourthCloudImg = AppPrefs.getInstance().getFourthCloudImg();
                    String phoneNum = AppPrefs.getInstance().getPhoneNumber();
                    // The cloud URLs come from AppPrefs, where updateImageForCloud writes them.
                    // The arguments go in the order back, hand-held, phone number, front, ID card,
                    // so reordering them changes which value lands in each constructor parameter.
                    SubmitCheckRequest submitCheckRequest = new SubmitCheckRequest(secondCloudImg, fourthCloudImg, phoneNum,
                            firstCloudImg, thirdCloudImg,new ResponseCallback<AuthSubmitResponse>() {
                        @Override
                        public void onResponse(ApiRequest apiRequest, AuthSubmitResponse response, ApiError error) {
                            // Transport success is checked first, then the response's own result
                            // code; 0 broadcasts submit_authentication_success, opens
                            // BeenSubmittedActivity and closes this screen. Any other code or a
                            // request error shows a tip, hides the spinner and re-enables submit
                            // from the current flags.
                            if(error.getResultCode() == ResultCode.SUCCESS){
                                int status = response.getResultCode();
                                if(0 == status){
                                    sendBroadcast(new Intent("submit_authentication_success"));
                                    startActivity(new Intent(AuthenticationActivity.this,BeenSubmittedActivity.class));
                                    finish();
                                }else{
                                    CommonUtils.showFloatingTip(toast,getString(R.string.submit_failed));
                                    submitLoading.setVisibility(View.GONE);
                                    updateButton(positiveUploadSuccess,backUploadSuccess,idCardUploadSuccess,handUploadSuccess);
                                }
                            }else{
                                CommonUtils.showFloatingTip(toast,getString(R.string.common_net_error_remind));
                                submitLoading.setVisibility(View.GONE);
                                updateButton(positiveUploadSuccess,backUploadSuccess,idCardUploadSuccess,handUploadSuccess);
                            }
                        }
                    });
                    RequestDispatcher.submit(submitCheckRequest);

                }else{
                    CommonUtils.showFloatingTip(toast,getString(R.string.please_check_network_settings));
                }
                break;
            case R.id.action_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        actionBack = (ImageView) findViewById(R.id.action_back);
        actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.authentication_title);
        toast = (TextView) findViewById(R.id.toast);
        //正面
        positiveCamera = (ImageView) findViewById(R.id.positive_camera);
        positivePage = (SimpleDraweeView) findViewById(R.id.positive_page);
        positiveText = (TextView) findViewById(R.id.positive_text);
        positiveCircleProgress = (CircleProgressView) findViewById(R.id.positive_circle_progress);
        //反面
        backCamera = (ImageView) findViewById(R.id.back_camera);
        backPage = (SimpleDraweeView) findViewById(R.id.back_page);
        backText = (TextView) findViewById(R.id.back_text);
        backCircleProgress = (CircleProgressView) findViewById(R.id.back_circle_progress);
        //身份证正面
        idCardCamera = (ImageView) findViewById(R.id.idCard_positive_camera);
        idCardPage = (SimpleDraweeView) findViewById(R.id.idCard_positive_page);
        idCardText = (TextView) findViewById(R.id.idCard_positive_text);
        idCardCircleProgress = (CircleProgressView) findViewById(R.id.idCard_positive_circle_progress);
        //手持身份证
        handCamera = (ImageView) findViewById(R.id.hand_camera);
        handPage = (SimpleDraweeView) findViewById(R.id.hand_page);
        handText = (TextView) findViewById(R.id.hand_text);
        handCircleProgress = (CircleProgressView) findViewById(R.id.hand_circle_progress);
        //提交
        authenticationSubmit = (TextView) findViewById(R.id.authentication_submit);
        submitLoading = (ProgressBar) findViewById(R.id.submit_loading);
        positiveCamera.setOnClickListener(this);
        backCamera.setOnClickListener(this);
        idCardCamera.setOnClickListener(this);
        handCamera.setOnClickListener(this);
        authenticationSubmit.setOnClickListener(this);
        actionBack.setOnClickListener(this);
        // Once the views are bound, asks the server for the existing check record. On success
        // updateImageForCloud fills the slots, getting the record info only when the status is
        // "0"; on error a network tip is shown. The views must be bound first because the callback
        // writes into them.
        CheckRecordRequest checkRecordRequest = new CheckRecordRequest(new ResponseCallback<CheckRecordResult>() {
            @Override
            public void onResponse(ApiRequest apiRequest, CheckRecordResult checkRecordResult, ApiError error) {
                if(error.getResultCode() == ResultCode.SUCCESS){
                    String status = checkRecordResult.getStatus();
                    CheckRecordInfo cloudInfo = null;
                    if("0".equals(status)){
                        cloudInfo = checkRecordResult.getRecordInfo();
                    }
                    updateImageForCloud(cloudInfo,status);
                }else{
                    CommonUtils.showFloatingTip(toast,getString(R.string.common_net_error_remind));
                }
            }
        });
        RequestDispatcher.submit(checkRecordRequest);
    }

    /**
     * 网络未连接
     */
    @Override
    protected void onNetDisConnected() {
        // Overrides BaseActivity's disconnect hook and, after its handling, shows a floating
        // network tip.
        super.onNetDisConnected();
        CommonUtils.showFloatingTip(toast,getString(R.string.please_check_network_settings));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            shouldShowRequestPermissionRationale(CAMERA_PERMISSION);

            shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE);
            shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE);

            // Rechecks the current permission state rather than reading grantResults. For the
            // camera code, the camera opens when camera and write storage are granted. For the
            // gallery code, the gallery opens when read and write storage are granted. Otherwise a
            // dialog offers the settings screen, and other codes do nothing.
            boolean permission_camera = CommonUtils.hasPermission(AuthenticationActivity.this,CAMERA_PERMISSION);
            boolean permission_write = CommonUtils.hasPermission(AuthenticationActivity.this,WRITE_EXTERNAL_STORAGE);
            boolean permission_read = CommonUtils.hasPermission(AuthenticationActivity.this,READ_EXTERNAL_STORAGE);
            if(requestCode == TAKE_PHOTO_PERMISSION_REQUEST_CODE){
                if(permission_camera){
                    if(permission_write){
                        openCamera();
                    }else{
                        showNeedCameraRemind(getString(R.string.open_camera_and_storage_permission_title),
                                getString(R.string.open_camera_and_storage_permission_message));
                    }
                }else{
                    showNeedCameraRemind(getString(R.string.open_camera_and_storage_permission_title),
                            getString(R.string.open_camera_and_storage_permission_message));
                }
            }else if(requestCode == PICK_PHOTO_PERMISSION_REQUEST_CODE){
                if(permission_read){
                    if(permission_write){
                        readPicture();
                    }else{
                        showNeedCameraRemind(getString(R.string.open_storage_permission_title),
                                getString(R.string.open_storage_permission_message));
                    }
                }else{
                    showNeedCameraRemind(getString(R.string.open_storage_permission_title),
                            getString(R.string.open_storage_permission_message));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Installs the same upload listener as uploading() each time the activity becomes visible.
        // onStop clears it, so uploader callbacks drive these views only between onStart and
        // onStop.
        PhotoUploader.getInstance().setListener(new UploadListener() {
            @Override
            public void onStart(int id) {
                startUpdateUI(id);
            }

            @Override
            public void onProgress(int id, long progress, long max) {
                progressUpdateUI(id, progress, max);
            }

            @Override
            public void onFinish(boolean result, int id, String url) {
                completeUpdateUI(result, id);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        PhotoUploader.getInstance().clearListener();
    }

    /**
     * Shown while a needed permission is still absent. Confirming opens this app's details page in
     * system settings under REQUEST_PERMISSION_SETTING, and cancel only closes the dialog.
     * Returning from settings does not resume the camera or gallery action.
     */
    public void showNeedCameraRemind(String title,String msg){
        AlertDialog alertDialog = new AlertDialog.Builder(AuthenticationActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        })
                .create();
        alertDialog.show();
    }

    /** 开始裁剪 **/

    public void startCropActivity(Uri uri, int activityCode) {
        // Picks the slot's fixed crop output file from the crop code; codes other than 61 to 64
        // keep the previous mDestinationUri.
        switch (activityCode) {
            case CROP_POSITIVE_PHOTO:
                mDestinationUri = Uri.fromFile(new File(CROP_POSITIVE_TAKE_PHOTO_NAME));
                break;
            case CROP_BACK_PHOTO:
                mDestinationUri = Uri.fromFile(new File(CROP_BACK_TAKE_PHOTO_NAME));
                break;
            case CROP_IDCARD_PHOTO:
                mDestinationUri = Uri.fromFile(new File(CROP_IDCARD_TAKE_PHOTO_NAME));
                break;
            case CROP_HAND_PHOTO:
                mDestinationUri = Uri.fromFile(new File(CROP_HAND_TAKE_PHOTO_NAME));
                break;
        }
        // Crops to a 305:211 aspect ratio with output at most 1440 by 2560 pixels, shown in
        // CropActivity. The result returns to onActivityResult under activityCode, which routes it
        // to handleCropResult.
        UCrop.of(uri, mDestinationUri).withAspectRatio(305f, 211f).withMaxResultSize(1440, 2560)
                .withTargetActivity(CropActivity.class).start(this, activityCode);
    }
}
