/*
 * Checks that one App.log call on a fresh app creates exactly one file in files/SmartControl_Logs,
 * named SmartControl_ plus eight digits plus _0.txt, whose content ends with a timestamped INFO
 * line carrying the message.
 */
package it.welvatra.stsmartcontrol;

import it.welvatra.stsmartcontrol.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** App.log writes its lines into the day's rolling file under files/SmartControl_Logs. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void logLinesLandInTheRollingFile() throws Exception {
        App.log("gate opened");
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SmartControl_Logs").listFiles();
        assertEquals(1, files.length);
        File file = files[0];
        assertTrue(file.getName(), file.getName().matches("SmartControl_\\d{8}_0\\.txt"));
        String text = new String(Files.readAllBytes(file.toPath()));
        // The (?s) flag lets the leading .* span earlier lines, so only the last line's shape is
        // pinned: date, time with milliseconds, a bracketed field, INFO followed by two spaces,
        // the message and a newline.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[.+\\] INFO  - gate opened\n"));
    }
}
