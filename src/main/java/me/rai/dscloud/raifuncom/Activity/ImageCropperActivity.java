/*
 * Lets the user replace their avatar, from the gallery picker or from the camera. On start it
 * shows the current avatar read from the stored user JSON. onActivityResult turns the returned
 * image into a PNG file through bitmapToFile. For camera shots it first rotates the bitmap by the
 * EXIF angle that readPictureDegree reads and rotateImage applies. The file then goes to
 * ApiService.setAvatar, and apiServiceDelegate handles the reply by storing the returned user data
 * and closing the screen with a reload result. Both flows write the same file name, so each new
 * image overwrites the last one.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.MeUserData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCropperActivity extends Activity {

    /**
     * Request codes for startActivityForResult. onActivityResult checks only for SELECT_PICTURE,
     * so any other successful result, including CAPTURE_PICTURE, takes the camera branch.
     */
    int SELECT_PICTURE = 200;
    int CAPTURE_PICTURE = 300;
    ImageView mImageView;
    RaiUserData mRaiUserData;
    ApiService mApiService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropper);
        Button selectBtn = findViewById(R.id.camerabtn);
        mImageView = findViewById(R.id.imageView);
        mRaiUserData = new RaiUserData(this);

        // The saved user data is a JSON string. If it fails to parse, the catch leaves the
        // layout's default image in place, and the buttons below are still wired.
        String userData = mRaiUserData.getUserData();
        JSONObject  jsonObject;
        try {
            jsonObject = new JSONObject(userData);
            MeUserData meUserData = new MeUserData(jsonObject);
            // An empty avatar string means no avatar is set, so Glide is not asked to load
            // anything.
            if(!meUserData.getAvatar().equals("")) {
                Glide.with(this).load(meUserData.getAvatar()).centerCrop().into(mImageView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                captureImage();
            }
        });

        Button selectPicbtn = findViewById(R.id.picbtn);
        selectPicbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageChooser();
            }
        });

        mApiService = new ApiService(this);

        // The delegate must be assigned before any setAvatar call, because this activity learns
        // the upload outcome only through it.
        mApiService.delegate = apiServiceDelegate;
    }


    /**
     * Opens the system chooser for any image type via ACTION_GET_CONTENT. The pick comes back in
     * onActivityResult as a content URI under SELECT_PICTURE.
     */
    void imageChooser() {

        // create an instance of the
        // intent of the type image
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        // pass the constant to compare it
        // with the returned requestCode
        startActivityForResult(Intent.createChooser(i, "select pic"), SELECT_PICTURE);
    }

    /**
     * Asks a camera app for a photo without passing an output URI, so the result carries only a
     * small bitmap in the "data" extra, which onActivityResult reads.
     */
    void captureImage(){
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, CAPTURE_PICTURE);
    }

    /**
     * Results other than RESULT_OK are ignored entirely, leaving the preview and the stored avatar
     * unchanged.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // checking for img request
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {

                Uri selectedImageUri = data.getData();
                if (null != selectedImageUri) {
                    // update the preview image in the layout
                    mImageView.setImageURI(selectedImageUri);

                    // The picked image is a content URI, not a file path, so it is copied into a
                    // file for the upload.
                    File avatarFile;
                    try (InputStream imageStream = getContentResolver().openInputStream(selectedImageUri)) {
                        // decodeStream loads the whole image into memory. Try-with-resources
                        // closes the stream after the PNG has been written.
                        avatarFile = bitmapToFile(this, BitmapFactory.decodeStream(imageStream), "profile.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // bitmapToFile returns its File even when writing failed, so an empty file
                    // counts as failure here and nothing is uploaded.
                    if (avatarFile == null || avatarFile.length() == 0) {
                        return;
                    }
                    mApiService.setAvatar(avatarFile);
                }
            }else{
                // The thumbnail is written once so its EXIF orientation can be read from a real
                // path. It is then rotated and written again over the same file.
                Bitmap imageBitmap = (Bitmap) (data.getExtras().get("data"));
                if (null != imageBitmap) {
                    File profileFile = bitmapToFile(this, imageBitmap, "profile.png");
                    int read = readPictureDegree(profileFile.getPath());
                    // rotateImage recycles imageBitmap, so only rotateBitmap may be used from here
                    // on. With an angle of 0 it is an unrotated copy.
                    Bitmap rotateBitmap = rotateImage(imageBitmap , read);
                    profileFile = bitmapToFile(this, rotateBitmap, "profile.png");
                    // update the preview image in the layout
                    mImageView.setImageBitmap(rotateBitmap);
                    if (profileFile == null || profileFile.length() == 0) {
                        return;
                    }
                    mApiService.setAvatar(profileFile);

                }
            }
        }
    }

    /**
     * Encodes the bitmap as PNG into memory and writes the bytes to newName at the root of
     * external storage, replacing any earlier contents. The quality argument 0 is ignored because
     * PNG is lossless. Any exception is only printed, and the File is still returned, possibly
     * empty or missing, which is why callers check its length.
     */
    public static File bitmapToFile(Context context, Bitmap croppedBitmap, String newName) {
        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory() + File.separator +newName);
            file.createNewFile();
            //Convert bitmap to byte array
            Bitmap bitmap = croppedBitmap;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapData = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }


    /**
     * Maps the EXIF orientation tag of the file at path to a clockwise angle: ROTATE_90,
     * ROTATE_180 and ROTATE_270 give 90, 180 and 270. Any other tag value, a missing tag or an
     * unreadable file gives 0.
     */
    int readPictureDegree(String path)  {
        Float degree = 0f;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270f;
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree.intValue();
    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering on. createBitmap recomputes
     * the bounds, so a 90 degree turn of a 160 by 120 image yields 120 by 160. The source is
     * recycled afterwards and must not be drawn again.
     */
    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return bmp;
    }

    /**
     * Handles upload replies keyed by the "APIName" string. On SETAVATAR it saves the returned
     * user object and its display name, then ends the activity with reload set to "setting" so the
     * caller can refresh.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject response) throws JSONException {
            switch (response.getString("APIName")) {
                case "SETAVATAR":
                    MeUserData meUserData = new MeUserData(response.getJSONObject("data"));
                    mRaiUserData.setDisplayName(meUserData.display_name);
                    mRaiUserData.setUserData(response.getJSONObject("data"));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("reload", "setting");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String reason, ServiceDelegate.APIName apiName) {
            switch (apiName) {

            }
        }
    };
}
