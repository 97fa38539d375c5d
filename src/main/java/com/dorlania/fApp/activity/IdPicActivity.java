/*
 * Lets the user pick a picture from the gallery or take one with the camera, asking for camera
 * permission first when it is not held. Either way the picture ends up as imgName inside
 * idFilePath. A gallery pick is decoded and saved there through SaveBitmap; a camera capture is
 * written there directly by the camera app. Once the file is in place, backWithPic hands it back
 * to the caller and closes the screen.
 */
package com.dorlania.fApp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlania.fApp.R;
import com.dorlania.fApp.utils.SaveBitmap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Picks the licence photo from the gallery or the camera, keeps it as a file in
 * SaveBitmap.isExistsFilePath() and returns result code 5 with extras "Path" (folder) and "Name".
 */
public class IdPicActivity extends Activity {

    /**
     * 0 and 1 separate gallery and camera results, and 3 tags the camera permission request.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE1 = 3;
    private String imgName = "idPic.jpg";
    /**
     * Folder resolved when the activity is constructed; backWithPic reports this same value as
     * "Path".
     */
    private String idFilePath = SaveBitmap.isExistsFilePath();
    private TextView mIdPicBack;
    private TextView mIdPicGallery;
    private TextView mIdPicCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_pic);
        //返回
        mIdPicBack = (TextView) findViewById(R.id.tv_id_pic_back);
        mIdPicBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //选择本地图片
        mIdPicGallery = (TextView) findViewById(R.id.tv_id_pic_gallery);
        mIdPicGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
            }
        });
        //拍照
        mIdPicCamera = (TextView) findViewById(R.id.tv_id_pic_camera);
        mIdPicCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(IdPicActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(IdPicActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE1);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE1) {
            // An empty grantResults, as on a cancelled request, counts as denied.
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
        //先删旧图, 相机写入后才返回
        new File(idFilePath, imgName).delete();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(this, "com.dorlania.fApp.fileProvider", new File(idFilePath, imgName));
        } else {
            imageUri = Uri.fromFile(new File(idFilePath, imgName));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture sets no result and leaves the screen open for another try.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == IMAGE_REQUEST_CODE && data != null && data.getData() != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                // Only a non-null return from saveBitmap leads back to the caller; otherwise the
                // screen stays open.
                if (SaveBitmap.saveBitmap(bitmap, imgName) != null) {
                    backWithPic();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQUEST_CODE && new File(idFilePath, imgName).exists()) {
            //相机已写入 idFilePath/imgName
            backWithPic();
        }
    }

    /**
     * Result code 5 carries the folder and the file name so the caller can rebuild the path; the
     * picture itself is not put in the intent.
     */
    private void backWithPic() {
        Intent intent = new Intent();
        intent.putExtra("Path", idFilePath);
        intent.putExtra("Name", imgName);
        setResult(5, intent);
        finish();
    }
}
