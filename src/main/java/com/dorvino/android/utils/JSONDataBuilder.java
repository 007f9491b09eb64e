/*
 * Builds flat JSON object text by appending comma-separated quoted key/value pairs to a buffer and
 * wrapping them in braces on output.
 */
package com.dorvino.android.utils;

import java.io.UnsupportedEncodingException;

public class JSONDataBuilder {
	StringBuffer strBuilder;
	
	public JSONDataBuilder(){
		strBuilder = new StringBuffer();
	}
	
	public String toJSONString(){
		return "{" + strBuilder.toString() + "}";
	}
	
	public void putData(String strKey, String strValue){
		// A null value becomes the quoted string, so putData("a", null) yields "a":"null".
		if(strValue == null){
			strValue = "null";
		}
		
		if(strBuilder.length() > 0)
			strBuilder.append(",");
		strBuilder.append("\"").append(escape(strKey)).append("\"");
		strBuilder.append(":");
		// A value starting with "{" is inserted raw and unescaped, so another builder's
		// toJSONString output nests as an object.
		if(strValue.startsWith("{")){
			//表示value是一个{},那么就不允许再加引号了
			strBuilder.append(strValue);
		}else{
			strBuilder.append("\"").append(escape(strValue)).append("\"");
		}
	}
	
	public void putData(byte[] rawKey, byte[] rawValue){
		if(strBuilder.length() > 0)
			strBuilder.append(",");
		try {
			strBuilder.append("\"").append(escape(new String(rawKey, "UTF-8"))).append("\"");
			strBuilder.append(":");
			strBuilder.append("\"").append(escape(new String(rawValue, "UTF-8"))).append("\"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	// 转义JSON字符串中的特殊字符
	private static String escape(String text){
		if(text == null)
			return null;
		// Backslashes are doubled first so those added for quotes are not doubled again; a"b
		// becomes a\"b.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
}
