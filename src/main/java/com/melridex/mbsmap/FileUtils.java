/*
 * Copies one file to another and returns whether the whole copy succeeded. When the first two
 * bytes are the gzip signature 1f 8b, the data passes through GZIPInputStream.
 */
package com.melridex.mbsmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Turns a cached page back into plain XML. The map server sends map documents gzip-compressed and
 * MBSConnection stores every page as received, so a gzip page is unpacked and any other is copied.
 */
final class FileUtils {

    private FileUtils() {
    }

    static boolean decode(String srcFile, String dstFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(srcFile));
            // mark and reset let the two signature bytes be peeked at and then read again as part
            // of the data.
            in.mark(2);
            int b0 = in.read();
            // A file shorter than two bytes gives -1 here and is copied unchanged.
            int b1 = in.read();
            in.reset();
            if (b0 == 0x1f && b1 == 0x8b) {
                in = new GZIPInputStream(in);
            }
            // dstFile is overwritten. After an error it may be left partly written while false is
            // returned.
            out = new FileOutputStream(new File(dstFile));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            // A corrupt gzip stream also ends here, because GZIPInputStream reports it with an
            // IOException.
            return false;
        } finally {
            try {
                // Closing the gzip wrapper also closes the file stream under it.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
