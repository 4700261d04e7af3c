/*
 * Copies one named entry out of a ZipFile archive into a destination file. extractFile walks the
 * archive's entries, rejects names containing "../", streams the matching entry through copyStream
 * and closes every resource it opened.
 */
package com.qihoo.antivirus.update.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class ZipUtils
{
  public static void copyStream(InputStream input, OutputStream output)
    throws IOException
  {
    byte[] buffer = new byte[4096];
    int read;
    // The loop stops on end of stream (-1), and also on a read of 0 bytes.
    while ((read = input.read(buffer)) > 0)
      output.write(buffer, 0, read);
    output.flush();
  }

  public static boolean isUnsafeEntryName(String name)
  {
    // Only the literal substring "../" is rejected, and a null name counts as safe.
    return (name != null) && (name.contains("../"));
  }

  // Extracts the entry with the given name from the archive into destFile; returns false on any failure.
  public static boolean extractFile(String zipPath, String entryName, File destFile)
  {
    ZipFile zipFile = null;
    InputStream input = null;
    OutputStream output = null;
    try
    {
      zipFile = new ZipFile(zipPath);
      Enumeration<ZipFile.ZipEntry> entries = zipFile.getEntries();
      while (entries.hasMoreElements())
      {
        ZipFile.ZipEntry entry = entries.nextElement();
        // The first entry whose name matches exactly is extracted; an entry with a "../" name is
        // skipped and scanning continues, so such a name ends with false.
        if ((entryName.equals(entry.getName())) && (!isUnsafeEntryName(entry.getName())))
        {
          input = entry.getInputStream();
          output = new FileOutputStream(destFile);
          copyStream(input, output);
          return true;
        }
      }
      return false;
    }
    catch (Exception e)
    {
      // Any exception, including one thrown while opening the archive or writing destFile, is
      // reported only as false.
      return false;
    }
    finally
    {
      // Input, output and archive are closed in that order, and each close failure is ignored so
      // the remaining resources still get closed.
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
        }
      }
      if (output != null)
      {
        try
        {
          output.close();
        }
        catch (IOException e)
        {
        }
      }
      if (zipFile != null)
      {
        try
        {
          zipFile.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }
}
