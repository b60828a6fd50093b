/*
 * Replaces every "[i]" in content with params[i], in order, then erases any leftover "[0]" to
 * "[2]"; for example, "Hi [0], [1] left" with "Ann" gives "Hi Ann,  left". Empty content returns
 * "".
 */
package com.cloud.addressbook.util;

import android.text.TextUtils;

public class ContentReplaceParamUtil {
	/**
	 * 传入格式化内容和格式化参数，返回格式化后的内容，格式化内容中应对应参数填入"[0]","[1]"到这样的字符串,参数将按顺序依次顶替
	 * @param content
	 * @param params
	 * @return
	 */
	public static String  formatContent (String content,String ...params){
		if(!TextUtils.isEmpty(content)){
			for (int i = 0; i < params.length; i++) {
				String aimStr="["+i+"]";
				content=content.replace(aimStr, params[i]);
			}
			content=content.replace("[0]","");			
			content=content.replace("[1]","");			
			content=content.replace("[2]","");			
		}else{
			content="";
		}
		return content;
	}
}
