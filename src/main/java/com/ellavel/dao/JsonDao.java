/*
 * Fetches raw bytes or text over HTTP GET with java.net's URLConnection. getInfo escapes the URL,
 * appends the shared parameters from commonParams and decodes the reply as UTF-8. download applies
 * the timeouts, and for HTTP, readBytes checks for status 200 and disconnects. commonParams,
 * encodeUrl and readBytes are package-level helpers that MySSLSocketFactory.getinfo reuses for its
 * POST.
 */
package com.ellavel.dao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.os.Build;

import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;

/**
 * 取服务器的json（不解析）
 */
public class JsonDao {

	/**
	 * GET url，加上公共参数（uid, e, platform, pid, mobile）。url 以 "?" 结尾或已带参数。
	 * 连接失败或返回码不是 200 时抛 IOException。
	 */
	public static String getInfo(String url) throws Exception {
		StringBuilder sb = new StringBuilder(encodeUrl(url));
		// "?" is added only when the URL has none. Parameters then follow as &name=value, so
		// "a.php" becomes "a.php?&uid=…".
		if (url.indexOf('?') < 0) {
			sb.append('?');
		}
		for (NameValuePair p : commonParams()) {
			// Values are form-encoded here because encodeUrl ran only over the base URL.
			sb.append('&').append(p.getName()).append('=')
					.append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		return new String(download(sb.toString()), "UTF-8");
	}

	/** GET url，读出返回的字节（file:// 的本地文件直接读出）；连接失败或返回码不是 200 时抛 IOException */
	public static byte[] download(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		// Non-HTTP schemes such as file get no timeouts or status check. https connections are
		// HttpURLConnection subclasses and take the path below.
		if (!(conn instanceof HttpURLConnection)) {
			return read(conn.getInputStream());
		}
		// 15 s to connect and 20 s per read; MySSLSocketFactory uses the same numbers.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(20000);
		return readBytes((HttpURLConnection) conn);
	}

	/** 每个请求都带的参数 */
	static List<NameValuePair> commonParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", PerfHelper.getStringData("p_user_setting")));
		params.add(new BasicNameValuePair("e", JniUtils.getkey()));
		params.add(new BasicNameValuePair("platform", "a"));
		params.add(new BasicNameValuePair("pid", FinalVariable.pid));
		params.add(new BasicNameValuePair("mobile", Build.MODEL));
		return params;
	}

	/** 汉字、空格等编码成 %XX（url 里可能有没编码的中文） */
	static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Steps by code point, so a surrogate pair is encoded as one character.
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			// Control characters, space and everything past '~' are percent-encoded as UTF-8,
			// while %, ? and & pass through, so an already encoded URL isn't encoded twice. A
			// space becomes %20 rather than URLEncoder's "+".
			if (c <= ' ' || c > '~') {
				sb.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8")
						.replace("+", "%20"));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** 读出返回的字节并断开连接；返回码不是 200 时抛 IOException */
	static byte[] readBytes(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + conn.getURL());
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** 读完并关上输入流 */
	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 8 KB chunks until end of stream, holding the whole body in memory.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
