/*
 * File helpers that read and write whole text files and append timestamped log lines. They also
 * save an HTTP request dump as a small JSON file and load it back into a RequestDump. The writers
 * go through writeFile, which creates missing parent folders and closes its stream through
 * IoUtils.closeQuietly. The log and dump helpers swallow I/O errors instead of throwing.
 */
package app.fileutil;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.apng.RequestDump;

public class FileUtils
{
    /**
     * Passing a null separator joins the lines with nothing between them, so "a\nb" reads back as
     * "ab".
     */
    public static String readFile(String fileName) throws IOException {
        return readFileLines(fileName, null);
    }

    public static boolean deleteFile(String fileName) {
        // Returns false for an empty name, for a missing file, or when File.delete fails.
        if (!TextUtils.isEmpty(fileName)) {
            File f = new File(fileName);
            if (f.exists()) {
                return f.delete();
            }
        }
        return false;
    }
    
    public static boolean deleteFile(File f){
        if (f.exists()) {
            return f.delete();
        }
        return false;
    }

    public static void writeFile(File f, String content, boolean appendFile) throws IOException {
        // Null or empty content writes nothing and does not even create the file.
        if (TextUtils.isEmpty(content)) return;
        
        f.getParentFile().mkdirs();

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(f, appendFile);
            // String.getBytes() uses the platform default charset.
            fos.write(content.getBytes());
            fos.flush();
        }
        finally
        {
            IoUtils.closeQuietly(fos);
        }
    }

    public static void writeLog(Context context, String tag, String content) {
        
        try
        {
            // Builds a line such as "1700 net ok\n" with null tag or content written as "null",
            // then appends it to the log file.
            content = System.currentTimeMillis() + " " + (tag == null ? "null" : tag) + " " + (content == null ? "null" : content) + "\n";
            writeFile(FilePaths.getLogFile(context), content, true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static String readFileLines(String fileName, String lineSeparator) throws IOException {
        // Returns null for an empty name, but a missing file makes FileReader throw
        // FileNotFoundException.
        if (TextUtils.isEmpty(fileName)) return null;

        File f = new File(fileName);

        StringBuilder sb = new StringBuilder();

        BufferedReader br = null;

        try
        {
            br = new BufferedReader(new FileReader(f));

            String line = null;
            while ( (line = br.readLine()) != null)
            {
                sb.append(line);
                // The separator follows every line, the last one included, so "a\nb" with "\n"
                // gives "a\nb\n".
                if (lineSeparator != null) sb.append(lineSeparator);
            }
        }
        finally
        {
            IoUtils.closeQuietly(br);
        }

        return sb.toString();
    }
    
    public static String saveRequest(File dir, String dumpName, String url, JSONObject json, boolean encrypt){
        return saveRequest(dir, dumpName, url, json, null, encrypt);
    }

    public static String saveRequest(File dir, String dumpName, String url, JSONObject json, String dump_file, boolean encrypt){
        if(!dir.exists()){
            dir.mkdirs();
        }
        
        File f = new File(dir, dumpName);
        
        JSONObject dump = new JSONObject();
        try
        {
            dump.put("url", url);
            dump.put("body", json);
            // A null dump_file is stored as an empty string.
            dump.put("dump_file", dump_file == null ? "" : dump_file);
            dump.put("encrypt", encrypt);
            
            // Overwrites any earlier dump of the same name.
            writeFile(f, dump.toString(), false);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // The path is returned even when the write failed and only a stack trace was printed.
        return f.getAbsolutePath();
    }

    public static RequestDump loadRequest(String path){
        String body;
        try
        {
            body = FileUtils.readFile(path);

            JSONObject json = new JSONObject(body);

            RequestDump rd = new RequestDump();
            // optString gives an empty string for a missing key, optJSONObject gives null, and
            // encrypt defaults to false.
            rd.setUrl(json.optString("url"));
            rd.setBody(json.optJSONObject("body"));
            rd.setDumpFile(json.optString("dump_file"));
            rd.setEncrypt(json.optBoolean("encrypt", false));

            return rd;
        }
        catch (Throwable e)
        {
            
        }
        
        // Any failure, including an unreadable file or invalid JSON, ends here with null.
        return null;
    }
}
