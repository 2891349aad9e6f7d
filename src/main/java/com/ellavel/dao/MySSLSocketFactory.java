/*
 * Two ways to reach the server. getinfo sends a UTF-8 form POST with HttpURLConnection, adds the
 * shared parameters the caller did not set, and reuses JsonDao's URL escaping and response
 * reading. getNewHttpClient builds an Apache HttpClient whose https scheme uses this class.
 * connectSocket opens a plain TCP socket, and createLayeredSocket wraps it in TLS from the
 * platform's default SSLSocketFactory, enabling HTTPS host-name checking before the handshake.
 */
package com.ellavel.dao;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * POST 表单取json；getNewHttpClient() 给要用 HttpClient 的代码（http 和 https）。
 * 本类是 https 的 socket 工厂（系统默认证书校验和主机名校验）。
 */
public class MySSLSocketFactory implements LayeredConnectionSocketFactory {

	/**
	 * The platform default factory, used for every TLS socket this instance layers.
	 */
	private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory
			.getDefault();

	/**
	 * POST params（没有的公共参数 uid, e, platform, pid, mobile 会加上）到 url（原样使用）。
	 * 连接失败或返回码不是 200 时抛 IOException。
	 */
	public static String getinfo(String url, List<NameValuePair> params)
			throws Exception {
		List<NameValuePair> all = new ArrayList<NameValuePair>(params);
		for (NameValuePair p : JsonDao.commonParams()) {
			// A caller's parameter with the same name wins. For example, passing your own "uid"
			// keeps that value and skips the shared one.
			boolean has = false;
			for (NameValuePair q : params) {
				if (p.getName().equals(q.getName())) {
					has = true;
				}
			}
			if (!has) {
				all.add(p);
			}
		}
		// name=value pairs are joined by & and form-encoded as UTF-8.
		byte[] body = URLEncodedUtils.format(all, "UTF-8").getBytes("UTF-8");
		// Only the URL's raw characters are escaped; the cast holds for http and https URLs.
		HttpURLConnection conn = (HttpURLConnection) new URL(
				JsonDao.encodeUrl(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		// The body is written before readBytes, which then checks for 200 and disconnects.
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return new String(JsonDao.readBytes(conn), "UTF-8");
	}

	/** 每次新建一个 HttpClient（用完后调用方 shutdown 它的连接管理器） */
	public static HttpClient getNewHttpClient() {
		// http uses a plain socket factory; https uses a new instance of this class.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new MySSLSocketFactory()).build();
		RequestConfig config = RequestConfig.custom().setConnectTimeout(15000)
				.setSocketTimeout(20000).build();
		// BasicHttpClientConnectionManager keeps a single connection, so one client should serve
		// one thread at a time.
		return HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config).build();
	}

	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		return new Socket();
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
			InetSocketAddress remoteAddress, InetSocketAddress localAddress,
			HttpContext context) throws IOException {
		// Uses the given socket, or a new one from createSocket, and binds a local address only
		// when one is asked for.
		Socket sock = socket != null ? socket : createSocket(context);
		if (localAddress != null) {
			sock.bind(localAddress);
		}
		sock.connect(remoteAddress, connectTimeout);
		// TLS is layered over the already connected socket using the host name, so the certificate
		// is checked against the name rather than the IP.
		return createLayeredSocket(sock, host.getHostName(),
				remoteAddress.getPort(), context);
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port,
			HttpContext context) throws IOException {
		// With autoClose true, closing the TLS socket also closes the underlying one.
		SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
		SSLParameters p = ssl.getSSLParameters();
		// Makes the TLS layer check the certificate's name against target during the handshake.
		p.setEndpointIdentificationAlgorithm("HTTPS");
		ssl.setSSLParameters(p);
		// Handshaking here makes TLS failures surface as an IOException from connectSocket rather
		// than at the first write.
		ssl.startHandshake();
		return ssl;
	}
}
