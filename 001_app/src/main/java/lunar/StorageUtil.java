/*
 * Static Android helpers: checking storage permissions and pointing the user to a fixed package's
 * settings screen, showing a custom centered toast, tinting the status bar, writing a video or a
 * UTF-8 text payload into shared storage, and reading, copying and gzip-plus-Base64 encoding data.
 * The writers choose a route by API level: on Android 10 and later under scoped storage they
 * insert a MediaStore item and stream into its URI, otherwise they write a file directly and, for
 * videos, broadcast a media-scan request. Most failures are caught, printed and reported as false,
 * null or a marker string instead of being thrown.
 */
package lunar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import ad.mediation.R;
import ad.mediation.myapp;

public class StorageUtil {
    //判断手机是否具备存储权限
    public static boolean hasStoragePermission(Context context) {
        // Below API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check1 = context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            int check2 = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            // Both read and write must be granted; either one missing yields false.
            if ((check1 != PackageManager.PERMISSION_GRANTED) ||
                    (check2 != PackageManager.PERMISSION_GRANTED)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    //检查存储权限，由字符串描述使用存储权限的操作内容,已获取权限返回true,反之返回false,并在未获取情况下弹窗提醒
    public static boolean checkStoragePermission(final Activity activity, String method) {
        //低版本 不用检测权限
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check1 = activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            int check2 = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            if ((check1 != PackageManager.PERMISSION_GRANTED) ||
                    (check2 != PackageManager.PERMISSION_GRANTED)) {
                // No permission request is made here; the dialog's button opens the system
                // app-details screen for the package named in the URI, and false is returned at
                // once, before the user responds.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(method + "功能必须依赖存储权限实现。");
                builder.setTitle("未授予存储权限，该功能无法使用");
                builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.parse("package:yyc.xk"));
                        activity.startActivity(localIntent);
                    }
                });
                builder.show();
                return false;
            }
        }
        return true;
    }
    /**
     * Inflates the layout with the activity but builds the Toast from myapp.getContext(); the
     * layout must contain textView1 or setText throws NullPointerException.
     */
    public static void showToast(Activity activity, final String s) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.layout_toast, null);
        TextView textView = (TextView) v.findViewById(R.id.textView1);
        textView.setText(s);
        Toast toast = new Toast(myapp.getContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    
    }
    
    public static void setStatusBarColor(AppCompatActivity activity, int color) {
        // Window.setStatusBarColor only shows when the window draws system bar backgrounds, which
        // the flag enables; any Exception is printed and the call simply ends.
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.setStatusBarColor(color);//这里设置颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Three routes: without both storage permissions it copies into myapp.videoPath and returns
     * true with no media scan; on API 29+ under scoped storage with the stored preference flag
     * true it streams into a new MediaStore video under a fixed relative path; otherwise it copies
     * into myapp.videoPath and broadcasts a scan. fileName is joined to myapp.videoPath by plain
     * string concatenation.
     */
    public static boolean saveVideoToGallery(Context context, String path, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check1 = context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
            int check2 = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            if ((check1 != PackageManager.PERMISSION_GRANTED) ||
                    (check2 != PackageManager.PERMISSION_GRANTED)) {
                StorageUtil.copyFile(path, myapp.videoPath + fileName);
                return true;
            }
            // Environment.isExternalStorageLegacy exists only from API 29, and the
            // short-circuiting && keeps older devices from reaching it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !Environment.isExternalStorageLegacy() &&
                    context.getSharedPreferences("隐私协议250427", Context.MODE_PRIVATE).getBoolean("外置存储", false)) {
                ContentValues values = new ContentValues();
                // Images column constants are inherited from MediaColumns, so the same display
                // name, MIME type and relative path keys apply to this Video insert.
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Movies/星空视频壁纸/");
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // try-with-resources closes both streams even when a read or write fails; an
                // IOException makes the method return false.
                try (InputStream in = new FileInputStream(path);
                     OutputStream out = resolver.openOutputStream(uri)) {
                    //初始化一个缓冲区，临时存放读取到的数据
                    byte[] buffer = new byte[1444];
                    //初始化一个变量，用来存储每一次读取到的字节数
                    int bytesRead;
                    //使用循环不断读取，直到全部读取完毕，如果读取到的字节数不等于-1就一直读取
                    while ((bytesRead = in.read(buffer)) != -1) {
                        //将读取到的字节数存储到输出流中
                        out.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                StorageUtil.copyFile(path, myapp.videoPath + fileName);
                // MEDIA_SCANNER_SCAN_FILE with a file URI asks the media scanner to index the
                // copied file so gallery apps can list it.
                Intent intent2 =
                        new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                File file = new File(myapp.videoPath + fileName);
                Uri uri = Uri.fromFile(file);
                intent2.setData(uri);
                context.sendBroadcast(intent2);
            }
        } else {
            // Below API 23 there is no runtime permission to check, so the copy-and-scan route
            // runs directly.
            StorageUtil.copyFile(path, myapp.videoPath + fileName);
            Intent intent2 =
                    new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            File file = new File(myapp.videoPath + fileName);
            Uri uri = Uri.fromFile(file);
            intent2.setData(uri);
            context.sendBroadcast(intent2);
        }
        return true;
    }
    
    /**
     * Writes json as UTF-8 under a fixed cache name: on API 29+ under scoped storage as a new
     * MediaStore video item in a cache subfolder, otherwise as a file on external storage whose
     * cache folder must already exist, since createNewFile does not create parent folders.
     */
    public static boolean saveCacheFile(Context context, String json) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !Environment.isExternalStorageLegacy()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "data.xki");
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Movies/星空视频壁纸/cache/");
            ContentResolver resolver = context.getContentResolver();
            try {
                // Each call inserts a new item instead of reusing an earlier one; a null URI or
                // stream ends up as a runtime exception, which the second catch turns into false.
                OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
                out.write(json.getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            File file = new File(Environment.getExternalStorageDirectory() + "/星空视频壁纸/cache/data.xki.mp4");
            FileOutputStream out;
            try {
                // A missing cache folder makes createNewFile throw IOException, so false is
                // returned; an existing file is truncated by FileOutputStream before the write.
                if (!file.exists()) {
                    file.createNewFile();
                }
                out = new FileOutputStream(file);
                out.write(json.getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Decodes the whole stream as UTF-8 in 512-char chunks and does not close it, so the caller
     * keeps ownership. An IOException returns null, while an empty stream gives an empty string.
     */
    public static String readStream(InputStream is) {
        try {
            Reader reader = new InputStreamReader(is, "UTF-8");
            char[] rawBuffer = new char[512];
            StringBuffer buffer = new StringBuffer();
            int readSize = 0;
            while ((readSize = reader.read(rawBuffer)) != -1) {
                buffer.append(rawBuffer, 0, readSize);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Uses the platform default charset and joins lines with no separator, so a file holding a,
     * newline, b comes back as ab. Any IOException, including FileNotFoundException for a missing
     * file, returns the string err instead of null.
     */
    public static String readFile(File file) {
        String result = "";
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer("");
            String str = "";
            str = br.readLine();
            while (str != null) {
                buffer.append(str);
                str = br.readLine();
            }
            result = buffer.toString();
        } catch (IOException e) {
            result = "err";
            return result;
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
        return result;
    }
    
    /**
     * Does nothing when fromPath does not exist; otherwise it creates or overwrites toPath. Any
     * exception, such as a missing target folder, is printed and not rethrown.
     */
    public static void copyFile(String fromPath, String toPath) {
        try {
            int bytesum = 0;    // 文件总字节数
            int bytesRead;     // 读取到的字节数
            File oldfile = new File(fromPath);
            if (oldfile.exists()) {
                try (InputStream is = new FileInputStream(fromPath);
                     FileOutputStream fs = new FileOutputStream(toPath)) {
                    byte[] buffer = new byte[1444];
                    //开始读取
                    while ((bytesRead = is.read(buffer)) != -1) {
                        // bytesum is a running total that only feeds the printed progress.
                        bytesum += bytesRead;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, bytesRead);    // 将读取的数据写入输出流
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }
    
    
    
    
    /**
     * Returns null for null or empty input and on I/O failure; str.getBytes() uses the platform
     * default charset, and NO_WRAP keeps the Base64 text on one line.
     */
    public static String gzipBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ByteArrayOutputStream out = null;
        GZIPOutputStream gz = null;
        try {
            out = new ByteArrayOutputStream();
            gz = new GZIPOutputStream(out);
            gz.write(str.getBytes());
            // Closing finishes the deflate stream and writes the gzip trailer, so it must precede
            // toByteArray or the bytes would be incomplete.
            gz.close();
            byte[] bytes = out.toByteArray();
            out.flush();
            out.close();
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
