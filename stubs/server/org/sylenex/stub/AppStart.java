package org.sylenex.stub;

/*
 * The app's start on this machine: Robolectric is its host here. Starts the content server's
 * stand-in, launches the launcher activity core.main as a user's tap does, follows each activity
 * the app starts until it rests, prints the screen it rests on and writes it to
 * target/start-screen.png. Run it with the README's start command; the test run leaves it out.
 */

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.sylenex.com.library.core.main;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ContentServer.start();
		AppHost host = new AppHost();
		host.launch(main.class);
		System.out.println("\n=== The app rests on: " + host.describe());
		File png = new File("target/start-screen.png");
		host.screenshot(png);
		System.out.println("=== Screenshot: " + png.getAbsolutePath() + "\n");
	}
}
