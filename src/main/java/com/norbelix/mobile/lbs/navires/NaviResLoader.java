package com.norbelix.mobile.lbs.navires;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 导航引擎的语音资源读取：按路径（本地文件，否则 assets 中的文件）从 offset 处读取至多 expLen 字节。
 */
public class NaviResLoader {

	/**
	 * @return 读入 out 的字节数，资源不存在或读取失败时返回 -1
	 */
	public static int Load(String url, int offset, int expLen, byte[] out) {
		if (url == null || out == null || offset < 0) {
			return -1;
		}
		int len = Math.min(expLen, out.length);
		File file = new File(url);
		try {
			if (file.isFile()) {
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				try {
					raf.seek(offset);
					return readFully(raf, null, out, len);
				} finally {
					raf.close();
				}
			}
			InputStream is = QHAppFactory.getContext().getAssets().open(url);
			try {
				long skipped = 0;
				while (skipped < offset) {
					long n = is.skip(offset - skipped);
					if (n <= 0) {
						return -1;
					}
					skipped += n;
				}
				return readFully(null, is, out, len);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return -1;
		}
	}

	private static int readFully(RandomAccessFile raf, InputStream is, byte[] out, int len) throws java.io.IOException {
		int total = 0;
		while (total < len) {
			int n = raf != null ? raf.read(out, total, len - total) : is.read(out, total, len - total);
			if (n < 0) {
				break;
			}
			total += n;
		}
		return total == 0 && len > 0 ? -1 : total;
	}
}
