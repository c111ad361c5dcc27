/*
 * Tests HttpClient against a local com.sun HttpServer whose one handler stores each request's
 * method, URI, headers and body in static fields. The handler replies with whatever status and
 * bytes answer last set. Each test sets the reply, makes a call, then checks what the server
 * captured. The cookie test uses a one-shot raw socket server so it can write two Set-Cookie
 * headers verbatim. The proxy test points the JVM proxy properties at the same local server.
 */
package com.uu.http.client;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.LogManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

public class HttpClientTest {
	static HttpServer server;
	static String base;
	// 服务器最近收到的请求，以及下一次要返回的状态和内容
	static String method, uri;
	static Headers headers;
	static byte[] body;
	/**
	 * Set only through answer and reused by every later request until changed, so each test sets
	 * them before its call.
	 */
	static int status;
	static byte[] reply;

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the OS choose a free port; base is built from the real port after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			method = ex.getRequestMethod();
			uri = ex.getRequestURI().toString();
			headers = ex.getRequestHeaders();
			// The request body is read in full before replying, so body holds exactly what the
			// client sent, and is empty when nothing was sent.
			body = ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(status, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	static void answer(int code, byte[] content) {
		status = code;
		reply = content;
	}

	@Test
	public void getDecodesTheBodyAndSendsHeaders() throws IOException {
		// With no charset argument, get is expected to decode these GBK bytes correctly; the
		// second call names UTF-8 explicitly.
		answer(200, "你好".getBytes("gbk"));
		assertEquals("你好", new HttpClient().get(base + "/g"));
		answer(200, "你好".getBytes(StandardCharsets.UTF_8));
		Map<String, String> header = new HashMap<String, String>();
		header.put("X-Test", "yes");
		assertEquals("你好", new HttpClient().get(base + "/g?q=1", "UTF-8", header));
		assertEquals("GET", method);
		assertEquals("/g?q=1", uri);
		assertEquals("yes", headers.getFirst("X-Test"));
	}

	@Test
	public void getBytesReturnsTheRawBody() throws IOException {
		// 0xff is not valid UTF-8, so matching arrays show getBytes returns the body without any
		// text decoding.
		byte[] raw = { 0, 1, (byte) 0xff, 10 };
		answer(200, raw);
		assertArrayEquals(raw, new HttpClient().getBytes(base + "/b"));
		assertEquals("GET", method);
	}

	@Test
	public void postSendsDataInTheCharset() throws IOException {
		answer(200, "好".getBytes(StandardCharsets.UTF_8));
		Map<String, String> header = new HashMap<String, String>();
		header.put("X-Test", "post");
		assertEquals("好", new HttpClient().post(base + "/p", "a=中", "UTF-8", header));
		assertEquals("POST", method);
		assertEquals("post", headers.getFirst("X-Test"));
		assertArrayEquals("a=中".getBytes(StandardCharsets.UTF_8), body);
		answer(200, "好".getBytes("gbk"));
		assertEquals("好", new HttpClient().post(base + "/p", "a=中"));
		// The two-argument post sends the data encoded as GBK, the same charset it uses to decode
		// the reply.
		assertArrayEquals("a=中".getBytes("gbk"), body);
		// Null data and a null charset still send a request, with an empty body.
		new HttpClient().post(base + "/p", null, null);
		assertEquals(0, body.length);
	}

	@Test
	public void postErrorStatuses() throws IOException {
		// A 404 comes back as the string 404错误 rather than an exception, while the 500 below must
		// throw IOException.
		answer(404, "missing".getBytes());
		assertEquals("404错误", new HttpClient().post(base + "/p", "a=1"));
		answer(500, "boom".getBytes());
		try {
			new HttpClient().post(base + "/p", "a=1");
			fail("500 should throw");
		} catch (IOException expected) {
		}
	}

	@Test
	public void uploadSendsTextFieldsAndFiles() throws IOException {
		File png = File.createTempFile("pic", ".png");
		png.deleteOnExit();
		Files.write(png.toPath(), "PNGDATA".getBytes());
		answer(200, "上传成功".getBytes(StandardCharsets.UTF_8));
		Map<String, String> text = new LinkedHashMap<String, String>();
		text.put("title", "标题");
		// A null text value must be left out of the multipart body entirely, as the assertFalse
		// below checks.
		text.put("empty", null);
		Map<String, File> files = new HashMap<String, File>();
		files.put("pic", png);
		Map<String, String> header = new HashMap<String, String>();
		header.put("X-Test", "up");
		assertEquals("上传成功", new HttpClient().upload(base + "/u", text, files, header, "UTF-8"));
		assertEquals("POST", method);
		assertEquals("up", headers.getFirst("X-Test"));
		String contentType = headers.getFirst("Content-Type");
		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		// The boundary is everything after the first '=' in the Content-Type header.
		String boundary = contentType.substring(contentType.indexOf('=') + 1);
		String sent = new String(body, StandardCharsets.UTF_8);
		assertTrue(sent.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\n标题\r\n"));
		assertFalse(sent.contains("name=\"empty\""));
		// The file part comes last and is followed by the closing boundary with two trailing
		// dashes.
		assertTrue(sent.contains("name=\"pic\"; filename=\"" + png.getName() + "\"\r\nContent-Type:image/png\r\n\r\nPNGDATA\r\n--" + boundary + "--\r\n"));
		// Swapping in a path that does not exist makes the single-map upload overload fail with
		// IOException.
		files.put("pic", new File(png.getPath() + ".gone"));
		try {
			new HttpClient().upload(base + "/u", files);
			fail("a missing file should throw");
		} catch (IOException expected) {
		}
	}

	@Test
	public void cookiesAreReadAndSentBack() throws Exception {
		// A raw socket server with backlog 1 answers exactly one request, writing both Set-Cookie
		// headers verbatim and then closing.
		try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket s = raw.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reading up to the blank line consumes the request headers before the
					// response is written.
					while (!in.readLine().isEmpty()) {
					}
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nSet-Cookie: sid=abc; Path=/\r\nSet-Cookie: lang=zh; Path=/\r\n"
							+ "Content-Length: 2\r\nConnection: close\r\n\r\nok").getBytes());
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			t.start();
			HttpClient client = new HttpClient();
			assertEquals("ok", client.get("http://127.0.0.1:" + raw.getLocalPort() + "/c"));
			// getCookies joins the Set-Cookie values in arrival order with no separator between
			// them.
			assertEquals("sid=abc; Path=/lang=zh; Path=/", client.getCookies());
			t.join();
		}
		answer(200, "x".getBytes());
		// A fresh client still sends both cookies to the other local server, so stored cookies
		// outlive the instance that got them, yet getCookies on this new instance is empty.
		HttpClient client = new HttpClient();
		client.get(base + "/after");
		String cookie = headers.getFirst("Cookie");
		assertTrue(cookie, cookie.contains("sid=abc") && cookie.contains("lang=zh"));
		assertEquals("", client.getCookies());
	}

	@Test
	public void requestsGoThroughTheProxy() throws IOException {
		answer(200, "via proxy".getBytes());
		try {
			// setProxy on one instance affects another, because it sets JVM-wide system
			// properties; the finally clears them so other tests connect directly. Through a proxy
			// the request line carries the absolute URL, which is why uri equals the full address.
			new HttpClient().setProxy("127.0.0.1", String.valueOf(server.getAddress().getPort()));
			assertEquals("via proxy", new HttpClient().get("http://proxied.test/x"));
			assertEquals("http://proxied.test/x", uri);
		} finally {
			System.clearProperty("proxySet");
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void firstUseLoadsTheLoggingConfig() {
		new HttpClient();
		// Merely constructing a client must load the logging config, checked through a property
		// that file sets.
		assertEquals("UTF-8", LogManager.getLogManager().getProperty("java.util.logging.ConsoleHandler.encoding"));
	}
}
