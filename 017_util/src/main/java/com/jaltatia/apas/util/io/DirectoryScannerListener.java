package com.jaltatia.apas.util.io;

import java.io.File;
import java.util.EventListener;

/**
 * Defines the DirectoryChanged interface. User's who need to be notified of
 * directory file changes must implement this interface
 * 
 */
public interface DirectoryScannerListener extends EventListener {
  /**
   * Called when a file has been added to the directory.
   * 
   * @param file
   *          The file added to the directory
   */
  void fileAdded(File file);

  /**
   * Called when a file has been removed from the directory.
   * 
   * @param file
   */
  void fileRemoved(File file);
}
