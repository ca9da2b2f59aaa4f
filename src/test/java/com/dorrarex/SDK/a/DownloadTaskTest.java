/*
 * Robolectric tests of DownloadTask fetching into out, either from StandInAdServer's /files route
 * or from a one-response HttpServer made by plainServer. Each test builds a task through taskFor
 * and runs execute on the test thread. It then checks the bytes at out, whether the temp file
 * beside it is gone, the words collected in heard and, for the main server, the requests it
 * logged.
 */
package com.dorrarex.SDK.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	/**
	 * Checksum the tests pass when the download must equal APK;
	 * checksumMismatchDiscardsTheTempFile passes a 32-digit value that does not match.
	 */
	private static final String APK_MD5 = "0ab89ef5875d0a95bc67a8b47d31d91a";
	/**
	 * A relative path, so the tests must run from the directory that holds stubs.
	 */
	private static final File APK = new File("stubs/adserver/files/app.apk");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInAdServer server;
	private HttpServer plain;
	/**
	 * Callback results in order, "success" or "failure"; JUnit makes a new instance per test, so
	 * each test starts with an empty list.
	 */
	private final List<String> heard = new ArrayList<>();
	private File out;

	@Before
	public void startServer() throws Exception {
		server = StandInAdServer.start(new File("stubs/adserver/ads.json"));
		// The dl folder is not created here: tests that write out or its temp file first call
		// mkdirs, and freshDownloadLandsAtTheFile passes without it.
		out = new File(folder.getRoot(), "dl/app.apk");
	}

	@After
	public void stopServer() {
		server.stop();
		if (plain != null) {
			plain.stop(0);
		}
	}

	/** A server that answers every request with the given status and body, without a length when chunked. */
	private String plainServer(int status, byte[] body, boolean chunked) throws IOException {
		// Port 0 lets the system pick a free loopback port, which the returned URL reads back.
		plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		plain.createContext("/", exchange -> {
			// Sent with every answer, so the 302 case carries a redirect target that the task must
			// not follow.
			exchange.getResponseHeaders().set("Location", "https://elsewhere.example/app.apk");
			// A length of 0 makes HttpServer send the body chunked, with no Content-Length;
			// otherwise the exact length is declared.
			exchange.sendResponseHeaders(status, chunked ? 0 : body.length);
			try (OutputStream o = exchange.getResponseBody()) {
				o.write(body);
			}
		});
		plain.start();
		return "http://" + plain.getAddress().getHostString() + ":" + plain.getAddress().getPort() + "/app.apk";
	}

	private DownloadTask task(String name, String checksum) {
		return taskFor(server.base() + "/files/" + name, checksum);
	}

	private DownloadTask taskFor(String url, String checksum) {
		// The last argument shows up in the query: task("app.apk", null) asks for
		// /files/app.apk?requestID=7.
		DownloadRequest request = new DownloadRequest(url, out, checksum, "7");
		return new DownloadTask(RuntimeEnvironment.getApplication(), request, new DownloadCallback() {
			public void onSuccess(DownloadRequest r) {
				heard.add("success");
			}

			public void onFailure(DownloadRequest r) {
				heard.add("failure");
			}
		}, false) {
		};
	}

	private File temp() {
		// Where a partial download is kept: out's path with ".temp" added.
		return new File(out.getPath() + ".temp");
	}

	@Test
	public void freshDownloadLandsAtTheFile() throws Exception {
		task("app.apk", null).execute();
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(out.toPath()));
		assertFalse(temp().exists());
		assertEquals(List.of("success"), heard);
		assertEquals(List.of("/files/app.apk?requestID=7"), server.requests());
	}

	@Test
	public void partialTempFileIsResumedWithARange() throws Exception {
		out.getParentFile().mkdirs();
		// The first 1000 bytes of APK play an interrupted download; asked for "bytes=1000-",
		// StandInAdServer answers 206 with the rest, and APK_MD5 shows the parts were joined in
		// order.
		Files.write(temp().toPath(), Arrays.copyOf(Files.readAllBytes(APK.toPath()), 1000));
		task("app.apk", APK_MD5).execute();
		assertEquals(List.of("success"), heard);
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void serverIgnoringTheRangeHasItsWholeFileWrittenFromTheStart() throws Exception {
		out.getParentFile().mkdirs();
		Files.write(temp().toPath(), Arrays.copyOf(Files.readAllBytes(APK.toPath()), 1000));
		// plainServer ignores Range and sends all of APK with 200; appended to the 1000 saved
		// bytes, out would end 1000 bytes too long, so equality shows the file was written from
		// the start.
		taskFor(plainServer(200, Files.readAllBytes(APK.toPath()), false), null).execute();
		assertEquals(List.of("success"), heard);
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void responseWithoutALengthIsAccepted() throws Exception {
		taskFor(plainServer(200, Files.readAllBytes(APK.toPath()), true), null).execute();
		assertEquals(List.of("success"), heard);
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void unfollowedRedirectFailsWithoutSavingItsPage() throws Exception {
		taskFor(plainServer(302, "moved".getBytes(), false), null).execute();
		assertEquals(List.of("failure"), heard);
		assertFalse(out.exists());
	}

	@Test
	public void existingFileIsReusedOnlyWhenItsHashMatches() throws Exception {
		out.getParentFile().mkdirs();
		Files.copy(APK.toPath(), out.toPath());
		task("app.apk", APK_MD5).execute();
		assertEquals(List.of("success"), heard);
		assertTrue(server.requests().isEmpty());

		// Now the hash differs, so exactly one request replaces the file.
		Files.write(out.toPath(), "stale".getBytes());
		task("app.apk", APK_MD5).execute();
		assertEquals(1, server.requests().size());
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void checksumMismatchDiscardsTheTempFile() {
		task("app.apk", "0123456789abcdef0123456789abcdef").execute();
		assertFalse(temp().exists());
		assertFalse(out.exists());
		assertEquals(List.of("failure"), heard);
	}

	@Test
	public void notFoundFailsOnceTheRetryBudgetIsSpent() {
		DownloadTask task = task("missing.apk", null);
		// With a budget of 2 the first execute reports nothing and the second reports the failure
		// once.
		task.setRetryCount(2);
		task.execute();
		assertTrue(heard.isEmpty());
		task.execute();
		assertEquals(List.of("failure"), heard);
		assertFalse(out.exists());
	}
}
