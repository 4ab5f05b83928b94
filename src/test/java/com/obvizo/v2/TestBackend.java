package com.obvizo.v2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvizo.backend.BackendStandIn;
import com.obvizo.v2.data.Settings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * The backend stand-in on loopback over a folder of the test's own files; the settings' baseUrl points at it
 */
public class TestBackend extends ExternalResource {

	public File folder;
	private BackendStandIn mServer;

	@Override
	protected void before() throws Throwable {
		// A fresh temporary folder per test keeps one test's files out of the next.
		folder = Files.createTempDirectory("backend").toFile();
		mServer = BackendStandIn.start(folder, 0);
	}

	@Override
	protected void after() {
		mServer.stop();
	}

	public String url() {
		return mServer.getUrl();
	}

	/** Loads the settings, with baseUrl pointing at this backend */
	public void settings(String json) throws Exception {
		// Settings are static, so this replaces them for everything that runs later in the test.
		Settings.init(new JSONObject(json).put("baseUrl", url()));
	}

	public void file(String path, String content) throws Exception {
		File file = new File(folder, path);
		// Creates the parent folders so nested paths like "a/b.json" can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
	}

	/** Runs the main looper until the condition holds */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Fails after ten seconds of wall time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// The sleep lets background threads progress. idleFor then advances the main looper's
			// clock so posts delayed up to 20 ms also run.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
