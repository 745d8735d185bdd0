/*
 * Account settings screen that shows the user's avatar, nickname and phone state and lets each be
 * changed. Clicks arrive in onViewClicked and branch to a nickname dialog, a password dialog, the
 * phone binding screen, or an avatar popup. The avatar path goes from camera or gallery to the
 * system crop activity, then saves the cropped bitmap and uploads it on a worker thread. Each hop
 * comes back through onActivityResult, keyed by request code: 1 gallery, 2 crop, 3 camera, 16 and
 * 17 phone. Nickname and avatar outcomes return through the Account RegisterCallback and
 * BindCallback methods, and every handler except back reads the account field that initView sets.
 */
package cn.bridaren.shuidi.ui.userCenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.api.ApiUrl;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.RequestSigner;
import cn.bridaren.shuidi.base.callback.StringCallback;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.mgr.StorageManager;
import cn.bridaren.shuidi.mgr.account.Account;
import cn.bridaren.shuidi.mgr.account.AccountManager;
import cn.bridaren.shuidi.net.request.FavorRequest;
import cn.bridaren.shuidi.util.FileUtil;
import cn.bridaren.shuidi.util.PasswordEncoder;
import cn.bridaren.shuidi.util.ScreenUtils;
import cn.bridaren.shuidi.util.cache.CameraHelper;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.e;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity implements Account.RegisterCallback,Account.BindCallback {


    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.modify_avatar)
    CircleImageView modifyAvatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.modifyName)
    LinearLayout modifyName;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.modifyPhone)
    LinearLayout modifyPhone;
    @BindView(R.id.modifyPass)
    LinearLayout modifyPass;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    /**
     * Avatar action popup, rebuilt on every avatar click; the listeners registered inside
     * showAvatarPopup refer back to it through this field.
     */
    private com.zyyoona7.lib.a popupWindow;
    /**
     * Current account taken from the app manager in initView; it stays null until then.
     */
    private AccountManager account;
    /**
     * Destination file for the camera shot, read again when request code 3 returns;
     * onSaveInstanceState stores it so it outlives recreation of the activity.
     */
    private File photoFile;
    private Uri avatarUri;


    /**
     * Builds an input dialog prefilled with the current nickname; confirming hands the trimmed
     * text to updateName, which validates it and sends it.
     */
    private void showNameEditDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_edite_text_layout, null);
        final EditText nameInput = (EditText) view.findViewById(R.id.etName);
        nameInput.setText(account.getNickname());
        // Moves the cursor to the end of the prefilled text when the field gains focus, e.g. to
        // index 3 for "Bob", so typing appends instead of inserting at the start.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameInput.setSelection(nameInput.getText().length());
                }
            }
        });
        new AlertDialog.Builder(getContext()).setMessage("")
                .setView(view)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming here means "  Bob " reaches updateName as "Bob", and input made
                        // only of spaces arrives empty and is rejected there.
                        updateName(nameInput.getText().toString().trim());
                        dialog.dismiss();
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                  }
              }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                  // Runs however the dialog closes (either button or a tap outside), so the
                  // keyboard opened for the field is dealt with in every case.
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                      // 设置成隐藏状态
                      imm.toggleSoftInput(0,  InputMethodManager.HIDE_NOT_ALWAYS);
                  }
              });
    }

    /**
     * Creates a new popup anchored to rootView at the bottom centre, sized from the screen width,
     * and wires its cancel, modify and delete views.
     */
    private void showAvatarPopup() {
        popupWindow = new com.zyyoona7.lib.a(this).a(R.layout.layout_record_detail_edite)
                .c(R.style.editePopAnim).a(true).b(true).a(0.5f).d(Color.BLACK).a(rootView)
                .b(ScreenUtils.getScreenWidth()).a();
        popupWindow.e(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.e();
            }
        });
        TextView title = (TextView) popupWindow.e(R.id.title);
        title.setText("");
        TextView modify = (TextView) popupWindow.e(R.id.modify);
        modify.setText("");
        TextView delete = (TextView) popupWindow.e(R.id.delete);
        delete.setText("");
        // The view with id modify starts the camera path (request code 3).
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                popupWindow.e();
            }
        });
        // Despite its id, the view with id delete opens the gallery picker (request code 1), not a
        // removal.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery();
                popupWindow.e();
            }
        });
        popupWindow.a(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens a content picker limited to image types; the chosen Uri comes back in onActivityResult
     * under request code 1 and goes on to cropImage.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1); //采用ForResult打开
    }


    /**
     * Asks for the camera permission first and goes on only if it is already granted; otherwise
     * nothing more happens here, and onRequestPermissionsResult calls this method again after the
     * user grants it.
     */
    private void takePhoto() {
        requestCameraPermission();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //存放照片的文件夹
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            // Falls back to the system root directory when external storage returns null; if both
            // are null the user only gets a toast.
            if (externalStorageDirectory == null) {
                externalStorageDirectory = Environment.getRootDirectory();
            }
            if (externalStorageDirectory == null) {
                showToast("");
            } else {
                String fileStorage = externalStorageDirectory.getPath() + "/DCIM/Camera/";
                if (!new File(fileStorage).exists()) {
                    new File(fileStorage).mkdirs();
                }

                // File name is the current time in milliseconds, e.g.
                // "/storage/x/DCIM/Camera/12345.jpg", so successive shots get distinct names.
                final String fileName = fileStorage + String.valueOf(System.currentTimeMillis()) + ".jpg";//照片命名
                photoFile = new File(fileName);
                // The photo is written to photoFile's path; the result returns under request code
                // 3.
                CameraHelper.openCamera(photoFile.getAbsolutePath(), this, 3);
            }
        }

    }

    /**
     * Request code 18 links the system answer to the case handled in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    18);
        }
    }
    /**
     * Opens this screen from any activity; no extras are needed because the account comes from the
     * app manager.
     */
    public static void start(Activity from) {
        Intent it = new Intent(from, AccountSettingActivity.class);
        from.startActivity(it);
    }


    /**
     * Sends the encoded password with the account token to the reset endpoint; on success the
     * local account is updated and saved.
     */
    private void resetPassword(final String password) {
        JSONObject params = new JSONObject();
        try {
            final String psdMD5 = PasswordEncoder.encode(password);
            params.put("", psdMD5);
            params.put("token", account.getToken());
        } catch (JSONException e) {
        }
        // Signing runs after every field has been put, so all of them are present in params when
        // it runs.
        RequestSigner.sign(params);
        String url = ApiUrl.getUrl("reset_password.php");
        new FavorRequest(url, params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // The local copy changes only after the server responds, so a failed request
                // leaves the stored password as it was.
                account.setPassword(password);
                account.save();
                showToast("");
            }

            @Override
            public void onError(e call, Exception e, int id) {
                // Uses the exception message when there is one and falls back to a fixed text
                // otherwise.
                showToast((e.getMessage()!=null)?(e.getMessage()):"");
            }
        }).execute();
    }

    /**
     * Rejects null or empty names with a toast and ignores a name equal to the current one, so no
     * request is sent for an unchanged nickname; otherwise a loading view stays up until
     * onRegisterResult hides it.
     */
    private void updateName(String newName) {
        if (newName == null || newName.length() == 0) {
            showToast("昵称不能为空");
            return;
        }
        if (!newName.equals(account.getNickname())) {
            showLoading(false, "");
            account.modifyNickname(newName, this);
        }
    }

    /**
     * Builds the avatar URL from the download endpoint and the account's avatar id, and picks a
     * default image resource for this account id from BabyManager; both go into the image loader
     * chain together with a disk cache strategy and the target view.
     */
    private void loadAvatar() {
        String url = ApiUrl.getUrl("download_avatar.php") + "" + account.getAvatarId();
        int id = ShuiDi.getManager().getBabyModule().getBabyManager().getDefaultAvatar(account.getId());
        g_2.b(ShuiDi.getInstance().getApplicationContext()).a(url).h().a(DiskCacheStrategy.RESULT).a(id).a(modifyAvatar);
    }

    /**
     * Shows the nickname and one of three phone states: verified number, bound but not verified,
     * or not bound.
     */
    private void refreshProfile() {
        Drawable drawable = ShuiDi.getInstance().getResources().getDrawable(R.mipmap.icon_jump_bn_alert); //找到这个图片
        float dp = 20.0F;
        // setCompoundDrawables draws a drawable using its existing bounds, so the icon gets a 20dp
        // square here before either branch attaches it.
        drawable.setBounds(0, 0, ScreenUtils.dp2px(dp), ScreenUtils.dp2px(dp));
        if (account.isPhoneBound()) {
            if (account.isPhoneVerified()) {
                phone.setVisibility(View.VISIBLE);
                phone.setText(account.getPhone());
            } else {
                phone.setCompoundDrawables(drawable, null, null, null);
                // Switches the phone label to wrap its content so the warning icon sits right
                // beside the red text.
                phone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                phone.setTextColor(Color.RED);
                phone.setText(getString(R.string.not_verify));
            }
        } else {
            phone.setCompoundDrawables(drawable, null, null, null);
            phone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            phone.setText(getString(R.string.not_verify_jifen));
            phone.setTextColor(Color.RED);
        }
        name.setText(account.getNickname());
    }

    /**
     * Allows a password change only when a phone is both bound and verified; in every other case a
     * toast is shown instead of the dialog.
     */
    private void showPasswordDialog() {
        if (account.isPhoneBound() && account.isPhoneVerified()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_edite_text_layout, null);
            final EditText passInput = (EditText) view.findViewById(R.id.etName);
            passInput.setHint("");
            // HideReturnsTransformationMethod replaces the masking that the input type would give,
            // so the typed characters stay visible.
            passInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            new AlertDialog.Builder(getContext()).setMessage("")
                    .setView(view)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String pass = passInput.getText().toString().trim();
                            // Length is checked after trimming, so "12345 " counts as 5 characters
                            // and is refused, while "123456" goes on to resetPassword.
                            if (pass.length() < 6) {
                                showToast("密码不能少于6位");
                            } else {
                                resetPassword(pass);
                                dialog.dismiss();
                            }
                        }
                    }).setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // 设置成隐藏状态
                            imm.toggleSoftInput(0,  InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    });
        } else {
            showToast("");
        }
    }

    // 请求码 16：绑定手机号，17：验证手机号
    private void showBindPhone() {
        // 还没有绑定手机号
        if (!account.isPhoneBound()) {
            ModifyBindPhoneActivity.start(this, 16);
        } else if (!account.isPhoneVerified()) {
            ModifyBindPhoneActivity.start(this, 17);
        } else {
            // A phone that is already verified also opens code 16, so the same binding screen is
            // used to change the number.
            ModifyBindPhoneActivity.start(this, 16);
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_setting;
    }

    /**
     * Sets the account field before loadAvatar and refreshProfile, which both read it.
     */
    @Override
    protected void initView() {
        title.setText("");
        edit.setVisibility(View.GONE);
        account = ShuiDi.getManager().getAccount();
        loadAvatar();
        refreshProfile();
    }

    @Override
    protected void initBeforeViews() {
        getWindow().setSoftInputMode(2);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    /**
     * Returns from the phone screen (16 or 17) refresh the profile whatever the result code, since
     * the account may have changed either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 17) {
            refreshProfile();
        }
        if (requestCode == 16) {
            refreshProfile();
        }


        //相机回调
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // Checks that the camera actually wrote the file before turning its path into a Uri
            // for cropping.
            if (photoFile.exists()) {
                avatarUri = FileUtil.getUriFromPath(getContext(), photoFile.getAbsolutePath());
                if (avatarUri != null) {
                    cropImage(avatarUri);
                }
            }
//        系统相册回调
        } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri newUri = data.getData();
            if (newUri != null) {
                cropImage(newUri);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            //从截图回来
            handleCropResult(data);
        }

        // The superclass call comes after all local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop activity on a 1:1 region with 200x200 output and asks for the bitmap
     * itself in the result; it comes back under request code 2.
     */
    protected void cropImage(Uri resourceUri) {
        if (resourceUri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        avatarUri = resourceUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(resourceUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // With return-data set, the cropped bitmap arrives in the result extras under "data",
        // which is what handleCropResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);//采用ForResult打开裁剪页面
    }

    /**
     * Answer to modifyNickname: always hides the loading view, and on success shows the nickname
     * the account now holds.
     */
    @Override
    public void onRegisterResult(boolean wasRegister, String info) {
        hideLoading();
        if (wasRegister) {
            showToast("");
            name.setText(account.getNickname());
        } else {
            showToast("");
        }
    }

    /**
     * Answer to uploadAvatar: on success info is read as a file path and shown right away if it
     * decodes, then the avatar is reloaded from the server; on failure info is appended to the
     * toast.
     */
    @Override
    public void onBindResult(boolean b, String info) {
        if (b) {
            Bitmap bitmap = BitmapFactory.decodeFile(info);
            if (bitmap != null) {
                modifyAvatar.setImageBitmap(bitmap);
            }
            loadAvatar();
        } else {
            showToast("" + info);
        }
    }

    /**
     * Saves the cropped bitmap as a JPEG at quality 80 under the user directory as "avatar", then
     * uploads that file with this activity as the BindCallback.
     */
    protected void handleCropResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            final Bitmap photo = extras.getParcelable("data");
            if (photo != null) {
                //将头像存储到文件中即可
                boolean b = FileUtil.saveBitmap(photo, new File(StorageManager.getInstance().getUserDir() + "avatar"), Bitmap.CompressFormat.JPEG, 80);
                if (b) {
                    // The upload runs on a new thread, off the main thread; its outcome comes back
                    // through onBindResult.
                    new Thread() {
                        @Override
                        public void run() {
                            ShuiDi.getManager().getAccount().uploadAvatar((StorageManager.getInstance().getUserDir() + "avatar"), AccountSettingActivity.this);
                        }
                    }.start();
                } else {
                    showToast("");
                }
            }
        } else {
            showToast("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // The camera app may outlive this screen; the photo's file comes back with it.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }



    /**
     * For request code 18, a granted camera permission calls takePhoto again, which now passes its
     * permission check; a denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            //相机权限
            case 18:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto(); // 权限通过了，做相关的事
                }
                break;
            default:
                break;
        }
    }

    /**
     * Single click entry for the five bound controls; back closes the screen and each other id
     * opens its own flow.
     */
    @OnClick({R.id.back, R.id.modify_avatar, R.id.modifyName,R.id.modifyPhone,R.id.modifyPass})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.modify_avatar:
                showAvatarPopup();
                break;
            case R.id.modifyName:
                showNameEditDialog();
                break;
            case R.id.modifyPass:
                showPasswordDialog();
                break;
            case R.id.modifyPhone:
                showBindPhone();
                break;
        }
    }
}
