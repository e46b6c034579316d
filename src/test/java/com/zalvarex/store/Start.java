/*
 * The app's start here: builds the real MainActivity through Robolectric (create, start, resume,
 * visible), prints what the screen shows, then takes each step given in -Dsteps="a;b;c" or in the
 * file -Dscript=FILE (one a line) and prints the screen again. A step taps the shown view that
 * holds its text; "hint=value" types value into the field whose hint holds hint.
 */
package com.zalvarex.store;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Ui ui = Ui.start();
        String script = System.getProperty("script", "");
        String steps = script.isEmpty() ? System.getProperty("steps", "") : String.join(";", Files.readAllLines(Paths.get(script)));
        System.out.println("== start ==\n" + ui.screen());
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            int eq = step.indexOf('=');
            if (eq > 0) ui.type(step.substring(0, eq).trim(), step.substring(eq + 1).trim());
            else ui.tap(step.trim());
            System.out.println("== " + step.trim() + " ==\n" + ui.screen()
                    + (ShadowToast.getLatestToast() == null ? "" : "[toast] " + ShadowToast.getTextOfLatestToast() + "\n"));
        }
    }
}
