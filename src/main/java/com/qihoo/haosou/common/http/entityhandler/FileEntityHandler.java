/*
 * Streams an HTTP entity's body into a local file, either fresh or appended for resume, and
 * reports progress through an EntityCallBack. handleEntity creates the target if it is absent,
 * copies the body in 1024-byte chunks and checks the byte count against the expected total. A stop
 * flag aborts the copy.
 */
package com.qihoo.haosou.common.http.entityhandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class FileEntityHandler {
    /**
     * The stop flag is checked before and after opening the content and after each chunk; once it
     * is set, handleEntity throws IOException.
     */
    private boolean mStop = false;

    public boolean isStop() {
        return mStop;
    }

    public void setStop(boolean stop) {
        this.mStop = stop;
    }

    public Object handleEntity(HttpEntity entity, EntityCallBack callback,
                                      String target, boolean isResume) throws IOException {
        File file = null ;
        FileOutputStream fos = null ;
        InputStream in = null;
        long contentLen = 0L;
        long totalLen = 0L;
        long readTotalLen = 0L;
        // A null or blank target skips all work, and the method returns null.
        if(target != null && target.trim().length() != 0 ) {
            file = new File(target);
            if(!file.exists()) {
                file.createNewFile();
            }

            if(this.mStop) {
                throw new IOException("user stop download thread");
            }

            // On resume, the bytes already in the file count as read and new data is appended
            // after them.
            if(isResume) {
                readTotalLen = file.length();
                fos = new FileOutputStream(target,true);
            } else {
                fos = new FileOutputStream(target);
                readTotalLen = 0L;
            }

            try {
                if(this.mStop) {throw new IOException("user stop download thread");}

                in = entity.getContent();
                if(this.mStop){throw new IOException("user stop download thread");}

                contentLen = entity.getContentLength();
                // Example: 500 bytes on disk plus a content length of 1000 gives a total of 1500.
                // An unknown length, which is negative, turns off both size checks.
                totalLen = contentLen+readTotalLen;
                byte[] buffer = new byte[1024];

                int readLen;
                while((readLen = in.read(buffer,0,buffer.length)) > 0) {
                    fos.write(buffer,0,readLen);
                    readTotalLen +=readLen;
                    callback.callBack(totalLen, readTotalLen, false);
                    if(this.mStop){throw new IOException("user stop download thread");}
                    if(contentLen > 0L && readTotalLen > totalLen) {
                        throw new IOException("fatal error");
                    }
                }

                // The finishing callback fires before the final size check, so it is reported even
                // when that check then throws.
                callback.callBack(totalLen, readTotalLen, true);
                if(contentLen > 0L && readTotalLen != totalLen) {
                    throw new IOException("fatal error");
                }

            } finally {
                if(fos != null) {fos.close();}
            }
        }

        return file;
    }
}
