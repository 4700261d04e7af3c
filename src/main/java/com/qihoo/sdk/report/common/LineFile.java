/*
 * Treats a file as newline-separated records addressed by index. reload opens the file, creating
 * it and its directories if missing, and scans it once into lineRanges, the byte span of each line
 * without its terminator; reads then seek straight to a span. Every write (appendLine,
 * replaceLastLine, deleteFirstLine) ends by calling close, which clears the spans and the ready
 * flag. reload must therefore run before the next read or write, or they return an empty result or
 * false. The write methods are synchronized on the instance; reload and the reads are not.
 */
package com.qihoo.sdk.report.common;

import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 按行读写文件
 */
public final class LineFile {
    /**
     * Longest line readLine will return, 20 × 1024 = 20480 bytes; a longer line comes back as an
     * empty array.
     */
    private long maxReadSize = 20 * 1024;
    private List<LineRange> lineRanges = new ArrayList<LineRange>(64);

    /**
     * 文件路径
     */
    private String filePath = "";

    private BufferedRandomAccessFile file = null;

    /**
     * Set only after reload finishes its scan; close nulls the handle and clears this flag.
     */
    private boolean ready = false;

    /**
     * @param filePath 文件路径
     */
    public LineFile(String filePath) {
        this.filePath = filePath;
        this.reload();
    }

    /**
     * 重新加载文件
     */
    public void reload() {
        CommonUtil.logDebug("LineFile", "reload");
        // Closing first drops the old handle and spans, so a second reload does not add duplicate
        // ranges.
        this.close();

        try {
            File f = new File(filePath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (f.exists() == false) {
                CommonUtil.logDebug("LineFile", "\u5f00\u59cb\u521b\u5efa\u6587\u4ef6" + this.filePath);
                try {
                    f.createNewFile();
                    CommonUtil.logDebug("LineFile", "\u6587\u4ef6" + this.filePath + "\u521b\u5efa\u6210\u529f");
                } catch (Throwable e) {
                    CommonUtil.logError("LineFile", "", e);
                }
            }

            long pointer;
            boolean lineOpen = true;
            int ch;

            file = new BufferedRandomAccessFile(this.filePath, "rws");
            pointer = file.getFilePointer();
            // Scan example for "ab\r\ncd": the '\r' at offset 2 closes span 0–2, and lineOpen
            // stops the following '\n' from adding another span. That '\n' moves the start to 4,
            // and the end of file adds span 4–6.
            while ((ch = file.read()) != -1) {
                if ((ch == '\n' || ch == '\r') && lineOpen) {
                    long endPointer = file.getFilePointer();
                    lineRanges.add(new LineRange(pointer, endPointer - 1));
                    lineOpen = false;
                }
                if (ch == '\n') {
                    pointer = file.getFilePointer();
                    lineOpen = true;
                }
            }
            long endPointer = file.getFilePointer();
            // The tail span is always added, so an empty file yields one span (0,0) and a trailing
            // newline yields a final empty span.
            lineRanges.add(new LineRange(pointer, endPointer));

            ready = true;
        } catch (Throwable e) {
            ready = false;
            CommonUtil.logError("LineFile", "", e);
        }
    }

    /**
     * 获取文件内的数据项数目
     *
     * @return 数据项数目，如果发生错误则为0
     */
    public int getLineCount() {
        try {
            if (!ready) {
                if (QHStatAgent.isLoggingEnabled()) {
                    Log.w("LineFile", "isReady=false");
                }
                return 0;
            }
            // An empty file still holds its single empty span, so length zero is reported as no
            // lines.
            return file.length() == 0 ? 0 : lineRanges.size();
        } catch (Throwable e) {
            CommonUtil.logError("LineFile", "", e);
            return 0;
        }
    }

    /**
     * 按行号读取指定行数据
     *
     * @param line 行号，从0开始
     * @return 数据的二进制数组，如果出错或者读取到最长maxReadSize显示,返回0长度的二进制数组
     */
    public byte[] readLine(int line) {
        try {
            if (!ready) {
                if (QHStatAgent.isLoggingEnabled()) {
                    Log.w("LineFile", "isReady=false");
                }
                return new byte[0];
            }

            // An index outside the spans throws and is caught below, giving an empty array.
            LineRange range = lineRanges.get(line);
            long offset = range.start;
            int size = (int) (range.end - range.start);
            if (size > maxReadSize) {
                return new byte[0];
            }
            byte[] buf = new byte[size];
            file.seek(offset);
            file.read(buf, 0, size);
            return buf;
        } catch (Throwable e) {
            CommonUtil.logError("LineFile", "", e);
            return new byte[0];
        }
    }

    /**
     * 读取最后一行数据
     *
     * @return 数据的二进制数组, 如果出错，返回0长度的二进制数组
     */
    public byte[] readLastLine() {
        // On an empty file this reads index 0, the empty span, and returns no bytes.
        int lineCount = getLineCount() - 1;
        if (lineCount < 0) {
            lineCount = 0;
        }
        return readLine(lineCount);
    }

    /**
     * 替换最后一行
     *
     * @param bs 数据二进制数组
     * @return 是否成功
     * @throws IOException 发生IO错误时抛出该异常
     */
    public synchronized boolean replaceLastLine(byte[] bs) throws IOException {
        if (!ready) {
            if (QHStatAgent.isLoggingEnabled()) {
                Log.w("LineFile", "isReady=false");
            }
            return false;
        }

        // start替换行数据的开始坐标
        int lineCount = getLineCount() - 1;
        if (lineCount < 0) {
            lineCount = 0;
        }
        // Cutting at the last span's start keeps every earlier line together with its terminator.
        long start = lineRanges.get(lineCount).start;

        // 文件修改定位到开始位置，截掉之后所有数据
        file.setLength(start);

        // 文档末尾追加内容
        file.seek(start);
        file.write(bs);

        // 释放文档
        this.close();
        return true;
    }

    /**
     * 增加一行数据
     *
     * @param bs 数据二进制数组
     * @return 是否成功
     * @throws IOException 发生IO错误时抛出该异常
     */
    public synchronized boolean appendLine(byte[] bs) throws IOException {
        CommonUtil.logDebug("LineFile", "appenLine");
        if (!ready) {
            if (QHStatAgent.isLoggingEnabled()) {
                Log.w("LineFile", "isReady=false");
            }
            return false;
        }

        // 文档末尾追加内容
        file.seek(file.length());
        // The separator is written before the new record, so an empty file gets no leading blank
        // line and this method never leaves a trailing newline.
        if (file.length() > 0) {
            // 换行
            file.write((byte) '\n');
        }
        file.write(bs);

        // 释放文档
        this.close();
        return true;
    }

    /**
     * 删除第一行
     *
     * @return 是否成功
     */
    public synchronized boolean deleteFirstLine() {
        CommonUtil.logDebug("LineFile", "deleteLine: count: 1");
        if (!ready) {
            if (QHStatAgent.isLoggingEnabled()) {
                Log.w("LineFile", "isReady=false");
            }
            return false;
        }
        // With one span or none, the whole file is deleted; the handle is closed first so the file
        // is released. "ab\n" has two spans, so it does not take this branch.
        if (1 >= lineRanges.size()) {
            this.close();
            FileUtil2.deleteFile(new File(filePath));
            return true;
        }
        // Start of the second line; for "ab\ncd" that is offset 3, so "cd" is copied.
        long start = lineRanges.get(1).start;

        String tmpPath = filePath + ".tmp";
        File tmpFile = new File(tmpPath);
        // A leftover temp file is removed because the stream below opens in append mode and would
        // keep its old bytes.
        if (tmpFile.exists()) {
            FileUtil2.deleteFile(tmpFile);
        }

        // 将指定行之后的内容复制到临时文档
        OutputStream tmpOS = null;
        try {
            tmpFile.createNewFile();
            tmpOS = new FileOutputStream(tmpFile, true);

            byte[] bs = new byte[1024];
            int r;
            file.seek(start);
            while ((r = file.read(bs)) != -1) {
                tmpOS.write(bs, 0, r);
            }

            // 将原文件删除，将临时文件改名为原文件名
            File f = new File(filePath);
            // If the original cannot be deleted, the method falls through to return false.
            if (FileUtil2.deleteFile(f)) {
                tmpFile.renameTo(f);
                return true;
            }
        } catch (Throwable e) {
            CommonUtil.logError("LineFile", "", e);
        } finally {
            try {
                // The handle is closed on every path, so reload is needed before further use.
                this.close();
                if (tmpOS != null) {
                    tmpOS.close();
                }
            } catch (Throwable e) {
                CommonUtil.logError("LineFile", "", e);
            }
        }
        return false;
    }

    /**
     * 文件操作完毕后记得关闭
     */
    public void close() {
        try {
            if (file != null) {
                file.close();
                file = null;
            }
            lineRanges.clear();
        } catch (Throwable e) {
            CommonUtil.logError("LineFile", "", e);
        }
        ready = false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Byte span of one line: start is its first byte, and end is exclusive and stops before the
     * '\r' or '\n' that ended the line.
     */
    final class LineRange {
        public long start;
        public long end;

        public LineRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

}
