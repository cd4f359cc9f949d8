/*
 * Base activity shared by the app's screens, holding photo helpers, form-field helpers and copies
 * of the database file to and from an export folder. Photos pass through scalePhoto to shrink them
 * toward a 1024 bound, setImageOrientation to rotate them by their EXIF tag, and
 * writeTextOnDrawable to stamp a caption line at the top and at the bottom. exportDB and
 * importDBFromSdCard copy between the database under the data directory and a folder that
 * getFileFolder resolves. getFileFolder picks the app's own external files area above API 29 and a
 * shared external folder otherwise. listOfFolders names those folders, newest first.
 */
package np.com.softwel.suswa_csm;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.db.DbFileNamer;
import app.form.FormIdBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommonActivity extends AppCompatActivity {

    public static final String export_folder = "SUSWA";
    public static final String ex_db_name = "suswa_csm_ex.db";
    public static final String db_path = "/data/np.com.softwel.suswa_csm/databases/";
    /**
     * In this class it is read only by getFileFolder, and only on API 29 or lower.
     */
    public static final String export_path = Environment.getExternalStorageDirectory()+"/"+export_folder+"/";

    public static final String CURRENT_DB_PATH = Environment.getDataDirectory() + "/np.com.softwel.suswa_csm/databases/" + ex_db_name;


    //show alert
    public static  void alertMessage(Context context, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through its OK button.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    //scale font size by image size
    public static int convertToPixels(Context context, int nDP,double metric2)
    {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        // The result is nDP times metric2 over 250, truncated; for a metric of 1000 and nDP 9 that
        // gives 36.
        return (int) (nDP * (metric2/250));
    }


    //calculate proportion of bitmap
    private static Bitmap getScaledBitmap(Bitmap bitmap, int bmpWidth, int bmpHeight, double bitmapRatioW, double bitmapRatioH, int boundBoxInDp, int imageSizeHeight) {

        // Resizing happens only when the width passes imageSizeHeight or the height passes
        // boundBoxInDp; scalePhoto passes 1024 for both, so an 800x600 photo comes back unchanged.
        // A landscape image uses the width rule and any other uses the height rule.
        if (bmpWidth > imageSizeHeight || bmpHeight > boundBoxInDp) {
            Log.v("Response", MessageFormat.format("RESIZING bitmap FROM {0}x{1} ", bmpWidth, bmpHeight));

            if (bmpWidth > bmpHeight) {
                bitmap = scaleDimensFromWidth(bitmap, imageSizeHeight, bmpHeight, bitmapRatioH);
            } else {
                bitmap = scaleDimensFromHeight(bitmap, boundBoxInDp, bmpHeight, bitmapRatioW);
            }
            Log.v("Response", MessageFormat.format("RESIZED bitmap TO {0}x{1} ", bitmap.getWidth(), bitmap.getHeight()));
        }


        return bitmap;

    }

    //scale by height
    private static Bitmap scaleDimensFromHeight(Bitmap bitmap, int boundBoxInhight, int bmpHeight, double bitmapRatioW) {
        // The height becomes the bound or 55 percent of the current height, whichever is smaller,
        // and the width follows the ratio. A 1500x2000 photo gives min(1024, 1100) = 1024 high and
        // 768 wide.
        int  boundy = (int) Math.min(boundBoxInhight,bmpHeight*0.55);
        int  boundx = (int) (boundy*bitmapRatioW);
        return Bitmap.createScaledBitmap(bitmap, boundx, boundy, true);

    }

    //scale by width
    private static Bitmap scaleDimensFromWidth(Bitmap bitmap, int boundBoxInDp, int bmpHeight, double bitmapRatioH) {

            //get new bounds as per width
            int boundx = (int) Math.min(boundBoxInDp,bmpHeight*0.75);
            // The width becomes the bound or 75 percent of the current height, whichever is
            // smaller, and the height follows the ratio. A 4000x3000 photo gives min(1024, 2250) =
            // 1024 wide and 768 high.
            int boundy = (int) (boundx*bitmapRatioH);
            //scale bitmap
            bitmap =  Bitmap.createScaledBitmap(bitmap, boundx, boundy, true);


        return bitmap;
    }


    //scale taken photo
    public static Bitmap scalePhoto(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double bitmapRatioW = 1.0*width/height;
        double bitmapRatioH = 1.0*height/width;
        Bitmap finalBitmap = getScaledBitmap(bitmap, width, height, bitmapRatioW,bitmapRatioH,1024,1024);
        return finalBitmap;
    }


    //set image orientation
    public Bitmap setImageOrientation(File file, Bitmap bitmap){
        // A missing tag, or any orientation other than the three rotations, leaves rotation at 0
        // and the bitmap as it came.
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(file.getCanonicalPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
            if(rotation != 0){
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Setting pre rotate
                Matrix mtx = new Matrix();
                mtx.preRotate(rotation);
                // Rotating Bitmap
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
                // A 90 or 270 degree matrix swaps width and height; the copy turns the result into
                // a mutable ARGB_8888 bitmap.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
            }
            // The orientation value read above is written back as it was. Any IOException from
            // reading or saving the tags is printed, and the bitmap as it stands is returned.
            writeFile(file, orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    //write image orientation
    public static void writeFile(File file, int orientation){
        try {

            ExifInterface exif = new ExifInterface(file.getCanonicalPath());
            // Assuming the image is a JPEG or supported raw format
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation+"");
            // saveAttributes rewrites the image file in place; an IOException here is only
            // printed.
            exif.saveAttributes();
            Log.v("Orientation:", "" + exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //read a file into a byte array
    public byte[] convert(String file_path) throws IOException {

        try (InputStream input = new FileInputStream(file_path)) {

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        }
    }


    public String getEditTextValue(EditText editText, int type) {
        String res = editText.getText().toString().trim();
        // Type 0 keeps blank input as an empty string, while any other type turns it into "0", so
        // numeric fields never come back empty.
        if (type==0){
            res = (res.isEmpty()) ? "" : res;
        }else{
            res = (res.isEmpty()) ? "0" : res;
        }
        return res;
    }

    public void setSpinnerValue(String spin_val, Spinner spinner){
        // Selects the first item equal to spin_val and leaves the selection as it was when nothing
        // matches; a value of "0" then always forces position 0.
        for(int i = 0; i < spinner.getCount(); i++){
            if(spinner.getItemAtPosition(i).equals(spin_val)){
                spinner.setSelection(i);
                break;
            }
        }
        if(spin_val!= null && spin_val.equals("0")) spinner.setSelection(0);
    }


    public void setEditextValue(String edit_text_val, EditText editText){
        // A null value, the text "null" and "0" all show as an empty field, which undoes the "0"
        // that getEditTextValue stores.
        if(edit_text_val != null && !edit_text_val.equals("null") && !edit_text_val.equals("0"))
            editText.setText(edit_text_val);
        else
            editText.setText("");
    }

    public void setEditTextErrorNull(EditText editText){

        editText.setText("");
        editText.setError(null);

    }

    public boolean importDBFromSdCard(String folderName) {
        try {
            // If the root export folder cannot be written, nothing is copied and false is
            // returned.
            File sdcard = getFileFolder("");
            File data = Environment.getDataDirectory();
            if (sdcard.canWrite()) {
                File currentDB = null;
                File backupDB = null;
                String backupDBPath = "";
                //check if file exists
                if((folderName.substring(0,2)).equals("U_")){

                    if(getFile(folderName,folderName+".db").exists()){
                        backupDBPath = folderName+".db";
                    }else {
                        backupDBPath = folderName.substring(2) + ".db";
                    }
                }else{
                    backupDBPath = folderName + ".db";
                }
                currentDB = new File(data, CURRENT_DB_PATH);
                backupDB = getFile(folderName, backupDBPath);

                // Overwrites currentDB with the backup's contents. Any exception before the return
                // gives false, and both channels are closed either way.
                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\tHH:mm");
        return sdf.format(new Date());
    }

    public String getSpinnerValue(Spinner spin_val){
        String spin_value = spin_val.getSelectedItem().toString().trim();
        spin_value = (spin_value.equals("Select")) ? "" : spin_value;
        return  spin_value;
    }

    public String createFormId(String firstname){
        long timestamp = Long.valueOf(Calendar.getInstance().getTimeInMillis());
        return FormIdBuilder.build(firstname, "_", Long.toString(timestamp));
    }

    //export database to another database name
    public  boolean exportDB(String folderName){

        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        //create export folder if not exists
        File fileFolder = getFileFolder(folderName);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }

        //file to be exported
        String exportdbname = DbFileNamer.withExtension(folderName, ".db");

        // The source is the working database under the data directory; the copy goes into the
        // chosen folder under the name that DbFileNamer builds from the folder name.
        File currentDB = new File(data, db_path + ex_db_name);
        File backupDB = getFile(folderName+"/", exportdbname);

        // Replaces any earlier file of the same name in the folder. A failure is printed and gives
        // false.
        try (FileChannel src = new FileInputStream(currentDB).getChannel();
             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            // transferFrom copies the source's full size from position 0. The FileOutputStream
            // already truncated the target, so no part of an older, longer file remains.
            dst.transferFrom(src, 0, src.size());
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }


    }




    public File getFileFolder(String eFolder) {
        File f;
        //if greater than sdk 29
        if (Build.VERSION.SDK_INT > 29) {
            if(eFolder.equals("")){
                f = getExternalFilesDir(export_folder+"/");
            }else {
                f = getExternalFilesDir(export_folder + "/" + eFolder + "/");
            }
        }else{
            if(eFolder.equals("")){
                f = new File(export_path);
            }else{
                f = new File(export_path+eFolder+"/");
            }

            if (!f.exists()) {
                f.mkdirs();
            }
        }

        return f;
    }

    //get file
    public File getFile(String eFolder, String efileName) {
        File fileFolder = getFileFolder(eFolder);
        final File fileName = new File(fileFolder, efileName);

        return fileName;
    }




    //list all the folders
    public List<String> listOfFolders(){

        List<String> treeData = new ArrayList<String>();
        File fileFolder = getFileFolder("");
        // Only directories count; a root that is missing or cannot be listed gives a null array,
        // and the result is then an empty list.
        File[] folderList = fileFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if(folderList !=null && folderList.length > 0){
            // The folders are sorted oldest first by modification time, and each name is then
            // inserted at the front, so the list ends up newest first.
            Arrays.sort(folderList, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.compare(f1.lastModified(), f2.lastModified());
                }
            });

            for (File item : folderList) {
                treeData.add(0, item.getName());
            }
        }

        return treeData;

    }

    //draw a text label at the top and at the bottom of a copy of the bitmap
    public Bitmap writeTextOnDrawable(Context context, Bitmap bitmap, int flag, String topText, String bottomText) {
        // All drawing goes onto a mutable copy, so the bitmap passed in is never drawn on.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Typeface tf = Typeface.createFromAsset(getAssets(), "tnr.ttf");
        Canvas canvas = new Canvas(mutableBitmap);
        int canvasWidth = canvas.getWidth();
        // Text size follows the square root of the pixel area through convertToPixels: for a
        // 1024x768 image that root is about 887, so size 9 becomes 31.
        double metric = Math.sqrt(canvas.getHeight() * canvasWidth);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(1426063360);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(convertToPixels(context, 9, metric));
        Rect textRect = new Rect();
        paint.getTextBounds(topText, 0, topText.length(), textRect);
        //shrink text if it does not fit
        if (textRect.width() >= canvas.getWidth() - 4) {
            paint.setTextSize(convertToPixels(context, 8, metric));
        }
        int xPos = canvas.getWidth() / 2;
        int yPos = canvas.getHeight() / 2;
        paint.descent();
        paint.ascent();
        //background box and top text
        canvas.drawRect(10.0F, textRect.top + 20 - 5, paint.measureText(topText) + 20.0F + 5.0F, textRect.bottom + 20 + 5, paint);
        paint.setColor(-256);
        canvas.drawText(topText, 10.0F, 20.0F, paint);
        paint.setColor(1426063360);
        //background box and bottom text
        int bottomY = canvas.getHeight() - 5;
        canvas.drawRect(10.0F, textRect.top + bottomY - 5, paint.measureText(bottomText) + 20.0F + 5.0F, textRect.bottom + bottomY + 5, paint);
        paint.setColor(-256);
        Rect bottomRect = new Rect();
        paint.getTextBounds(bottomText, 0, bottomText.length(), bottomRect);
        // The bottom text is measured at the size left over from the top text, and falls to size 7
        // only when it would nearly fill the width; its box was already drawn at the earlier size.
        if (bottomRect.width() >= canvas.getWidth() - 4) {
            paint.setTextSize(convertToPixels(context, 7, metric));
        }
        canvas.drawText(bottomText, 10.0F, bottomY, paint);
        return mutableBitmap;
    }


}
