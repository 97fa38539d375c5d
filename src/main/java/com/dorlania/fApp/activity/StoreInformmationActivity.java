/*
 * Displays a company profile fetched from a web service, lets the user replace its picture through
 * the gallery or camera plus the system crop screen, and posts the edited profile back. onCreate
 * wires the views, reads a register value from a local SQLite table, sends it to one endpoint and,
 * on success, fills the views from the first returned row. OkHttp callbacks run off the main
 * thread, so they store the parsed reply in a field and post a Runnable to the handler, which does
 * the UI work on the main thread. The camera and crop steps both write one file,
 * faceFilePath/imgName, and the cropped file is re-read and encoded into mPicString for the save
 * request. Gson parsing uses an inner adapter factory that turns JSON null strings into "".
 */
package com.dorlania.fApp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dorlania.fApp.R;
import com.dorlania.fApp.bean.CompanyInfoClass;
import com.dorlania.fApp.bean.CompanyInformmationEdit;
import com.dorlania.fApp.utils.BitmapAndStringUtils;
import com.dorlania.fApp.utils.CircleImageView;
import com.dorlania.fApp.utils.DbSqlOpen;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.dorlania.fApp.utils.SaveBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class StoreInformmationActivity extends Activity {
    private RelativeLayout mRlStoreInfrommationBack;
    private RelativeLayout mRlCompanyPicEdit;
    private RelativeLayout mRlCompanyIntroduction;
    private TextView mStoreInfrommationBack;
    private CircleImageView mCompanyPicEdit;
    private TextView mCompanyName;
    private TextView mCompanyType;
    private TextView mLeaglName;
    private TextView mCompanyRegister;
    private TextView mCompanyMember;
    private TextView mCompanyIntroduction;
    private EditText mEtCompanyAddress;
    private EditText mCompanyPhone;

    /**
     * Encoded form of the cropped picture, set only after a crop returns. It stays null if the
     * user never changes the picture, and is then sent as-is in the save request.
     */
    private String mPicString;
    /**
     * Register value read from CompanyData.db. It is the only key sent to the profile fetch, so it
     * must be loaded before downLoad runs.
     */
    private String sqlRegister;

    private DbSqlOpen mSqlOpen;
    private CompanyInformmationEdit cie;
    private CompanyInfoClass cic;
    /**
     * Dialog choices for the picture: index 0 opens the gallery and index 1 the camera, matching
     * the switch in the click handler.
     */
    private String[] items = {"选择本地图片", "拍照"};
    /**
     * Request codes returned to onActivityResult. CAMERA_REQUEST_CODE1 serves both the
     * introduction screen and the permission request, so each handler also checks the result code
     * or the callback type.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE1 = 3;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private String imgName = "picName.jpg";
    /**
     * Camera capture and crop output both use this directory with imgName. The crop overwrites the
     * captured photo in place, and the save step reads the same path back.
     */
    private String faceFilePath = SaveBitmap.isExistsFilePath();
    private Uri imageUri;
    private Uri imageCropUri;
    private String mPath;
    private String url = "https://www.store-api.example/";
    private String mTelephone;
    private String mIntroduction;
    private String mAddress;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity. Posting to it from the OkHttp callbacks moves UI work onto that thread.
     */
    Handler handler = new Handler();
    /**
     * Posted after the save reply has been parsed into cie. editSuccess reads cie, so it must only
     * run after that assignment.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            editSuccess();
        }
    };
    /**
     * Posted after the fetch reply has been parsed into cic, so setData sees a non-null cic.
     */
    Runnable runnable1 = new Runnable() {
        @Override

        public void run() {

            setData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_infrommation);
        init();
        sqlRegisterData();
        downLoad();
        setOnclick();
    }

    /**
     * Scans every row of COMPANYDATA and keeps the register of the last row read. With no rows,
     * sqlRegister stays null. The cursor and database are closed before returning, so later reads
     * must open the database again.
     */
    private void sqlRegisterData() {
        mSqlOpen = new DbSqlOpen(StoreInformmationActivity.this, "CompanyData.db", null, 1);
        SQLiteDatabase db = mSqlOpen.getReadableDatabase();
        Cursor cursor = db.query("COMPANYDATA", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // getString can return null for a NULL column, and the following toString would then
            // throw.
            sqlRegister = cursor.getString(cursor.getColumnIndex("register")).toString().trim();
            Log.v("Query CompanyData.db", sqlRegister);
        }
        cursor.close();
        db.close();
    }

    // 保存失败时提示
    Runnable failed = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(StoreInformmationActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
        }
    };

    private void setOnclick() {
        mRlStoreInfrommationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving happens when the back row is tapped: the current field values are
                // serialised by jsonToString and posted. The screen closes only when editSuccess
                // sees a success code; on a network failure or a non-2xx reply it stays open and
                // shows a toast.
                OkHttpUtil.doPost("https://www.store-api.example/bus100010.json", jsonToString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.v("!@#$%*", "!@#$%");
                        handler.post(failed);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The factory makes JSON null strings parse as "". Getters in the
                            // reply bean can then be trimmed without null checks, as editSuccess
                            // does with ret_code.
                            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
                            cie = gson.fromJson(response.body().charStream(), CompanyInformmationEdit.class);
                            Log.v("%%%%%%%%", String.valueOf(response.code()));
                            handler.post(runnable);
                        } else {
                            handler.post(failed);
                        }
                        // Closing the response releases the connection. The body was already fully
                        // read by fromJson above.
                        response.close();
                    }
                });
            }
        });

        mRlCompanyPicEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(StoreInformmationActivity.this)
                        .setTitle("修改头像").setItems(items,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        // 调用系统的图库；
                                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                        break;
                                    case 1:
                                        // From API 23 (M), camera and storage permissions are
                                        // granted at run time, so the request goes through the
                                        // permission flow first. Older versions open the camera
                                        // directly.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // 调用系统的相机
                                            requestCameraPermission();
                                        } else {
                                            openCamera();
                                        }
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        mRlCompanyIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreInformmationActivity.this, CompanyIntroductionActivity.class);
                // The introduction editor reports back with result code 4 and a "data" extra,
                // which onActivityResult copies into the introduction view.
                startActivityForResult(intent, CAMERA_REQUEST_CODE1);
            }
        });
    }

    /**
     * Asks the camera app to write the photo to faceFilePath/imgName instead of returning a
     * thumbnail. With no mounted storage, no output extra is added, yet the intent is still
     * started.
     */
    private void openCamera() {
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            mIntent.putExtra("return-data", false);
            // From API 24 (N), file Uris cannot be passed to other apps, so a FileProvider content
            // Uri is built and read access is granted. Below that, a plain file Uri points to the
            // same file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0以上需要授予临时读取权限，并通过FileProvider生成Uri
                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(this,
                        "com.dorlania.fApp.fileProvider", new File(faceFilePath, imgName));
            } else {
                imageUri = Uri.fromFile(new File(faceFilePath, imgName));
            }
            // imageUri is kept in a field because the camera result carries no data.
            // onActivityResult passes this same Uri to the crop step.
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            mIntent.putExtra("noFaceDetection", true);
        }
        startActivityForResult(mIntent, CAMERA_REQUEST_CODE);
    }

    //判断是否挂载了存储卡
    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * All three permissions must already be granted to open the camera at once. Otherwise the
     * request is sent, with an explanation dialog first when the system says one should be shown.
     * Either way the answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(StoreInformmationActivity.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            //拥有权限，执行操作
            openCamera();
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this).setMessage("申请相机和内存卡权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(StoreInformmationActivity.this,
                                        new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE1);
                            }
                        }).show();

            } else {
                //这里区分了是第一次申请权限，跟者不在询问里面的按钮点击
                ActivityCompat.requestPermissions(StoreInformmationActivity.this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE1);
            }
        }
    }


    /**
     * 对应于ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},REQUESTCODE);的回调 grantResults对应申请的权限数组，正常情况下只需要判断是否授权即可
     * grantRsults[0] 为授权结果，要么-1 要么0 对应PackageManager.PERMISSION_DENIED、PackageManager.PERMISSION_GRANTED；
     * 同时要注意在此函数中可以用ActivityCompat.shouldShowRequestPermissionRationale(This,premission)
     * 可以判断权限申请是否被禁止了此时grantRsults[0]=-1 而且shouldShow...=false;
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("requestPermission", "onRequestPermissionsResult反应了吗" + ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));
        // grantResults follows the order of the requested array: camera, write storage, read
        // storage. Index 0 is checked against length, and indexes 1 and 2 are read on the
        // assumption that all three results are present.
        if (requestCode == CAMERA_REQUEST_CODE1) {
            //所以这个地方用数组判断
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted in this callback, so the camera is opened without
                // checking again.
                openCamera();
                Log.d("requestPermission", "onRequestPermissionsResult" + ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));

            } else {
                Log.d("requestPermission", "没有权限，下面在判断下就弹吐司了" + ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));

                // After a denial, a false rationale flag for any of the three means the user chose
                // not to be asked again. Only then does the toast point to the system settings.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //权限被禁止了，提示用户前往设置中打开
                    Toast.makeText(StoreInformmationActivity.this, "相机和内存卡权限已被禁止,请在设置中打开", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fetches the profile for the stored register value. On a failed call or a non-2xx reply
     * nothing is posted, so the views keep their layout defaults and no message is shown.
     */
    private void downLoad() {
        OkHttpUtil.doPost("https://www.store-api.example/bus100050.json", jsonToCompanyString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("!@#$%*", "!@#$%");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
                    cic = gson.fromJson(response.body().charStream(), CompanyInfoClass.class);
                    Log.v("%%%%%%%%", String.valueOf(response.code()));
                    handler.post(runnable1);
                }
                response.close();
            }
        });
    }

    /**
     * Builds the fetch body {"register": value}. If put throws, mJsonobjData is already non-null,
     * so toString still returns an object.
     */
    private String jsonToCompanyString() {
        JSONObject mJsonobjData = null;

        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("register", sqlRegister);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = mJsonobjData.toString();
        Log.v("123456", str);
        return str;
    }

    private void setData() {
        // Only the first row of the reply is shown. Without rows no field is set.
        if (cic.getRows() == null || cic.getRows().isEmpty()) {
            return;
        }
        mPath = cic.getRows().get(0).getCompany_picture();
        if (mPath != null && !"".equals(mPath)){
            mPath = cic.getRows().get(0).getCompany_picture().toString().trim();
            // The path from the server is cut at index 39 and the rest is appended to url. For
            // example, a path of 39 characters followed by "img/a.jpg" loads url + "img/a.jpg".
            // Paths of 39 characters or fewer make substring throw or give an empty suffix.
            Picasso.with(StoreInformmationActivity.this)
                    .load(url + mPath.substring(39))
                    .into(mCompanyPicEdit);
        }else{
            mCompanyPicEdit.setImageResource(R.drawable.moren);
        }

        mCompanyName.setText(cic.getRows().get(0).getCompany_name());

        mCompanyType.setText(cic.getRows().get(0).getCompany_type());

        mLeaglName.setText(cic.getRows().get(0).getLegal_name());

        mCompanyRegister.setText(cic.getRows().get(0).getRegister());

        mCompanyMember.setText(cic.getRows().get(0).getMember());

        mIntroduction = cic.getRows().get(0).getIntroduction();
        if (mIntroduction !=null && !"".equals(mIntroduction)){
            mCompanyIntroduction.setText(cic.getRows().get(0).getIntroduction().toString().trim());
        }else{
            mCompanyIntroduction.setText("");
        }

       mAddress = cic.getRows().get(0).getAddress();
        if (mAddress !=null && !"".equals(mAddress)){
            mEtCompanyAddress.setText(cic.getRows().get(0).getAddress().toString().trim());
        }else{
            mEtCompanyAddress.setText("");
        }

        mTelephone = cic.getRows().get(0).getTelephone();
        if (mTelephone !=null && !"".equals(mTelephone)){
            mCompanyPhone.setText(cic.getRows().get(0).getTelephone().toString().trim());
        }else{
            mCompanyPhone.setText("");
        }
    }

    private void init() {
        mRlStoreInfrommationBack = (RelativeLayout) findViewById(R.id.rl_store_infrommation_back);
        mStoreInfrommationBack = (TextView) findViewById(R.id.tv_store_infrommation_back);
        mRlCompanyPicEdit = (RelativeLayout) findViewById(R.id.rl_company_pic_edit);
        mCompanyPicEdit = (CircleImageView) findViewById(R.id.iv_company_pic);
        mCompanyName = (TextView) findViewById(R.id.tv_company_name);
        mCompanyType = (TextView) findViewById(R.id.tv_company_type);
        mLeaglName = (TextView) findViewById(R.id.tv_leagl_name);
        mCompanyRegister = (TextView) findViewById(R.id.tv_company_register);
        mCompanyMember = (TextView) findViewById(R.id.tv_company_member);
        mRlCompanyIntroduction = (RelativeLayout) findViewById(R.id.rl_company_introduction);
        mCompanyIntroduction = (TextView) findViewById(R.id.tv_company_introduction);
        mEtCompanyAddress = (EditText) findViewById(R.id.et_company_address_edit);
        mCompanyPhone = (EditText) findViewById(R.id.et_company_phone_edit);
    }

    private void editSuccess() {
        // "0000" is treated as success: the server message is shown and the screen closes. Any
        // other code shows the message and keeps the screen open so the user can retry.
        if ("0000".equals(cie.getRet_code().toString().trim())) {
            Toast.makeText(StoreInformmationActivity.this, cie.getRet_msg(), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(StoreInformmationActivity.this, cie.getRet_msg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候
        if (resultCode != RESULT_CANCELED) {
            // A cancelled camera, gallery or crop screen ends here without changing the picture.
            Bitmap bitmap;
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // The gallery returns the chosen image's Uri in data. That Uri is sent to the
                    // crop screen, whose output still goes to faceFilePath/imgName.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (hasSdcard()) {
                        // The camera returns no Uri, so the Uri chosen in openCamera is cropped.
                        startPhotoZoom(imageUri);

                    } else {
                        Toast.makeText(StoreInformmationActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // The crop wrote its result to faceFilePath/imgName, so the file is
                        // decoded from disk and encoded into mPicString. That string is what
                        // jsonToString sends as company_picture.
                        bitmap = BitmapFactory.decodeFile(faceFilePath + "/" + imgName, null);
                        mPicString = BitmapAndStringUtils.convertIconToString(bitmap);
                        // The view is refreshed from imageCropUri through the content resolver.
                        // This is the same file as the path decoded above.
                        getImageToView(data);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);


        // This runs outside the cancel check and only for result code 4, which is the code the
        // introduction screen uses to send back text.
        if (requestCode == CAMERA_REQUEST_CODE1 && resultCode == 4) {
            //获取返回的简介内容
            String str = data.getStringExtra("data");
            mCompanyIntroduction.setText(str);
        }
    }

    // 调用系统的裁剪
    public void startPhotoZoom(Uri uri) {
        // A null uri is only logged, and the crop intent is still built and started with null
        // data.
        if (uri == null) {
            Log.i("tag", "========The uri is not exist.");
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24 the crop app needs a content Uri and read and write grants. Below that a file
        // Uri is used for the same file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0才需要添加这个
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // imageCropUri is kept in a field because getImageToView reads the cropped result back
            // through it after this activity resumes.
            imageCropUri = FileProvider.getUriForFile(this, "com.dorlania.fApp.fileProvider", new File(faceFilePath, imgName));
        } else {
            imageCropUri = Uri.fromFile(new File(faceFilePath, imgName));
        }

        intent.setDataAndType(uri, "image/*");
        // 开启裁剪：打开的Intent所显示的View可裁剪
        intent.putExtra("crop", "true");
        // 裁剪宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪图片质量宽高
        intent.putExtra("scale", true);
        // With aspect 1:1 and scale on, the crop app is asked for a 480 by 480 output.
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);

        // return-data is false and the output target is set, so the cropped image goes to the file
        // and not into the result intent. This avoids the size limit on intent extras.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Loads the cropped file from imageCropUri and shows it in the round image view. An
     * IOException is only printed, and the old picture stays.
     */
    private void getImageToView(Intent data) {
        data.getExtras();
        try {
            // The stream is closed only when decoding succeeds. If decodeStream returns null, the
            // getByteCount call below throws a NullPointerException, which this catch does not
            // handle.
            InputStream in = getContentResolver().openInputStream(imageCropUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            Log.v("QWERTYU", String.valueOf(imageCropUri));
            Log.d("size", "" + bitmap.getByteCount());

            mCompanyPicEdit.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the save body from the current view texts, each trimmed, plus the encoded picture.
     * Fields never filled by setData are sent as "".
     */
    private String jsonToString() {
        JSONObject mJsonobjData = null;

        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("company_picture", mPicString);
            mJsonobjData.put("company_name", mCompanyName.getText().toString().trim());
            mJsonobjData.put("company_type", mCompanyType.getText().toString().trim());
            mJsonobjData.put("legal_name", mLeaglName.getText().toString().trim());
            mJsonobjData.put("register", mCompanyRegister.getText().toString().trim());
            mJsonobjData.put("member", mCompanyMember.getText().toString().trim());
            mJsonobjData.put("introduction", mCompanyIntroduction.getText().toString().trim());
            mJsonobjData.put("address", mEtCompanyAddress.getText().toString().trim());
            mJsonobjData.put("telephone", mCompanyPhone.getText().toString().trim());

        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = mJsonobjData.toString();
        Log.v("123456", str);
        return str;
    }


    /**
     * null转""
     */
    public class StringNullAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            // A JSON null is consumed with nextNull so the reader moves past it, then "" is
            // returned. Other tokens go to nextString, which also turns a number token into its
            // text.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            // Writing keeps null as JSON null, so only reading is changed by this adapter.
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }

    /**
     * Gives Gson the null-to-empty adapter for String fields only. Returning null for any other
     * type makes Gson fall back to its own adapters.
     */
    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            // The raw class is compared, so only String is affected.
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }
}
