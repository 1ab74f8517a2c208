package com.soltador.spacershaft;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's start command (not part of the normal test run):
 * {@code mvn -B test -Dtest=HomeStart} starts the app as the phone's launcher does, with the real
 * SpacerApplication, and leaves the screen it shows in target/start/home.png and its texts in
 * target/start/home.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeStart {

    @Test
    public void startFromLauncher() throws Exception {
        GridActivity activity = HomeScreen.start(HomeScreen.launcherIntent());

        File dir = new File("target/start");
        // mkdirs() returns false when the directory already exists, so its result is not checked.
        dir.mkdirs();
        File png = new File(dir, "home.png");
        HomeScreen.writePng(activity, png.getPath());
        File txt = new File(dir, "home.txt");
        Files.write(txt.toPath(), HomeScreen.texts(activity), StandardCharsets.UTF_8);

        System.out.println("Home screen: " + png.getAbsolutePath() + ", texts: " + txt.getAbsolutePath());
        // Only checks that an image was written; its content is for a person to look at.
        assertTrue(png.length() > 0);
    }
}
