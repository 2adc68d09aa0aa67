package com.selvinia.framework.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Writes a directory tree to a zip file and extracts zip files back to disk. Extraction refuses
 * entries that would land outside the target directory.
 */
public class Archive {

   /** The zip format name for the archive. */
   private String zipFileName;

   /** Constructor. */
   public Archive(String zipFileName) {
      this.zipFileName = zipFileName;
   }
   
   /**
    * Creates a new archive with a specified directory.
    */
   public void create(String srcDir) throws IOException {

      // Create an output stream for the file we want to create.
      FileOutputStream fout = new FileOutputStream(zipFileName);
      ZipOutputStream zout = new ZipOutputStream(fout);

      try {
         // Compress the source directory into the archive.
         File src = new File(srcDir);
         // Starting from an empty path puts the source directory's own name first in every entry. For
         // example, a.txt in a source directory "docs" is stored as "docs/a.txt".
         add2Zip(zout, "", src);

         // Close it.
         zout.close();
      }
      finally {
         fout.close();
      }
   }

   /**
    * Adds a file to a compressed archive.
    */
   private void add2Zip(ZipOutputStream out, String path, File file) throws IOException {

      // Only files become entries, so empty directories are not stored. If listFiles returns null,
      // the directory adds nothing.
      if (file.isDirectory()) {

         // File is a folder, create all files and subfolders
         File[] list = file.listFiles();
         path = path + file.getName() + "/";
         if (list != null) {
            for (int i = 0; i < list.length; i++) {
               add2Zip(out, path, list[i]);
            }
         }
      }
      else {

         // File is a normal file, so add it.
         byte[] buf = new byte[256];
         CRC32 crc = new CRC32();

         BufferedInputStream in = null;

         try {
            int size;

            // Get a checksum for the file we are compressing.
            in = new BufferedInputStream(new FileInputStream(file));
            // This first pass only computes the CRC, which the DEFLATED entry needs before
            // putNextEntry. The file is then read a second time to write its data.
            while ((size = in.read(buf, 0, buf.length)) != -1) {
               crc.update(buf, 0, size);
            }
         }
         finally {
            if (in != null) {
               in.close();
            }
         }

         // Create a zip entry for the file.
         ZipEntry entry = new ZipEntry(path + file.getName());
         entry.setMethod(ZipEntry.DEFLATED);
         // closeEntry throws ZipException if the bytes written disagree with this size or CRC, so
         // the file must not change between the two reads.
         entry.setSize(file.length());
         entry.setCrc(crc.getValue());

         try {
            // Create the zip entry in the archive.
            out.putNextEntry(entry);

            // Write the file data to this zip entry.
            int size;
            in = new BufferedInputStream(new FileInputStream(file));
            while ((size = in.read(buf, 0, buf.length)) != -1) {
               crc.update(buf, 0, size);
               out.write(buf, 0, size);
            }
            out.closeEntry();
            out.flush();
         }
         finally {
            if (in != null) {
               in.close();
            }
         }
      }
   }

   /** Extracts the entire archive to the current directory. */
   public void extract() throws IOException {
      // "." is the working directory of the running process.
      extract(".");
   }

   /**
    * Extracts the entire archive to given directory and keeps all of
    * the created directories in the archive.
    */
   public void extract(String targetDir) throws IOException {
      ZipInputStream zin = null;
      OutputStream out = null;
      BufferedInputStream in = null;

      // List of directories made when extracting.
      ArrayList dirsMade = new ArrayList();

      try {

         // Create a stream to read the archive.
         zin = new ZipInputStream(new FileInputStream(zipFileName));

         // Traverse through the archive.
         ZipEntry entry;
         // Directory entries are skipped. Directories are created from the paths of the files
         // inside them.
         while ((entry = zin.getNextEntry()) != null) {

            // Get the item name.
            String fileName = entry.getName();
            String destDir = new String(targetDir);

            // Directories handled separately.
            if (fileName.endsWith("/")) {
               continue;
            }

            // Remove slash at start of the entry name.
            if (fileName.startsWith("/")) {
               fileName = fileName.substring(1);
            }

            // We need the full path so we can store it in a 
            // directory structure.
            String destFile = destDir + "/" + fileName;
            // isWithin compares canonical paths, so an entry using ".." or a link that resolves
            // outside destDir aborts the whole extraction. Files already written stay on disk.
            if (!isWithin(new File(destDir + "/"), new File(destFile))) {
               throw new IOException("Entry is outside of the target directory: " + entry.getName());
            }

            // Find (and create, if necessary) all directories 
            // that will have contents that we extract from the archive.  
            destDir = destFile.substring(0, destFile.lastIndexOf("/"));
            File dir = new File(destDir);
            // dirsMade records directories already created, so each is created at most once per
            // extraction.
            if (!dirsMade.contains(destDir) && !dir.exists()) {
               dir.mkdirs();
               dirsMade.add(destDir);
            }

            // -- Write the file --
            File file = new File(destFile);
            if (!file.exists()) {
               file.createNewFile();
            }
            int size;
            byte[] buf = new byte[256];
            out = new BufferedOutputStream(new FileOutputStream(file));
            in = new BufferedInputStream(zin);
  
            // Write to file.
            while ((size = in.read(buf, 0, buf.length)) != -1) {
               out.write(buf, 0, size);
            }
            // The read loop stops at the end of the current entry, where ZipInputStream returns
            // -1. closeEntry then leaves the stream ready for getNextEntry.
            zin.closeEntry();
            out.flush();
            out.close();
         }
      }
      finally {

         // Close all our streams.
         if (zin != null) zin.close();
         if (out != null) out.close();
         // in wraps zin, so this also closes zin.
         if (in != null) in.close();
      }
   }

   /**
    * Tells whether the given file lies inside the given base directory.
    */
   private static boolean isWithin(File base, File file) throws IOException {
      // The trailing separator stops a sibling with a common prefix from passing. For example,
      // "/out/data2/x" must not count as inside "/out/data".
      String basePath = base.getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
         basePath = basePath + File.separator;
      }
      return file.getCanonicalPath().startsWith(basePath);
   }

   /**
    * Utility function to delete a directory.
    */
   public static boolean deleteDir(File dir) {

      // Delete the contents first, since only empty directories can be deleted.
      if (dir.isDirectory()) {
         // Contents are removed depth-first because File.delete only removes empty directories.
         // The first failure stops the walk and returns false, leaving the rest in place.
         String[] children = dir.list();
         if (children != null) {
            for (int i = 0; i < children.length; i++) {
               boolean success = deleteDir(new File(dir, children[i]));
               if (!success) {
                  return false;
               }
            }
         }
      }
      // Plain files are deleted as well. This returns false if dir does not exist.
      return dir.delete();
   }
   
   /**
    * Main function.
    */
   public static void main(String[] args) throws IOException {
      
      // Create a new archive.
      Archive archive = new Archive("Trouble.zip");
      
      // *** Create an archive ***
      archive.create("D:/Trouble");
      
      // *** Extract an archive ***
      archive.extract();

      // Delete the source directory.
      deleteDir(new File("D:/Trouble"));
   } 
}
