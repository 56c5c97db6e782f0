package com.norneren.net.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] data = new byte[100003];
	private HttpServer server;
	private boolean ranges;
	private int rangeRequests;

	@Before
	public void startServer() throws IOException {
		new Random(7).nextBytes(data);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if (!ex.getRequestURI().getPath().equals("/a.mp3")) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				if (ranges) {
					ex.getResponseHeaders().set("Accept-Ranges", "bytes");
				}
				String range = ex.getRequestHeaders().getFirst("Range");
				int start = 0;
				int end = data.length - 1;
				if (ranges && range != null) {
					String[] se = range.substring("bytes=".length()).split("-");
					start = Integer.parseInt(se[0]);
					end = Integer.parseInt(se[1]);
					synchronized (FileDownloaderTest.this) {
						rangeRequests++;
					}
				}
				if ("HEAD".equals(ex.getRequestMethod())) {
					ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
					ex.sendResponseHeaders(200, -1);
					ex.close();
					return;
				}
				ex.sendResponseHeaders(range != null && ranges ? 206 : 200, end - start + 1);
				OutputStream out = ex.getResponseBody();
				out.write(data, start, end - start + 1);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Downloads, checking that the final size is reported once, and only when the file is complete. */
	private void downloadAndCheck() throws Exception {
		final File dir = tmp.newFolder();
		FileDownloader loader = new FileDownloader(null, url("/a.mp3"), dir.getPath(), "a.mp3", 3);
		final int max = loader.getFileSize();
		final int[] finished = new int[1];
		loader.download(new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				if (size >= max) {
					finished[0]++;
					assertTrue(new File(dir, "a.mp3").exists());
				}
			}
		});
		assertEquals(1, finished[0]);
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "a.mp3").toPath()));
		assertEquals(1, dir.list().length);
	}

	@Test
	public void splitsTheFileAmongThreadsWhenTheServerTakesRanges() throws Exception {
		ranges = true;
		downloadAndCheck();
		assertEquals(3, rangeRequests);
	}

	@Test
	public void readsOneStreamWhenTheServerTakesNoRanges() throws Exception {
		ranges = false;
		downloadAndCheck();
	}

	@Test
	public void aMissingFileFailsAndLeavesNoFileBehind() throws Exception {
		File dir = tmp.newFolder();
		FileDownloader loader = new FileDownloader(null, url("/none.mp3"), dir.getPath(), "none.mp3", 3);
		try {
			loader.download(new DownloadProgressListener() {
				@Override
				public void onDownloadSize(int size) {
					fail("no size is reported for a failed download");
				}
			});
			fail("a 404 must fail");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("404"));
		}
		assertEquals(0, dir.list().length);
	}
}
