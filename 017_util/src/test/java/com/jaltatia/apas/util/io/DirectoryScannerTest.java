/*
 * Runs a DirectoryScanner on a temporary folder with an interval of 10. Its listener records
 * "+name" for each added file and "-name" for each removed one in a blocking queue. The tests poll
 * that queue with timeouts to wait for the scanner thread. Files already present at start are
 * reported as added by the first scan, and stop ends notifications.
 */
package com.jaltatia.apas.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.logging.log.Log;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryScannerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Written by the scanner thread and read by the test thread; the blocking queue carries each
     * event across.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    private DirectoryScanner startScanner() {
        DirectoryScanner scanner = new DirectoryScanner(folder.getRoot(), 10,
                Log.getDebugLogger("test", "test", DirectoryScannerTest.class));
        scanner.addDirectoryChangedListener(new DirectoryScannerListener() {
            public void fileAdded(File file) {
                events.add("+" + file.getName());
            }

            public void fileRemoved(File file) {
                events.add("-" + file.getName());
            }
        });
        scanner.start();
        return scanner;
    }

    /**
     * Returns null after 2 seconds without an event, so a missing event fails the assertion
     * instead of hanging the test.
     */
    private String next() throws InterruptedException {
        return events.poll(2, TimeUnit.SECONDS);
    }

    @Test
    public void reportsAddedAndRemovedFiles() throws Exception {
        File existing = folder.newFile("a.txt");
        DirectoryScanner scanner = startScanner();
        try {
            assertEquals("+a.txt", next());
            folder.newFile("b.txt");
            assertEquals("+b.txt", next());
            assertTrue(existing.delete());
            assertEquals("-a.txt", next());
            // No further event may arrive within 50 ms, so each change is reported only once.
            assertNull(events.poll(50, TimeUnit.MILLISECONDS));
        } finally {
            scanner.stop();
        }
    }

    @Test
    public void stopEndsNotifications() throws Exception {
        DirectoryScanner scanner = startScanner();
        scanner.stop();
        // The pause gives a scan already in progress time to finish before the new file appears.
        Thread.sleep(50);
        folder.newFile("late.txt");
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
    }
}
