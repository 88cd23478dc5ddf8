/*
 * Renders a string into an ImageView as a black-and-white bitmap: a 200x200 QR code, a 526x128
 * CODE_39 barcode that accepts only 13-character input, or a 600x128 CODE_128 barcode. Each method
 * asks ZXing's MultiFormatWriter for a BitMatrix of the same size as its bitmap, then copies it
 * pixel by pixel, true bits black and false bits white. On WriterException the stack trace is
 * printed; only the QR method then clears the image, while the other two leave the view as it was.
 */
package me.rai.dscloud.raifuncom.RaiTools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class RaiBarCode {
    // 產生QR Code
    public void CreateQrCode(ImageView imgview,String code) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix result = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Level H is the highest QR error-correction level, trading data capacity for
            // tolerance of damage to the printed code.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            result = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 200, 200,hints);
            // 圖片產生
            Bitmap mBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 200; i++) {// 200是由你自己長寬決定
                for (int j = 0; j < 200; j++) {
                    // Both setPixel and BitMatrix.get take (x, y), so i is the column and j the
                    // row here; the square size means the loop order does not matter.
                    mBitmap.setPixel(i, j, result.get(i, j) ? Color.BLACK: Color.WHITE);
                }
            }
            imgview.setImageBitmap(mBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            imgview.setImageDrawable(null);
        }
    }
    // 產生OneCodeBar
    public void CreateBarCode(ImageView imgview,String code) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix result = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Any length other than 13 returns before encoding and leaves the view's previous
            // image; for example, a 12-character code draws nothing.
            if(code.length() != 13){
                return;
            }
            result = multiFormatWriter.encode(code, BarcodeFormat.CODE_39, 526, 128,hints);
            // 圖片產生
            Bitmap mBitmap = Bitmap.createBitmap(526, 128, Bitmap.Config.ARGB_8888);
            // Rows run in the outer loop and columns in the inner one, with j as x up to 526 and i
            // as y up to 128, matching the bitmap's width and height.
            for (int i = 0; i < 128; i++) {//128是由你自己長寬決定
                for (int j = 0; j < 526; j++) {
                    mBitmap.setPixel(j, i, result.get(j, i) ? Color.BLACK: Color.WHITE);
                }
            }
            imgview.setImageBitmap(mBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    // 產生ＯneCodeBar
    public void CreateBillBarCode(ImageView imgview,String code) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix result = null;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The loops below assume the matrix is exactly 600 by 128, the same size as the bitmap
            // they fill.
            result = multiFormatWriter.encode(code, BarcodeFormat.CODE_128, 600, 128,hints);
            // 圖片產生
            Bitmap mBitmap = Bitmap.createBitmap(600, 128, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 128; i++) {//128是由你自己長寬決定
                for (int j = 0; j < 600; j++) {
                    mBitmap.setPixel(j, i, result.get(j, i) ? Color.BLACK: Color.WHITE);
                }
            }
            imgview.setImageBitmap(mBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
