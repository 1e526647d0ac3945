package com.esri.arcgis.discovery.admin.uploads;

import java.io.File;

/** An uploaded item: the file in the uploads folder named by its id. */
public class Item {
  private final String itemID;
  private final File file;

  public Item(String itemID, File file) {
    this.itemID = itemID;
    this.file = file;
  }

  public String getItemID() {
    return itemID;
  }

  public String getItemName() {
    return file.getName();
  }

  public File getFile() {
    return file;
  }
}
