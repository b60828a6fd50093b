/*
 * Full-screen viewer for one image, picked by which intent extra is present: a chat image, a
 * contact's icon or the signed-in user's own icon. initView resolves the path, registers listeners
 * through bindListener and starts the FinalBitmap load; the load listener then copies chat images
 * into a local file. Long-pressing chat images offers send or save, and long-pressing contact
 * icons offers save. In modify mode, a contact icon can be replaced: camera or gallery, then crop,
 * then upload. The image URL the server returns is handed back to the caller on the back key.
 */
package com.cloud.addressbook.modle.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cloud.addressbook.AddressBookApplication;
import com.cloud.addressbook.R;
import com.cloud.addressbook.async.parser.CommonParser;
import com.cloud.addressbook.base.ui.BaseActivity;
import com.cloud.addressbook.constant.Constants;
import com.cloud.addressbook.dialog.BottomDialog;
import com.cloud.addressbook.modle.bean.ContactBean;
import com.cloud.addressbook.modle.bean.JsonResultBean;
import com.cloud.addressbook.modle.message.TransmitImageActivity;
import com.cloud.addressbook.util.FileCopyUtil;
import com.cloud.addressbook.util.ImageUtil;
import com.cloud.addressbook.util.PictureCutUtil;
import com.cloud.addressbook.util.ResultUtil;
import com.cloud.addressbook.util.SharedPrefrenceUtil;
import com.cloud.addressbook.util.ToastUtil;
import com.common.im.bean.IMMessageBean;
import com.zenranex.transtools.EncDecUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONObject;

/**
 * 功能：用户头像界面
 */

public class UserIconActivity extends BaseActivity {

    protected static final String TAG = UserIconActivity.class.getSimpleName();

    private BottomDialog mBottomDialog;
    private ImageView mIconImage;
    private FinalBitmap mImageUtil;
    private String mIconPath;
    /**
     * True only for the chat-image case; it selects the send/save menu in performClick and keeps
     * the modify button hidden.
     */
    private boolean isFromEASEMOB;
    /**
     * For chat images this holds the raw value of the getIntentValueTag extra, which sendPictureTo
     * also passes to saveBitmap as the file type; otherwise it holds FROM_CONTACT or FROM_USER.
     */
    private String mImageType;
    /**
     * The FROM_* keys are checked in the order FROM_EASEMOB, FROM_CONTACT, FROM_USER, so if an
     * intent carries several of them, the first match wins.
     */
    public static final String FROM_CONTACT = "from_contact";
    public static final String FROM_EASEMOB = "from_easemob";
    public static final String FROM_USER = "from_user";
    public static final String MESSAGE_TAG = "msg_tag";
    private Intent mIntent;
    private IMMessageBean mMessage;
    private PictureCutUtil mPictureCutUtil;
    /**
     * Stays null until an upload succeeds, so pressing back without uploading returns a null
     * "str_value_key" extra.
     */
    private String mResultImageUrl;
    private BitmapDisplayConfig mConfig;
    private ContactBean mContactBean;
    private Button mModifyBtn;
    private boolean isModifyMode = false;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.user_detail_icon_layout);
    }

    @Override
    protected void initView() {
        mModifyBtn = (Button) findViewById(R.id.modify_btn);
        mIconImage = (ImageView) findViewById(R.id.user_icon_iv);
        mImageUtil = FinalBitmap.create(getActivity());
        mConfig = new BitmapDisplayConfig(getActivity());
        mConfig.enableOriginImage(true);
        setLoadingDialogCannelAble(true);

        Intent intent = getIntent();

        mBottomDialog = new BottomDialog(getActivity());
        mPictureCutUtil = new PictureCutUtil(getActivity());

        isFromEASEMOB = false;
        if (intent.hasExtra(FROM_EASEMOB)) {
            // For chat images the path is used as given, while contact and user paths go through
            // ImageUtil.getOriginImagePath first.
            mImageType = intent
                    .getStringExtra(getIntentValueTag());
            isFromEASEMOB = true;
            // This dialog's two buttons map to positions 0 and 1 in performClick's chat branch.
            mBottomDialog.addButtons(R.string.send_to_friends,
                    R.string.save_image);
            mIconPath = intent.getStringExtra(FROM_EASEMOB);
            mMessage = (IMMessageBean) intent.getSerializableExtra(MESSAGE_TAG);

        } else if (intent.hasExtra(FROM_CONTACT)) {
            mImageType = FROM_CONTACT;
            isModifyMode = intent.getBooleanExtra("function_mode",false);
            if (intent.hasExtra(getIntentValueTag())){
                mIconPath = ImageUtil.getOriginImagePath(intent.getStringExtra(getIntentValueTag()));
            }
            if (intent.hasExtra("entity_key"))
                mContactBean = (ContactBean)intent.getSerializableExtra("entity_key");

        } else if (intent.hasExtra(FROM_USER)) {
            mImageType = FROM_USER;
            mIconPath = ImageUtil.getOriginImagePath(SharedPrefrenceUtil.getInstance().getString("icon_path"));
        }

        // The modify button appears only for a non-chat contact whose cid is empty and whose
        // caller asked for function_mode. That guarantees postIcon later has a non-null
        // mContactBean.
        if (!isFromEASEMOB && mContactBean != null && TextUtils.isEmpty(mContactBean.getCid()) && isModifyMode) {
            mModifyBtn.setVisibility(View.VISIBLE);
        }

        mConfig.setUserIcon(false);
        // Listeners are bound before display so the load listener is already registered when
        // loading starts.
        bindListener();
        mImageUtil.display(mIconImage, mIconPath, mConfig);
        // If the chat image is already in the memory cache, it is copied to a file right away
        // rather than only from onLoadFinished.
        if ((mImageUtil.getBitmapFromMemoryCache(mIconPath) != null)
                && intent.hasExtra(FROM_EASEMOB)) {
            sendPictureTo();
        }
    }

    private void bindListener() {

        mModifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This replaces the shared mBottomDialog field, so later code that shows
                // mBottomDialog uses this camera/gallery dialog until something replaces it again.
                mBottomDialog = new BottomDialog(getActivity());
                mBottomDialog.addButtons(R.string.select_in_camera,R.string.select_in_piture);
                mBottomDialog.setOnBottomButtonClick(new BottomDialog.OnBottomButtonClick() {
                    @Override
                    public void onButtonClick(int position) {
                        switch (position) {
                            case 0:
                                // Both the camera and the gallery flow come back through
                                // onActivityResult, where the result is passed on to cropping.
                                mPictureCutUtil.takePicture();
                                break;
                            case 1:
                                mPictureCutUtil.startIntentPicture();
                                break;
                            default:
                                break;
                        }
                    }
                });
                mBottomDialog.show();
            }
        });

        mImageUtil.setLoadAndDisplayListener(new FinalBitmap.LoadAndDisplayListener() {
            @Override
            public void onStartProccess() {
                showBaseDialog();
            }

            @Override
            public void onLoadFinished(boolean isFinish) {
                // The isFinish flag is ignored, so the copy is attempted whenever loading ends.
                sendPictureTo();
                dismissBaseDialog();
            }
        });
        // The user's own icon gets no long-press menu; every image type that has a non-empty type
        // gets one.
        if (!TextUtils.isEmpty(mImageType) && !FROM_USER.equals(mImageType)) {

            mIconImage.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the event, so the plain click listener does not
                    // run after the menu is shown.
                    performClick();
                    return true;
                }
            });
        }
        // A single tap closes the screen without setting a result, unlike the back key.
        mIconImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void performClick() {
        // Chat branch: this reuses the send/save dialog built in initView and only attaches its
        // click handler here.
        if (!TextUtils.isEmpty(mImageType) && isFromEASEMOB) {
            mBottomDialog
                    .setOnBottomButtonClick(new BottomDialog.OnBottomButtonClick() {

                        @Override
                        public void onButtonClick(int position) {
                            switch (position) {
                                case 0:
                                    // The load listener is detached first, so a later load
                                    // completion does not trigger sendPictureTo again while the
                                    // transmit screen is open.
                                    mImageUtil.removeLoadAndDisplayListener();
                                    Intent intent = new Intent(getActivity(),
                                            TransmitImageActivity.class);
                                    // By now mIconPath may be the local copy written by
                                    // sendPictureTo, not the path from the intent.
                                    intent.putExtra("image",
                                            mIconPath);
                                    intent.putExtra(
                                            MESSAGE_TAG,
                                            getIntent().getSerializableExtra(
                                                    MESSAGE_TAG));
                                    startActivity(intent);

                                    break;
                                case 1:
                                    savePictureToLocal();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

        } else if (!TextUtils.isEmpty(mImageType)
                && mImageType.equals(FROM_CONTACT)) {
            showOnlySaveDialog();
        }
        // Shows whichever dialog the branch above left in mBottomDialog.
        mBottomDialog.show();
    }

    private void showOnlySaveDialog() {
        mBottomDialog = new BottomDialog(getActivity());
        mBottomDialog.addButtons(R.string.save_image);
        mBottomDialog
                .setOnBottomButtonClick(new BottomDialog.OnBottomButtonClick() {

                    @Override
                    public void onButtonClick(int position) {
                        // The dialog has a single button, so any position saves.
                        savePictureToLocal();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops a late load completion from calling sendPictureTo after the
        // activity is destroyed.
        mImageUtil.removeLoadAndDisplayListener();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFinish = false;
        // Back always finishes with RESULT_OK and returns false; all other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mIntent = new Intent();
            mIntent.putExtra("str_value_key", mResultImageUrl);
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }

    private void savePictureToLocal() {
        FileCopyUtil fileCopyUtil = new FileCopyUtil();

        try {
            // The cache is queried with getTrueUrl(mIconPath). When that misses, mIconPath is read
            // as a local file, and a missing file raises an IOException that shows the failure
            // toast.
            Bitmap bitmap = mImageUtil.getBitmapFromMemoryCache(mImageUtil
                    .getTrueUrl(mIconPath));
            if (bitmap == null) {
                File file = new File(mIconPath);
                FileInputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
            }
            // The file name is the current time in milliseconds with type "jpeg". The empty-string
            // prefix turns a null result into the text "null" in the toast.
            String saveFilePath = ""
                    + fileCopyUtil.saveBitmap(getActivity(), bitmap, "jpeg",
                    System.currentTimeMillis() + "");

            ToastUtil.showMsg("\u8be5\u56fe\u7247\u5df2\u4fdd\u5b58\u5728:"
                    + saveFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showMsg("\u4fdd\u5b58\u5931\u8d25");
        }
    }

    private void sendPictureTo() {
        FileCopyUtil fileCopyUtil = new FileCopyUtil();
        String saveFilePathString = "";
        try {

            // Only chat images, or a null type, are copied. Contact and user icons never are.
            if (!FROM_CONTACT.equals(mImageType)&&!FROM_USER.equals(mImageType)) {
                saveFilePathString = fileCopyUtil.saveBitmap(
                        getActivity(),
                        mImageUtil.getBitmapFromMemoryCache(mImageUtil
                                .getTrueUrl(mIconPath)), mImageType, "image_icon/"
                        + System.currentTimeMillis());
                // On success mIconPath points to the saved file, so later send and save actions
                // use that file instead of the remote URL.
                if (!TextUtils.isEmpty(saveFilePathString)) {
                    mIconPath = saveFilePathString;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300:
                    // After the first-stage result (request 300), the util crops its own stored
                    // image. Request 302 instead crops the URI returned in data.
                    mPictureCutUtil.cropImage();
                    break;
                case 301:
                    // Crop result: with no URI, the path falls back to the util's own icon file;
                    // otherwise the URI is resolved to a file path.
                    Uri uri = data.getData();
                    String cutImagePath = null;
                    if (uri == null) {
                        cutImagePath = mPictureCutUtil.getIconFilePath();
                    } else {
                        cutImagePath = ImageUtil.getRealPathFromURI(uri,getActivity());
                    }
                    // deleteCutpic removes the camera shot the crop was taken from; the cropped
                    // file at cutImagePath is kept for the upload.
                    mPictureCutUtil.deleteCutpic(cutImagePath);
                    Bitmap scaleBitmap = ImageUtil.filePathToBitmap(cutImagePath,getActivity(),true);
                    postIcon(cutImagePath,scaleBitmap);
                    break;
                case 302:
                    mPictureCutUtil.cropImageUri(data.getData());
                    break;
                default:
                    break;
            }
        }
    }

    private void postIcon(String imgUrl, Bitmap bitmap) {
        HashMap<String, String> files = new HashMap<String, String>();
        JSONObject obj = new JSONObject();
        try {
            // mContactBean is not null-checked. This path is reached only through the modify
            // button, which requires a non-null contact.
            obj.put("id", mContactBean.getId());

            // The multipart part named "image" carries the cropped file's path; the JSON body
            // carries only the contact id.
            files.put("image", imgUrl);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        getFinalHttp().postJsonAndFile(Constants.ServiceURL.URL_EDIT_CONTACT_DETAIL, obj, files, new CommonParser(getActivity()) {

            @Override
            public void onStart() {
                super.onStart();
                UserIconActivity.this.getDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JsonResultBean jsonResultBean = ResultUtil.parserJson(t);
                // The success path runs only when ToastUtil.showMessage returns true for the
                // response's error field. The dialog is dismissed afterwards either way.
                if (ToastUtil.showMessage(getActivity(),jsonResultBean.getError(),true)) {
                    try {
                        // The result field is decoded with the application's secret key before it
                        // is parsed as JSON.
                        JSONObject obj = new JSONObject(EncDecUtils.decode(jsonResultBean.getResult(),
                                AddressBookApplication.getApplication().getSecretkey()));
                        // The returned URL is kept for the back-key result, written into the
                        // contact, saved to the local database and then displayed from its
                        // origin-size path.
                        mResultImageUrl = obj.getString("image");
                        mContactBean.setImage(mResultImageUrl);
                        getDataBase().save(mContactBean);
                        mPictureCutUtil.deletePic();
                        mImageUtil.display(mIconImage, ImageUtil.getOriginImagePath(mResultImageUrl));

                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                UserIconActivity.this.getDialog().dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UserIconActivity.this.getDialog().dismiss();
                // On a network failure the progress dialog closes and an upload-failure toast is
                // shown; mResultImageUrl keeps its previous value.
                ToastUtil.showMsg(R.string.upload_picture_faile);
            }


        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent page tracking uses TAG as the page name, and onPause closes each page
        // opened here.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }
}
