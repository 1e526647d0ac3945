/*
 * Finds uploaded items by listing the uploads directory afresh on every call, with no cache kept
 * between calls.
 */
package com.esri.arcgis.discovery.admin.uploads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The uploaded items: the files in uploads/&lt;itemId&gt;/ of the site directory. */
public class UploadsManager {
  private final File uploadsDir;

  public UploadsManager(File uploadsDir) {
    this.uploadsDir = uploadsDir;
  }

  public Item[] getAllItems() {
    List<Item> items = new ArrayList<Item>();
    // listFiles returns null for a missing or unreadable directory, which then yields no items.
    File[] dirs = uploadsDir.listFiles(File::isDirectory);
    for (int i = 0; dirs != null && i < dirs.length; i++) {
      File[] files = dirs[i].listFiles(File::isFile);
      if (files != null && files.length > 0) {
        // Only the first file listed becomes the item, and listing order is not guaranteed;
        // folders with no files are skipped.
        items.add(new Item(dirs[i].getName(), files[0]));
      }
    }
    return items.toArray(new Item[0]);
  }

  /** @return the item, or null */
  public Item getItem(String itemID) {
    // Linear scan that rereads the directory for each lookup.
    for (Item item : getAllItems()) {
      if (item.getItemID().equals(itemID)) {
        return item;
      }
    }
    return null;
  }
}
