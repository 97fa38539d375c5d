/*
 * Edits an existing product or enters a new one, then posts it as JSON to a server. On launch,
 * onCreate reads the company register value from a local SQLite table, fills the form from the
 * launching Intent's extras, and wires the buttons. The picture comes from the gallery or the
 * camera and is then cropped into one shared file, which jsonProduct reads back when it builds the
 * request. mId, cropped and mPicString are shared state: mId picks the endpoint and stays null for
 * a new product, and commitSuccess resets all three after a "0000" reply so the form is ready for
 * the next product.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.dorlania.fApp.bean.GoodsCommitClass;
import com.dorlania.fApp.utils.BitmapAndStringUtils;
import com.dorlania.fApp.utils.DbSqlOpen;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.dorlania.fApp.utils.SaveBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class GoodsDetailEditActivity extends Activity {

    /**
     * Request codes 0–2 tag the activity results: gallery pick, camera capture and crop. Code 3 is
     * used only for the runtime permission request.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int CAMERA_REQUEST_CODE1 = 3;
    private ImageView mGoodsDetailEditImg;
    private RelativeLayout mGoodsDetailBack;
    private EditText mGoodsDetailEditName;
    private EditText mGoodsDetailEditPrice;
    private EditText mGoodsDetailEditStockNums;
    private EditText mGoodsDetailEditTranistPrice;
    private Button mBtnGoodsCommitDetailEditQuXiao;
    private Button mGoodsDetailEditCommitNewGoods;
    private Button mBtnGoodsDetailEditCommit;
    private DbSqlOpen mSqlOpen;
    private String sqlRegister;
    /**
     * Base URL for two things: the post endpoints and the relative picture paths that arrive in
     * the launching Intent.
     */
    private String url = "http://www.shop.example/";
    /**
     * Holds the last parsed server reply. onResponse writes it, and commitSuccess reads it after
     * the handler post.
     */
    private GoodsCommitClass gcc;
    private String[] items = new String[]{"选择本地图片", "拍照"};
    /**
     * imgName inside goodsFilePath is the one file used as the camera output and as the crop
     * output, so a crop overwrites the captured photo; jsonProduct decodes that same file.
     */
    private String imgName = "picGoodse.jpg";
    private String goodsFilePath = SaveBitmap.isExistsFilePath();
    List<String> list = new ArrayList<>();
    private static final String IMAGE_FILE_NAME = "GoodsImage.jpg";
    /**
     * Set by openCamera and read in onActivityResult when the capture result arrives.
     */
    private Uri imageUri;
    /**
     * Set by startPhotoZoom as the crop output target; getImageToView reads the cropped image from
     * it.
     */
    private Uri imageCropUri;
    /**
     * Becomes true only after a cropped image has been decoded and shown. It tells jsonProduct to
     * re-encode the file rather than reuse mPicString.
     */
    private boolean cropped;
    /**
     * Product id from the launching Intent. Null means a new product; this selects the endpoint
     * and leaves product_id out of the JSON.
     */
    private String mId;
    /**
     * String form of the picture from BitmapAndStringUtils. It is only filled in jsonProduct when
     * cropped is true, so otherwise it stays null.
     */
    private String mPicString;

    /**
     * The order matters: init binds the views that setDataToEditText and setClickListener use, and
     * sqlRegisterData fills sqlRegister before any commit can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail_edit);
        init();
        sqlRegisterData();
        setDataToEditText();
        setClickListener();
    }

    /**
     * Reads every row of COMPANYDATA and keeps the register value of the last row. With an empty
     * table, sqlRegister stays null and company_register is left out of the posted JSON.
     */
    private void sqlRegisterData() {
        mSqlOpen = new DbSqlOpen(this, "CompanyData.db", null, 1);
        final SQLiteDatabase db = mSqlOpen.getReadableDatabase();
        Cursor cursor = db.query("COMPANYDATA", null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            sqlRegister = cursor.getString(cursor.getColumnIndex("register")).toString().trim();
            Log.v("Query CompanyData.db", sqlRegister);
        }
        cursor.close();
        db.close();
    }

    /**
     * Only non-cancelled results are handled, in a chain: gallery pick → crop using the picked
     * URI, camera capture → crop using imageUri, crop → load the image into the view.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    startPhotoZoom(intent.getData());
                    break;
                // The capture is cropped only if external storage is mounted; otherwise a toast is
                // shown and the flow stops.
                case CAMERA_REQUEST_CODE:
                    if (hasSdcard()) {
                        startPhotoZoom(imageUri);
                    } else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The crop was started with return-data false and an EXTRA_OUTPUT target, so the
                // image is read from imageCropUri and not from this intent.
                case RESULT_REQUEST_CODE:
                    if (intent != null) {
                        getImageToView(intent);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Both commit buttons post the form. The first also calls finish() right away while the
     * request is still running, so commitSuccess later skips clearing the fields. The second keeps
     * the screen open so the cleared form can take the next product.
     */
    private void setClickListener() {
        mGoodsDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mGoodsDetailEditImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorImg();
            }
        });

        mBtnGoodsDetailEditCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitGoodsDataToServer();
                finish();
            }
        });

        mGoodsDetailEditCommitNewGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitGoodsDataToServer();
            }
        });

        mBtnGoodsCommitDetailEditQuXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Posts only when name, price, stock and freight are non-empty and the image view has a
     * drawable. For example, an empty price shows the "data empty" toast and sends no request.
     */
    private void commitGoodsDataToServer() {
        if (!mGoodsDetailEditName.getText().toString().isEmpty()
                && mGoodsDetailEditImg.getDrawable() != null
                && !mGoodsDetailEditPrice.getText().toString().isEmpty()
                && !mGoodsDetailEditStockNums.getText().toString().isEmpty()
                && !mGoodsDetailEditTranistPrice.getText().toString().isEmpty()
                ) {

            // A null mId posts to the first endpoint path; an id taken from the Intent posts to
            // the second.
            OkHttpUtil.doPost(url + (mId == null ? "product200010.json" : "product200020.json"), jsonProduct(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The callback may run off the main thread, so the toast is posted through the
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GoodsDetailEditActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Gson is built with NullStringToEmptyAdapterFactory, so String fields that
                    // arrive as JSON null become ""; fields missing from the reply are left
                    // untouched. A reply that is not successful is only closed, and nothing is
                    // shown.
                    if (response.isSuccessful()) {
                        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
                        gcc = gson.fromJson(response.body().charStream(), GoodsCommitClass.class);
                        // gcc is assigned before the post, so the runnable sees this reply.
                        handler.post(runnable);
                    }
                    response.close();
                }
            });
        } else {
            Toast.makeText(this, "有数据为空，请检查！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * on the main looper.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            commitSuccess();
        }
    };


    /**
     * Compares the trimmed ret_code with three codes, and each match toasts ret_msg. Only "0000"
     * also clears the form, restores the default image and resets mId, mPicString and cropped, so
     * the next commit counts as a new product with no picture unless a new one is cropped. Any
     * other code shows nothing.
     */
    private void commitSuccess() {
        if ("0000".equals(gcc.getRet_code().toString().trim())) {
            Toast.makeText(this, gcc.getRet_msg(), Toast.LENGTH_SHORT).show();
            if (!isFinishing()) {
                mGoodsDetailEditName.setText("");
                mGoodsDetailEditImg.setImageResource(R.drawable.moren);
                mGoodsDetailEditPrice.setText("");
                mGoodsDetailEditStockNums.setText("");
                mGoodsDetailEditTranistPrice.setText("");
                mId = null;
                mPicString = null;
                cropped = false;
            }
        } else if ("E999".equals(gcc.getRet_code().toString().trim())) {
            Toast.makeText(this, gcc.getRet_msg(), Toast.LENGTH_SHORT).show();
        } else if ("3000".equals(gcc.getRet_code().toString().trim())) {
            Toast.makeText(this, gcc.getRet_msg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the request body with all values as trimmed strings; for example, a price typed as "
     * 12.5 " is sent as "12.5". JSONObject.put with a null value drops the key. So a new product
     * carries no product_id, and an edit without a new crop carries no product_picture.
     */
    private String jsonProduct() {
        JSONObject mJsonobjData = null;
        if (cropped) {
            Log.v("qwertyuio" + goodsFilePath, "qwertyu" + imgName);
            // Decodes the crop file again on every commit while cropped is true.
            Bitmap bitmap = BitmapFactory.decodeFile(goodsFilePath + "/" + imgName, null);
            mPicString = BitmapAndStringUtils.convertIconToString(bitmap);
        }
        try {
            mJsonobjData = new JSONObject();
            mJsonobjData.put("company_register", sqlRegister);
            mJsonobjData.put("product_id", mId);
            mJsonobjData.put("product_picture", mPicString);
            mJsonobjData.put("product_name", mGoodsDetailEditName.getText().toString().trim());
            mJsonobjData.put("count", mGoodsDetailEditStockNums.getText().toString().trim());
            mJsonobjData.put("price", mGoodsDetailEditPrice.getText().toString().trim());
            mJsonobjData.put("freight", mGoodsDetailEditTranistPrice.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mJsonobjData is created before any put, so it is non-null here even if a put threw.
        String s = mJsonobjData.toString();
        Log.v("123456", s);
        return s;
    }


    /**
     * Takes the image from imageCropUri, not from the data extras. cropped is set only after the
     * stream opened, decoded and was shown without an IOException.
     */
    private void getImageToView(Intent data) {
        data.getExtras();

        try {
            InputStream in = getContentResolver().openInputStream(imageCropUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            Log.v("QWERTYU", String.valueOf(imageCropUri));
            Log.d("size", String.valueOf(bitmap.getByteCount()));

            mGoodsDetailEditImg.setImageBitmap(bitmap);
            cropped = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops to a square with 1:1 aspect and 480×480 output, written as JPEG into the shared file,
     * and reports back with RESULT_REQUEST_CODE. A null source URI is only logged, and the crop
     * still starts.
     */
    private void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "========The uri is not exist.");
        }

        Intent intent = new Intent("com.android.camera.action.CROP");

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageCropUri = FileProvider.getUriForFile(GoodsDetailEditActivity.this, "com.dorlania.fApp.fileProvider", new File(goodsFilePath, imgName));
        }else {
            imageCropUri = Uri.fromFile(new File(goodsFilePath, imgName));
        }

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); //去除人脸检测
        intent.putExtra("return-data", false);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Dialog item 0 opens a gallery pick and item 1 opens the camera. From Android M on, the
     * camera path first goes through the runtime permission check.
     */
    private void selectorImg() {
        new AlertDialog.Builder(this)
                .setTitle("选择商品图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestCameraPermission();
                                } else {
                                    openCamera();
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens the camera only when camera, write-storage and read-storage permissions are all
     * granted. Otherwise all three are requested together under code 3: through an explanation
     * dialog if any permission needs a rationale, or directly if none does. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(GoodsDetailEditActivity.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(GoodsDetailEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(GoodsDetailEditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {// 无权限申请权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(GoodsDetailEditActivity.this, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(GoodsDetailEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(GoodsDetailEditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 应该给用户一个解释，为什么要申请授权
                new AlertDialog.Builder(GoodsDetailEditActivity.this).setMessage("申请相机和内存卡权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(GoodsDetailEditActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE1);
                            }
                        }).show();
            } else {
                // 不需要解释权限，可以直接请求授权
                ActivityCompat.requestPermissions(GoodsDetailEditActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("requestPermission", "onRequestPermissionsResult反应了吗"
                + ActivityCompat
                .shouldShowRequestPermissionRationale(GoodsDetailEditActivity.this, Manifest.permission.CAMERA));
        if (requestCode == CAMERA_REQUEST_CODE1) {
            // grantResults indexes 0–2 follow the request array order: CAMERA,
            // WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE. The camera opens only if all three
            // are granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
                Log.d("requestPermission", "onRequestPermissionsResult" + ActivityCompat
                        .shouldShowRequestPermissionRationale(GoodsDetailEditActivity.this, Manifest.permission.CAMERA));
            } else {
                Log.d("requestPermission", "没有权限，下面在判断下就弹吐司了" + ActivityCompat
                        .shouldShowRequestPermissionRationale(GoodsDetailEditActivity.this, Manifest.permission.CAMERA));
                // After a denial, a false rationale for a permission usually means the user asked
                // not to be prompted again. In that case the toast points to the system settings.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(GoodsDetailEditActivity.this, Manifest.permission.CAMERA)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(GoodsDetailEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(GoodsDetailEditActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "相机和内存卡权限已被禁止,请在设置中打开", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The super call runs for every request code, after the camera check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * With storage mounted, the camera writes the full image to the shared file through imageUri;
     * from N on this is a content URI with a read grant. Without storage, the camera starts with
     * no output target and imageUri is not updated, and onActivityResult then refuses the result.
     */
    private void openCamera() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (hasSdcard()) {
            intentFromCapture.putExtra("return-data", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageUri = FileProvider.getUriForFile(GoodsDetailEditActivity.this, "com.dorlania.fApp.fileProvider", new File(goodsFilePath, imgName));
            } else {
                imageUri = Uri.fromFile(new File(goodsFilePath, imgName));
            }
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intentFromCapture.putExtra("noFaceDetection", true); //去除人脸检测
        }
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }

    /**
     * True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as absent.
     */
    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Fills the form from the Intent extras. A product_picture of "0" shows the default drawable.
     * Any other value is treated as a path under the base URL and loaded by Picasso without
     * blocking.
     */
    private void setDataToEditText() {
        Intent intent = getIntent();
        mId = intent.getStringExtra("product_id");
        mGoodsDetailEditName.setText(intent.getStringExtra("product_name"));

        if ("0".equals(intent.getStringExtra("product_picture"))) {
            mGoodsDetailEditImg.setImageResource(R.drawable.moren);
        } else {
            Picasso.with(GoodsDetailEditActivity.this)
                    .load(url + intent.getStringExtra("product_picture").toString().trim())
                    .into(mGoodsDetailEditImg);
        }
        mGoodsDetailEditPrice.setText(intent.getStringExtra("price"));
        mGoodsDetailEditStockNums.setText(intent.getStringExtra("count"));
        mGoodsDetailEditTranistPrice.setText(intent.getStringExtra("freight"));
    }

    /**
     * Writes a null String as JSON null and reads JSON null as "". For example, "ret_msg": null
     * parses to "".
     */
    public class StringNullAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

        @Override
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }
    }

    /**
     * Binds the view fields. It must run before any method that touches them.
     */
    private void init() {
        mGoodsDetailBack = findViewById(R.id.rl_goods_detail_back);
        mGoodsDetailEditName = findViewById(R.id.edit_goods_detail_edit_name);
        mGoodsDetailEditImg = findViewById(R.id.iv_goods_detail_edit_img);
        mGoodsDetailEditPrice = findViewById(R.id.edit_goods_detail_edit_price);
        mGoodsDetailEditStockNums = findViewById(R.id.edit_goods_detail_edit_stock_nums);
        mGoodsDetailEditTranistPrice = findViewById(R.id.edit_goods_detail_edit_tranist_price);
        mBtnGoodsCommitDetailEditQuXiao = findViewById(R.id.btn_goods_detail_edit_commit_quxiao);
        mGoodsDetailEditCommitNewGoods = findViewById(R.id.btn_goods_detail_edit_commit_new_goods);
        mBtnGoodsDetailEditCommit = findViewById(R.id.btn_goods_detail_edit_commit);
    }

    /**
     * Returns StringNullAdapter only for String. Returning null for other types lets Gson fall
     * back to its own adapters for them.
     */
    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }
}
