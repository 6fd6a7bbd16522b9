/*
 * Reads a stream as UTF-8 line by line and ends every line, the last included, with a newline,
 * which is why callers strip newlines. On an IOException it returns the text read so far.
 */
package com.quavetia.o2osh_user;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RestClient {
	// 逐行读取输入流，每行后加"\n"
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
