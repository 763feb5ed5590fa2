package com.jaltatia.apas.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Helper class to give convenient file and input stream
 * reader
 */
public final class ReadFully {

    static final int BUF_SIZE = 8 * 1024;

    /**
     * Every reader decodes as UTF-8 whatever the platform default charset is.
     */
    private static final String CHARSET_UTF8 = "UTF-8";

    private ReadFully() {

    }

    /**
     * Read an entire file at a specific url.
     * 
     * @param url A <code>URL</code> representing the source file.
     * @return A <code>String</code> containing the contents of the file.
     * @throws IOException if an I/O problems occur.
     */
    public static String readFully(URL url) throws IOException {
        InputStream in = url.openStream();
        Reader r = null;
        try {
            r = new InputStreamReader(in, CHARSET_UTF8);
            return readFully(r);
        } finally {
            in.close();
            r.close();
        }
    }

    /**
     * Read an entire file.
     * 
     * @param file A <code>File</code> representing the source file.
     * @return A <code>String</code> containing the contents of the file.
     * @throws IOException if an I/O problems occur.
     */
    public static String readFully(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        InputStreamReader inStreamReader = new InputStreamReader(in, CHARSET_UTF8);
        try {
            return readFully(inStreamReader);
        } finally {
            // Closing the reader also closes the FileInputStream it wraps.
            inStreamReader.close();
        }
    }

    /**
     * Read an entire sequence of characters from an open <code>Reader</code>.
     * 
     * @param reader Open <code>Reader</code> object to read charactes from.
     * @return <code>String</code> representing the characters read from the <code>reader</code> stream.
     * @throws IOException if an I/O error occurs.
     */
    public static String readFully(Reader reader) throws IOException {
        // Reads in chunks of BUF_SIZE (8192) chars until read() returns -1. The reader is not
        // closed here; the caller owns it.
        char[] buffer = new char[BUF_SIZE];
        int bufferLength = 0;
        StringBuilder textBuffer = new StringBuilder();
        // bufferLength starts at 0 so the loop runs at least once. A zero-length read appends
        // nothing and the loop keeps going.
        while (bufferLength != -1) {
            bufferLength = reader.read(buffer);
            if (bufferLength > 0) {
                textBuffer.append(new String(buffer, 0, bufferLength));
            }
        }

        return textBuffer.toString();
    }
}
