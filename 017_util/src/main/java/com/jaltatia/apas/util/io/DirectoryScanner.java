package com.jaltatia.apas.util.io;

import com.jaltatia.apas.logging.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides a slow directory scanner. A direct and lightweight means to monitor a directory
 * for added and removed files
 * 
 */
public final class DirectoryScanner {
  private File directory;
  private Scanner scanner;
  private int scanTime;
  private Log log;

  private final List<DirectoryScannerListener> listeners = new ArrayList<DirectoryScannerListener>();
  /**
   * Keyed by the bare names that File.list() returns. Each value is the File built when that name
   * was first seen. Only scanDirectory reads or changes it, and only the scanner thread runs
   * scanDirectory.
   */
  private final Map<String, File> contents = new HashMap<String, File>();

  /**
   * Constructs a directory scanner given the directory to be scanned and the
   * time between the end of a scan and the start of a scan.
   * 
   * @param directory path denoting the directory to scan
   * @param scanTime delay between successful scan operations
   */
  public DirectoryScanner(String directory, int scanTime, Log log) {
    this(new File(directory), scanTime, log);
  }

  /**
   * Constructs a directory scanner given the directory to be scanned and the
   * time between the end of a scan and the start of a scan.
   * 
   * @param directory a <code>File</code> denoting the directory to scan
   * @param scanTime delay between successful scan operations
   */
  public DirectoryScanner(File directory, int scanTime, Log log) {
    this.directory = directory;
    this.log = log;
    setScanTime(scanTime);
  }

  /**
   * Begins scanning the directory in a separate thread.
   */
  public void start() {
    // A second start() while scanning is ignored, so at most one scanner thread runs per instance.
    if (scanner == null) {
      scanner = new Scanner();
      scanner.start();
    }
  }

  /**
   * Stops the scanning operation. The directory scanning thread is terminated.
   * You need to call start() again to start it
   */
  public void stop() {
    scanner.terminate();
    scanner = null;
  }

  /**
   * Returns true if the directory scanning is taking place.
   * 
   * @return True if the directory is being scanned
   */
  public boolean isScanning() {
    return scanner != null;
  }

  /**
   * Returns the number of milliseconds between successful scans.
   * 
   * @return number of millliseconds between successful scans.
   */
  public int getScanTime() {
    return scanTime;
  }

  /**
   * Sets the number of milliseconds between successful scans
   */
  public void setScanTime(int scanTime) {
    this.scanTime = scanTime;
  }

  /**
   * Adds a Directory Changed Listener to receive file added and removed events.
   * 
   * @param l
   */
  public void addDirectoryChangedListener(DirectoryScannerListener l) {
    if (l != null) {
      this.listeners.add(l);
    }
  }

  /**
   * Removes a Directory Changed Listener
   * 
   * @param l
   */
  public void removeDirectoryChangedListener(DirectoryScannerListener l) {
    if (l != null) {
      this.listeners.remove(l);
    }
  }

  // A directory scanning thread. Terminates when the terminate method is called
  private class Scanner extends Thread {
    /**
     * Volatile so the scanner thread sees the flag set by whichever thread calls stop().
     */
    private volatile boolean exit = false;

    public void terminate() {
      synchronized (this) {
        exit = true;
        this.notify();
      }
    }

    /**
     * Scan directory for changes and wait scanTime milliseconds then repeat,
     * continuing until terminated
     */
    public void run() {
      // A failed scan is logged and the loop goes on, so only terminate() ends the thread.
      while (!exit) {
        try {
          if (!exit) {
            scanDirectory();
            Thread.sleep(scanTime);
          }
        } catch (Throwable t) {
          log.finer("Scan of " + directory.getAbsolutePath() + " failed", t);
        }
      }
    }

    /**
     * Scan a directory looking for new and removed files. Generate events for each
     * new or removed file
     * 
     * @throws SecurityException
     */
    private void scanDirectory() throws SecurityException {
      // Names only, not paths. Each name is joined to the directory below.
      String[] update = directory.list();

      // Can be null if there is an I/O error, or the directory doesn't exist.
      // If null, don't change anything.
      if (update != null) {
        // First, iterate list to remove old items
        Iterator<String> iterator = contents.keySet().iterator();
        String fileName;

        // Removals are reported before additions. A name that vanished and came back between scans
        // is in both lists, so it raises no event.
        while (iterator.hasNext()) {
          fileName = iterator.next();

          // If current list doesn't contain this file, then send removed msg
          if (search(update, fileName) == -1) {
            // Call listeners
            for (DirectoryScannerListener l : listeners) {
              // Listeners get the File stored when the name was added, which now points at a path
              // that no longer exists.
              l.fileRemoved(contents.get(fileName));
            }

            // Remove from current list of files.
            iterator.remove();
          }
        }

        // Now, iterate list to add new items
        for (String currentFileName : update) {
          // if not already contained, then new
          if (contents.containsKey(currentFileName) == false) {
            // Built relative to the scanned directory so listeners receive a usable path rather
            // than a bare name.
            File newFile = new File(directory, currentFileName);
            contents.put(currentFileName, newFile);

            // Call listeners
            for (DirectoryScannerListener l : listeners) {
              l.fileAdded(newFile);
            }
          }
        }
      }

    }

    /**
     * Returns the index of value, or -1. For {"a","b","c"} and "b": i goes 3 to 2 (no match), then
     * 2 to 1 (match), and 1 is returned. If nothing matches, the final i-- takes 0 to -1. An empty
     * list gives -1 at once.
     */
    private int search(String[] list, String value) {
      int i = list.length;
      while ((i--) != 0 && (!value.equals(list[i]))) {
        // Just read the boolean and move on
      }

      return i;
    }
  }
}
