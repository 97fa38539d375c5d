/*
 * Collects a product picture and four text fields, posts them as one JSON string and reacts to the
 * server's reply. The company register is read once from the local COMPANYDATA table in onCreate.
 * The picture comes either from the gallery or from a camera capture written to a fixed file, and
 * lands in mBitmap. The send button checks every input, builds the body in jsonProduct and posts
 * it; the parsed reply goes into gcc and reaches commitSuccess through handler, which shows the
 * reply message and closes the screen on success.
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
import com.dorlania.fApp.bean.GoodsCommitClass;
import com.dorlania.fApp.utils.BitmapAndStringUtils;
import com.dorlania.fApp.utils.DbSqlOpen;
import com.dorlania.fApp.utils.OkHttpUtil;
import com.dorlania.fApp.utils.SaveBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Adds a product of the logged-in company (register from COMPANYDATA): picture, name, price,
 * stock and freight.
 */
public class GoodsCommitActivity extends Activity {

    /**
     * Request codes: 0 and 1 tell gallery and camera results apart in onActivityResult, and 3 tags
     * the camera permission request in onRequestPermissionsResult.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE1 = 3;
    private TextView mGoodsCommitBack;
    private TextView mGoodsCommitPic;
    private ImageView mGoodsCommitImg;
    private EditText mGoodsCommitName;
    private EditText mGoodsCommitPrice;
    private EditText mGoodsCommitStockNums;
    private EditText mGoodsCommitTranistPrice;
    private Button mGoodsCommit;
    /**
     * Register of the logged-in company, sent as company_register; it stays null if COMPANYDATA
     * has no rows.
     */
    private String sqlRegister;
    /**
     * Last picture that decoded successfully; it is null until one is chosen, and the send step
     * refuses to post while it is null.
     */
    private Bitmap mBitmap;
    /**
     * Parsed reply of the last post, written just before runnable is posted and read by
     * commitSuccess.
     */
    private GoodsCommitClass gcc;
    private String[] items = new String[]{"选择本地图片", "拍照"};
    private String imgName = "picGoodsCommit.jpg";
    /**
     * Folder for the camera capture, resolved once when the activity is constructed; with imgName
     * it names the single file that each capture overwrites.
     */
    private String goodsFilePath = SaveBitmap.isExistsFilePath();
    /**
     * Built on the UI thread when the activity is constructed, so runnable runs commitSuccess
     * where Toast and finish may be called.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            commitSuccess();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_commit);
        mGoodsCommitBack = (TextView) findViewById(R.id.tv_goods_commit_back);
        mGoodsCommitPic = (TextView) findViewById(R.id.tv_goods_commit_pic);
        mGoodsCommitImg = (ImageView) findViewById(R.id.iv_goods_commit_img);
        mGoodsCommitName = (EditText) findViewById(R.id.edit_goods_commit_name);
        mGoodsCommitPrice = (EditText) findViewById(R.id.edit_goods_commit_price);
        mGoodsCommitStockNums = (EditText) findViewById(R.id.edit_goods_commit_stock_nums);
        mGoodsCommitTranistPrice = (EditText) findViewById(R.id.edit_goods_commit_tranist_price);
        mGoodsCommit = (Button) findViewById(R.id.btn_goods_commit);
        // Must run before any post, since jsonProduct reads sqlRegister.
        sqlRegisterData();

        mGoodsCommitBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mGoodsCommitPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorImg();
            }
        });
        mGoodsCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitGoodsDataToServer();
            }
        });
    }

    private void sqlRegisterData() {
        SQLiteDatabase db = new DbSqlOpen(this, "CompanyData.db", null, 1).getReadableDatabase();
        Cursor cursor = db.query("COMPANYDATA", null, null, null, null, null, null);
        // Walks every row and keeps the register of the last one; trim drops spaces stored around
        // the value.
        while (cursor.moveToNext()) {
            sqlRegister = cursor.getString(cursor.getColumnIndex("register")).trim();
        }
        cursor.close();
        db.close();
    }

    private void selectorImg() {
        new AlertDialog.Builder(this)
                .setTitle("选择商品图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Item 0 opens the gallery picker. Item 1 opens the camera at once if
                        // permission is held; otherwise it asks, and the answer arrives in
                        // onRequestPermissionsResult with code 3.
                        if (i == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        } else if (ContextCompat.checkSelfPermission(GoodsCommitActivity.this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            ActivityCompat.requestPermissions(GoodsCommitActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE1);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE1) {
            // An empty grantResults, as on a cancelled request, counts as denied and shows the
            // toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "相机权限已被禁止,请在设置中打开", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        // Removes the previous capture so that, if the camera app writes nothing, decodeFile later
        // returns null and mBitmap keeps its earlier picture rather than an old file.
        new File(goodsFilePath, imgName).delete();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(this, "com.dorlania.fApp.fileProvider", new File(goodsFilePath, imgName));
        } else {
            imageUri = Uri.fromFile(new File(goodsFilePath, imgName));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and captures end here and leave mBitmap unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        // A gallery result is decoded from the content Uri it returns. A camera result carries no
        // image data because the picture was written to EXTRA_OUTPUT, so it is read back from
        // goodsFilePath/imgName.
        if (requestCode == IMAGE_REQUEST_CODE && data != null && data.getData() != null) {
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            bitmap = BitmapFactory.decodeFile(goodsFilePath + "/" + imgName);
        }
        // A picture that fails to decode gives null and is ignored, so the preview and mBitmap
        // keep their previous values.
        if (bitmap != null) {
            mBitmap = bitmap;
            mGoodsCommitImg.setImageBitmap(bitmap);
        }
    }

    private void commitGoodsDataToServer() {
        // Every text field is checked after trimming; for example, a price of "  " blocks the post
        // just as a missing picture does.
        if (mBitmap == null
                || mGoodsCommitName.getText().toString().trim().isEmpty()
                || mGoodsCommitPrice.getText().toString().trim().isEmpty()
                || mGoodsCommitStockNums.getText().toString().trim().isEmpty()
                || mGoodsCommitTranistPrice.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "有数据为空，请检查！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The body is built from the field values at the moment of the click. A failed request is
        // logged and the screen stays open.
        OkHttpUtil.doPost("http://www.shop.example/product200010.json", jsonProduct(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("!@#$%^&", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx reply is parsed and passed on; other statuses end here and nothing is
                // shown.
                if (response.isSuccessful()) {
                    // Gson gets the factory below, so JSON null strings arrive in gcc as "".
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
                    gcc = gson.fromJson(response.body().charStream(), GoodsCommitClass.class);
                    handler.post(runnable);
                }
            }
        });
    }

    /**
     * Always shows ret_msg. Only ret_code "0000" closes the screen; any other code leaves the
     * inputs in place for another try.
     */
    private void commitSuccess() {
        Toast.makeText(this, gcc.getRet_msg(), Toast.LENGTH_SHORT).show();
        if ("0000".equals(gcc.getRet_code())) {
            finish();
        }
    }

    /**
     * Builds the request body. Price, count and freight go out as the trimmed text of their
     * fields, not as numbers, and the picture as the string from BitmapAndStringUtils. If a put
     * throws, the keys already put are still returned.
     */
    private String jsonProduct() {
        JSONObject mJsonobjData = new JSONObject();
        try {
            mJsonobjData.put("company_register", sqlRegister);
            mJsonobjData.put("product_picture", BitmapAndStringUtils.convertIconToString(mBitmap));
            mJsonobjData.put("product_name", mGoodsCommitName.getText().toString().trim());
            mJsonobjData.put("count", mGoodsCommitStockNums.getText().toString().trim());
            mJsonobjData.put("price", mGoodsCommitPrice.getText().toString().trim());
            mJsonobjData.put("freight", mGoodsCommitTranistPrice.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJsonobjData.toString();
    }

    /**
     * Gson asks this factory about every type it meets. Returning null for anything but String
     * lets Gson use its usual adapters, so only String fields get StringNullAdapter.
     */
    public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }

    /**
     * Reads a JSON null as "", so {"ret_msg": null} gives getRet_msg() "" rather than null. A key
     * missing from the JSON is never read, so its field stays null. Writing keeps null as JSON
     * null.
     */
    public class StringNullAdapter extends TypeAdapter<String> {
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }

        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
