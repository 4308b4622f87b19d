/*
 * String helpers for a case-insensitive array lookup, finding the word around a position,
 * collecting regex capture groups, and taking file names and extensions from paths or URLs.
 * GetWordAtIndex builds on GetWordScope, which uses inArray, and UrlEncode encodes only the part
 * that GetFileName returns.
 */
package com.my.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	public static boolean inArray(String input,String[] arr){
		boolean result=false;
		
		for(int i=0;i<arr.length;i++){
			if(arr[i].equalsIgnoreCase(input)){
				result=true;
				break;
			}
		}
		return result;
	}
	public static String GetWordAtIndex(String content,int pos){
		int[] arr=GetWordScope(content, pos);
		int start=arr[0];int end=arr[1];
		
		return content.substring(start, end);
	}
	
	public static int[] GetWordScope(String content,int pos){
		
		// The word runs from just after the nearest separator before pos up to the next separator
		// at or after pos, and any character above 255 also ends a word; pos must lie from 0 to
		// the length. For example, "say hi." with pos 5 gives [4,6], so GetWordAtIndex returns
		// "hi".
		int start=0,end=content.length();
		
		//separator characters
		final String[] seperateChars=new String[]{" ",",",".",";",":","?","!","'","\"","(",")","[","]","\r\n","\r","\n"};
		String chr="";
		//start
		for(int i=pos;i>=0;i--){
			if(i==0) break;
			chr=content.substring(i-1, i);
			if(inArray(chr,seperateChars)||chr.charAt(0)>255){
				start=i;
				break;
			}
			
		}
		//end
		for(int i=pos;i<=content.length();i++){
			if(i==content.length()) break;
			chr=content.substring(i, i+1);
			if(inArray(chr,seperateChars)||chr.charAt(0)>255){
				end=i;
				break;
			}
		}
		
		return new int[]{start,end};
	}
	
	public static List<String> GetMatch(String pattern,String content){
		
		List<List<String>> matches=GetMatches(pattern,content);
		return matches.isEmpty()?new ArrayList<String>():matches.get(0);
		
	}
	
	public static List<List<String>> GetMatches(String pattern,String content){
		List<List<String>> result=new ArrayList<List<String>>();
		
		Pattern pa=Pattern.compile(pattern);
		Matcher ma=pa.matcher(content);
		
		while(ma.find()){
			List<String> list=new ArrayList<String>();
			for(int i=1;i<=ma.groupCount();i++){
				// Null or empty groups are skipped, so list positions need not match group
				// numbers, and a match with no non-empty group adds an empty list.
				if(ma.group(i)==null||"".equals(ma.group(i)))
					continue;
				list.add(ma.group(i));
			}
			result.add(list); 
		}
		
		return result;
		
	}
	
	public static String GetFileName(String path){
		String result = "";
		int idx=path.lastIndexOf("/");
		// A backslash is only looked for when the path has no slash.
		if(idx<0)
			idx=path.lastIndexOf("\\");
		
		if(idx>=0)
			result=path.substring(idx+1);
		else result=path;
		
		return result;
	}
	public static String UrlEncode(String url){
		String result="";
		String fileName=GetFileName(url);
		try {
			// URLEncoder writes a space as +, so each + is turned into %20 for use in a URL path.
			String fileNameEnc=URLEncoder.encode(fileName).replace("+","%20");
		result=url.replace(fileName, fileNameEnc);
		} catch (Exception e) {
			e.printStackTrace();
			result=url;
		}
		
		return result;
	}
	public static String UrlDecode(String input){
		String result = URLDecoder.decode(input).replace("%20", "+");
		return result;
	}
	public static String GetExtName(String path){
		String result = "";
		int idx=path.lastIndexOf(".");
		if(idx>=0)
			result=path.substring(idx);
		
		return result;
	}
}
