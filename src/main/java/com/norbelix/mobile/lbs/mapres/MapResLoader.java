package com.norbelix.mobile.lbs.mapres;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MapResLoader {

	
	/**
	 * 加载地图引擎的资源文件
	 * 
	 * @param scene
	 * 			地图场景
	 * @param res
	 * 			资源类别
	 * @param resName
	 * 			资源名
	 * 
	 * @return 返回二进制数据，未找到时返回null
	 */
	public byte[] load(String scene, String res, String resName){
		// Lookup order is the "<scene>/<res>" directory first, then "render/<scene>/<res>" by exact name,
		// then by name prefix, then the class path; the first hit wins.
		InputStream is = null;
		try {
			String[] files = QHAppFactory.getContext().getAssets().list(scene + File.separator + res);
			// The "<scene>/<res>" listing is checked for resName, the same directory the file is
			// opened from.
			if(Arrays.asList(files).contains(resName)){
				String path = scene + File.separator + res + File.separator + resName;
				is = QHAppFactory.getContext().getAssets().open(path);
			}else{
				String scenePath = "render"+ File.separator + scene + File.separator + res;
				files = QHAppFactory.getContext().getAssets().list(scenePath);
				if(Arrays.asList(files).contains(resName)){
					is = QHAppFactory.getContext().getAssets().open(scenePath + File.separator + resName);
				}
				
				if(is ==null){
					for(int i = 0; i < Arrays.asList(files).size(); i++){
						String fileName = Arrays.asList(files).get(i);
						// Prefix match takes the first listed file whose name starts with resName,
						// so the result depends on the listing order.
						if(fileName.startsWith(resName)){
							String imgPath = scenePath + File.separator + fileName;
							is = QHAppFactory.getContext().getAssets().open(imgPath);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Reached also when an asset lookup threw, since that exception is swallowed above.
			if(is == null){
				is = MapResLoader.class.getResourceAsStream(resName);
			}
		
			if (is != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len = 0;
				// Copies in 4096-byte chunks until end of stream, so the resource size needs no
				// known length.
				while ((len = is.read(buf, 0, buf.length)) != -1) {
					bos.write(buf, 0, len);
				}
				is.close();
				byte[] bs = bos.toByteArray();
				bos.close();
				return bs;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
