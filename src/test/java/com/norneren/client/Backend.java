package com.norneren.client;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the replacement backend (stubs/backend) for the tests that reach it through the app's
 * classes: in its own process, on ports 80 and 443, unless something already answers there; it
 * stops with the test JVM. The pom's surefire settings give the class path and data file, and
 * point the JVM's host names and trust store at it.
 */
public class Backend {

	private static Process process;

	public static synchronized void ensureStarted() throws IOException, InterruptedException {
		// The first look-up of a placeholder host, made on the app's network thread, failed with
		// UnknownHostException under the test runner; each host looked up here first (and kept by
		// the JVM, -Dsun.net.inetaddr.ttl=-1) lets every later look-up pass.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
			InetAddress.getByName(line.split(" ")[1]);
		}
		if (answers(80) && answers(443)) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "-cp", System.getProperty("backend.classpath"), "backend.Server",
				System.getProperty("backend.data")).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				process.destroy();
			}
		});
		for (int i = 0; i < 100 && !(answers(80) && answers(443)); i++) {
			if (!process.isAlive()) {
				throw new IOException("the backend stopped with exit code " + process.exitValue());
			}
			Thread.sleep(100);
		}
		if (!answers(80) || !answers(443)) {
			throw new IOException("the backend does not answer on ports 80 and 443");
		}
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
