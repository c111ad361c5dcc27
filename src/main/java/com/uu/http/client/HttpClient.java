/*
 * Sends HTTP GET, form POST and multipart upload requests through HttpURLConnection and returns
 * the response body as bytes or as a string decoded with a caller-chosen charset, gbk by default.
 * Each request method opens a new connection, stores it in conn, applies any caller headers, and
 * ends in getResult, which drains the body and disconnects. getCookies reads the headers of
 * whatever connection conn last held, so it belongs after a request on the same instance. A
 * JVM-wide CookieManager installed at class load carries cookies between requests, and setProxy
 * also changes JVM-wide settings.
 */
package com.uu.http.client;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;

public class HttpClient {
	/**
	 * Replaced by every request, so one instance cannot serve overlapping requests without them
	 * clobbering each other's connection.
	 */
	HttpURLConnection conn;
	static CookieManager manager;
	final String GBK = "gbk";
	static Logger logger = Logger
			.getLogger(HttpClient.class.getName());
	static{
		try {
			// Loads the logging configuration class for its static setup; if it is absent the
			// stack trace is printed and class loading carries on.
			Class.forName("com.uu.http.log.LoadConfigFile");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// As the default handler, this manager keeps every cookie any HttpURLConnection in the JVM
		// receives and sends matching ones on later requests from any instance.
		manager = new CookieManager();
		manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(manager);
	}
	
	/**
	 * These are JVM-wide system properties, so the proxy applies to later connections from every
	 * instance, not just this one; returning this allows chaining.
	 */
	public HttpClient setProxy(String ip, String port) {

		Properties prop = System.getProperties();
		System.getProperties().put("proxySet", "true");
		prop.setProperty("http.proxyHost", ip);
		prop.setProperty("http.proxyPort", port);
		return this;
		
	}

	public String get(String url) throws IOException {

		return get(url, GBK);
	}

	public String get(String url, String charset) throws IOException{

		return get(url, charset, null);
	}
	public byte[] getBytes(String url)throws IOException{
		return getBytes(url,GBK,null);		
	}
	public byte[] getBytes(String url,String charset)throws IOException{
		return getBytes(url,charset,null);		
	}
	/**
	 * charset plays no part in the request itself; the String overloads use it to decode the
	 * returned bytes. A null header map sends only default headers.
	 */
	public byte[] getBytes(String url, String charset,
			Map<String, String> header) throws IOException {
		URL targetUrl = new URL(url);
		conn = (HttpURLConnection) targetUrl.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("GET");
		conn.setInstanceFollowRedirects(true);
		if (header != null) {
			Set<String> keySet = header.keySet();
			for (String s : keySet) {
				conn.setRequestProperty(s, header.get(s));
			}
		}
		return getResult();		
	}
	public String get(String url, String charset,
			Map<String, String> header) throws IOException {
		return new String(getBytes(url, charset,header), charset);
	}

	public String post(String url, String data) throws IOException {
		return post(url, data, GBK, null);
	}

	public String post(String url, String data, String charset)
			throws IOException {
		return post(url, data, charset, null);
	}
	public String upload(String url,Map<String, File> fileMap) throws IOException{
		return upload(url, null, fileMap);
	}
	public String upload(String url,Map<String, String> textMap,
			Map<String, File> fileMap) throws IOException{
		return upload(url,textMap, fileMap,new HashMap<String,String>(),GBK);
	}
	/**
	 * Builds the multipart/form-data body by hand: each non-null text entry, then each non-null
	 * file, becomes a part opened by CRLF--BOUNDARY CRLF. For textMap {a=1} that part reads
	 * CRLF--BOUNDARY CRLF Content-Disposition: form-data; name="a" CRLF CRLF 1. Text values are
	 * encoded with charset, file part headers with the platform default.
	 */
	public String upload(String url, Map<String, String> textMap,
			Map<String, File> fileMap, Map<String,String> header,String charset) throws UnsupportedEncodingException, IOException {
		logger.info("准备上传文件");
		String BOUNDARY = "---------------------------123821742118716";
		try {
			URL targetUrl = new URL(url);
			conn = (HttpURLConnection) targetUrl.openConnection();
			// Only uploads set timeouts: 5 s to connect and 30 s to read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			if (header != null) {
				Set<String> keySet = header.keySet();
				for (String s : keySet) {
					logger.info("设置头信息" + s + ",值为:" + header.get(s));
					conn.setRequestProperty(s, header.get(s));
				}
			}
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = new DataOutputStream(conn.getOutputStream());

			// text
			if (textMap != null) {
				StringBuffer strBuf = new StringBuffer();
				Iterator<String> iter = textMap.keySet().iterator();
				while (iter.hasNext()) {
					String inputName = iter.next();
					String inputValue = textMap.get(inputName);
					if (inputValue == null) {
						continue;
					}
					strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\"" + inputName
							+ "\"\r\n\r\n");
					strBuf.append(inputValue);
				}
				out.write(strBuf.toString().getBytes(charset));
			}
			// file
			if (fileMap != null) {
				Iterator<String> iter = fileMap.keySet().iterator();
				while (iter.hasNext()) {
					String inputName = iter.next();
					File file = fileMap.get(inputName);
					if (file == null) {
						continue;
					}
					String filename = file.getName();

					String contentType = new MimetypesFileTypeMap().getContentType(file);
					// 根据文件名匹配默认的图片类型
					if (filename.endsWith(".png")) {
						contentType = "image/png";
					} else if (filename.endsWith(".jpg")) {
						contentType = "image/jpeg";
					}
					// 获取不到类型时，默认采用application/octet-stream
					if (contentType == null || contentType.equals("")) {
						contentType = "application/octet-stream";
					}

					StringBuffer strBuf = new StringBuffer();
					strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\"" + inputName
							+ "\"; filename=\"" + filename + "\"\r\n");
					strBuf.append("Content-Type:" + contentType + "\r\n\r\n");

					out.write(strBuf.toString().getBytes());

					// File bytes follow the part header unchanged; try-with-resources closes the
					// file even if a write fails.
					try (FileInputStream in = new FileInputStream(file)) {
						int bytes = 0;
						byte[] bufferOut = new byte[10 * 1024 * 1024];
						while ((bytes = in.read(bufferOut)) != -1) {
							out.write(bufferOut, 0, bytes);
						}
					}
				}
			}

			byte[] endData =("\r\n--" + BOUNDARY + "--\r\n").getBytes();
			out.write(endData);
			out.flush();
			out.close();
		} catch (Exception e) {
			System.out.println("发送POST请求出错。" + url);
			e.printStackTrace();
			// Any failure is printed, the connection dropped and the same exception rethrown, so
			// the response is read only once the whole body has been written and closed.
			if (conn != null) {
				conn.disconnect();
			}
			throw e;
		}

		return new String(getResult(),charset);
	}

	public String post(String url, String data, String charset,
			Map<String, String> header) throws IOException {
		logger.info("请求方式为：POST");
		logger.info("发送数据为：" + data);
		URL targetUrl = new URL(url);
		conn = (HttpURLConnection) targetUrl.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setInstanceFollowRedirects(true);
		if (header != null) {
			Set<String> keySet = header.keySet();
			for (String s : keySet) {
				logger.info("设置头信息" + s + ",值为:" + header.get(s));
				conn.setRequestProperty(s, header.get(s));
			}
		}
		logger.info("开始发送post请求数据");
		// A null charset falls back to gbk for both the request body and decoding the reply; null
		// data posts an empty body.
		if (charset == null) {
			charset = GBK;
		}
		OutputStreamWriter out = new OutputStreamWriter(
				conn.getOutputStream(), charset);
		if (data == null) {
			data = "";
		}
		out.write(data);
		out.flush();
		logger.info("数据发送完成");
		// getResponseCode sends the request and reads the status; a 404 returns a fixed marker
		// string in place of the body.
		if (conn.getResponseCode() == 404){
			return "404错误";
		}
		String html = new String(getResult(), charset);
		logger.info("将结果以 " + charset + " 编码方式封装成字符串");
		return html;
	}

	/**
	 * 读取全部响应内容并断开连接
	 */
	byte[] getResult() throws IOException {
		// For a 4xx or 5xx status HttpURLConnection throws here, before the try block, so error
		// bodies never reach the caller.
		InputStream is = conn.getInputStream();
		byte[] buff = new byte[10*1024*1024];
		ArrayList<Byte> arr = new ArrayList<Byte>();
		int i = 0;
		int j = 0;
		logger.info("开始接收响应信息");
		try {
			// j counts bytes read: reads of 3 and then 2 bytes give j = 5, the exact length of b1,
			// while arr holds the same bytes boxed in order.
			while ((i = is.read(buff)) != -1) {
				j += i;
				for (int k = 0; k < i; k++) {
					arr.add(buff[k]);
				}
			}
		} finally {
			// Runs even when a read fails, so a read error still closes the stream.
			is.close();
			conn.disconnect();
		}
		byte[] b1 = new byte[j];
		i = 0;
		for (Byte value : arr) {
			b1[i] = value;
			i++;
		}
		
		logger.info("返回信息接收完毕");
		return b1;
	}

	/**
	 * Walks header fields by index until both key and value are null, joining every Set-Cookie
	 * value with no separator; before any request conn is null and this throws
	 * NullPointerException.
	 */
	public String getCookies() throws IOException {
		String cookies = "";
		int i = 0;
		while (true) {
			String header = conn.getHeaderFieldKey(i);
			// 键和值都为空表示头信息已读完（第0项为状态行，键为空）
			if (header == null && conn.getHeaderField(i) == null) {
				break;
			}
			if ("Set-Cookie".equals(header)) {
				cookies += conn.getHeaderField(i);
			}
			i++;
		}
		return cookies;
	}
}
