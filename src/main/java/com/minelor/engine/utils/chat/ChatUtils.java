/*
 * Turns chat text with [e]...[/e] symbol tags into HTML image tags sized from a stored width and
 * height. Symbol2Html decodes the bytes and calls replaceSymbolTags, which fills the template's
 * size and passes it to replaceTags. replaceTags finds each tag pair by regex, and expandTemplate
 * fills the template's $-digit references with HTML-escaped group text. Until SetImageSize is
 * called, the size formatted into each tag is -1.
 */
package com.minelor.engine.utils.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatUtils 
{
	/**
	 * $2 is filled later by expandTemplate with the tag's inner text; the two %d are filled by
	 * replaceSymbolTags.
	 */
	private static String htmlTemplate = "<img src='$2.png' width='%d' height='%d'/>";

	/**
	 * Read on every replaceSymbolTags call, so a SetImageSize call affects all later conversions.
	 */
	private static int imageWidth = -1;
	private static int imageHeight = -1;

    public static void initJni() {
		initJNI();
	}
    
    public static void SetImageSize(int width, int height) {
		ChatUtils.imageWidth = width;
		ChatUtils.imageHeight = height;
	}
    
    public static String Symbol2Html(byte[] bytes) {
    	// Decodes with the platform default charset.
    	String code = new String(bytes);
    	String result = replaceSymbolTags(code);
    	// prefix a space when the result starts with an image tag
		if(result.indexOf("<img") == 0){
			result = " " + result;
		}
		
		return result;
	}
    
    public static String GetImageNameWithCode(String imgCode){
    	// image name is the text between the first ']' and the last '['
    	int first = imgCode.indexOf("]");
    	int last = imgCode.lastIndexOf("[");
    	
    	// Example: "[e]smile[/e]" has its first ']' at 2 and its last '[' at 8, so substring(3, 8)
    	// gives "smile" and the result is "smile.png"; a missing '[' makes substring throw.
    	String img = imgCode.substring(first + 1, last);
    	
    	return String.format("%s.png", img);
    }
	
    public static String replaceSymbolTags(String code)
    {
		return replaceTags(code, "e", String.format(htmlTemplate, imageWidth, imageHeight));
    }
    
    public static String replaceTags(String code, String tag, String htmlTemplate)
    {
   		// matches "[tag]...[/tag]"; the inner text is group 2
   		String pattern = "(\\[" + tag + "\\])(.[^\\[]*)(\\[/" + tag + "\\])";
   		// The tag is inserted into the pattern unquoted, and CASE_INSENSITIVE lets "[E]" match
   		// too; an empty "[e][/e]" has no inner character for group 2 and is left as is.
   		Matcher m = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(code);
   		StringBuffer sb = new StringBuffer();
   		while (m.find()) {
   			// quoteReplacement keeps any '$' or '\' in the expanded HTML literal instead of
   			// letting appendReplacement read them as group references.
   			m.appendReplacement(sb, Matcher.quoteReplacement(expandTemplate(htmlTemplate, m)));
   		}
   		m.appendTail(sb);
   		return sb.toString();
    }
    
    private static String expandTemplate(String template, Matcher m)
    {
    	StringBuilder out = new StringBuilder();
    	for (int i = 0; i < template.length(); i++) {
    		char c = template.charAt(i);
    		// Only one digit is read, so "$12" inserts group 1 followed by a literal '2'; a
    		// trailing '$' is copied as is.
    		if (c == '$' && i + 1 < template.length() && Character.isDigit(template.charAt(i + 1))) {
    			String value = m.group(template.charAt(++i) - '0');
    			if (value != null) {
    				out.append(escapeHtml(value));
    			}
    		} else {
    			out.append(c);
    		}
    	}
    	return out.toString();
    }
    
    private static String escapeHtml(String s)
    {
    	StringBuilder out = new StringBuilder(s.length());
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		switch (c) {
    			case '&': out.append("&amp;"); break;
    			case '<': out.append("&lt;"); break;
    			case '>': out.append("&gt;"); break;
    			case '"': out.append("&quot;"); break;
    			case '\'': out.append("&#39;"); break;
    			default: out.append(c);
    		}
    	}
    	return out.toString();
    }
    
    
	private native static void initJNI();
}
