package com.galnenia.iruna_alpha.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnenia.iruna_alpha.AppContext;
import com.galnenia.iruna_alpha.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** One image entry of a zip archive of the assets, such as an icon of ui.zip. */
public class DatArchive {
    private Bitmap bitmap;

    /** Reads the entry of the archive; false when the archive or the entry is missing. */
    public boolean load(String zipName, String entryPath) {
        release();
        try (ZipInputStream zip = new ZipInputStream(AppContext.context.getAssets().open(zipName))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals(entryPath)) {
                    bitmap = BitmapFactory.decodeStream(zip);
                    return bitmap != null;
                }
            }
        } catch (IOException e) {
            ErrorLogger.log(e, zipName);
        }
        return false;
    }

    /** The image, or null when none is loaded. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
