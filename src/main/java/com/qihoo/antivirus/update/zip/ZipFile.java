package com.qihoo.antivirus.update.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * A zip archive read from a file, whose entries open their own input streams.
 */
public class ZipFile {
    private final java.util.zip.ZipFile zip;

    public ZipFile(String path) throws IOException {
        zip = new java.util.zip.ZipFile(path);
    }

    public Enumeration<ZipEntry> getEntries() {
        final Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
        return new Enumeration<ZipEntry>() {
            @Override
            public boolean hasMoreElements() {
                return entries.hasMoreElements();
            }

            @Override
            public ZipEntry nextElement() {
                return new ZipEntry(entries.nextElement());
            }
        };
    }

    public void close() throws IOException {
        zip.close();
    }

    public class ZipEntry {
        private final java.util.zip.ZipEntry entry;

        ZipEntry(java.util.zip.ZipEntry entry) {
            this.entry = entry;
        }

        public String getName() {
            return entry.getName();
        }

        public InputStream getInputStream() throws IOException {
            return zip.getInputStream(entry);
        }
    }
}
