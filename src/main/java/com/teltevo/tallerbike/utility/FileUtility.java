package com.teltevo.tallerbike.utility;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Files under the external storage root. Documents go to PDFUtility.PDF_FILE_MAIN
 * ("Download/TallerAlpha/"), the path the share and print helpers read back.
 */
public class FileUtility {

    /**
     * The file PDF_FILE_MAIN + name, with its directory created. The file itself is not created.
     */
    public static File newFile(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), PDFUtility.PDF_FILE_MAIN + name);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Writes the text to dir + name under the external storage root, replacing any old file.
     * Returns null when it cannot be written.
     */
    public static File newFile(String content, String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(content.getBytes("UTF-8"));
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the Base64 text into PDF_FILE_MAIN + folder + "/" + name.
     */
    public static boolean saveFileBase64decode(String base64, String folder, String name) {
        if (Utility.IS_EMPTY_OR_NULL(base64)) {
            return false;
        }
        File file = newFile(folder + "/" + name);
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves a downloaded body to PDF_FILE_MAIN + name.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String name) {
        if (body == null) {
            return false;
        }
        File file = newFile(name);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, false)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
