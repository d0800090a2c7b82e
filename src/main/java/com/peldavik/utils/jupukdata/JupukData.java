/*
 * Loads the native library once when the class initializes, then exposes external-storage
 * directories and two native string getters; the private constructor prevents instantiation.
 */
package com.peldavik.utils.jupukdata;

import android.os.Environment;

import java.io.File;

public class JupukData {
  static {
    System.loadLibrary("jupukdata");
  }

  public static File getBaseDirectory() {
    return Environment.getExternalStorageDirectory();
  }

  public static File getPublicDirectory(String type) {
    return Environment.getExternalStoragePublicDirectory(type);
  }

  public static native String getFileName();

  public static native String getFileKey();

  private JupukData() {

  }
}
