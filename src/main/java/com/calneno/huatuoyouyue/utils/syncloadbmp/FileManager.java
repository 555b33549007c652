/*
 * Builds the folder path under the app root directory where doctor image thumbnails are kept; both
 * SD-card branches produce the same string.
 */
package com.calneno.huatuoyouyue.utils.syncloadbmp;

import com.calneno.huatuoyouyue.utils.CommonUtil;

public class FileManager {
	
	public static String getSaveFilePath(){
		if (CommonUtil.hasSDCard()) {
	          return CommonUtil.getRootFilePath() + "com.guahao/doc_img_thumb/";
	        }
	        else {
	          return CommonUtil.getRootFilePath() + "com.guahao/doc_img_thumb/";
	        }
	}
}
