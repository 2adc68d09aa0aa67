/*
 * Handles request code platform.Q0000410 by storing an uploaded MapFileBuffer as a .cf and a .disp
 * file under config/maps. The request value must be an Object array holding the file name and the
 * buffer. The name loses its extension, and both target paths are checked to stay inside
 * config/maps. Any existing .cf and .disp file is first copied to a time-stamped backup. Both
 * files are then overwritten with the buffer's data in the encoding from file.encoding, or SJIS.
 * Success returns platform.S0000410 with no value, bad input gives platform.E0000400 and I/O
 * failures platform.E0000401.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.platform.core.MapFileBuffer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * Receives and stores the data of MapFile(.cf, .disp).
 */
public class MapFileUploader implements GenericRequestRoutine {
	
	/**
	 * Synchronized, so one upload on this instance finishes its backups and writes before the next
	 * begins.
	 */
	public synchronized GenericResponse processRequest(GenericRequest request) {
		String requestCode = request.getRequestCode();
		String fileName = null;
		if (!"platform.Q0000410".equals(requestCode)) {
			return new ResponseObject("com.selvinia.framework.E0000020", new Exception("Unsupported Request")); //$NON-NLS-1$
		}
		
		MapFileBuffer mapBuffer = null;
		
		ServerBase.event.info("Remote Map upload Request was accepted."); //$NON-NLS-1$
		ServerBase.debug.fine("Remote Map upload Request was accepted."); //$NON-NLS-1$
		try {
			// A value that is not an Object[], or elements of the wrong types, are caught as
			// ClassCastException and answered with platform.E0000400.
			Object[] obj = (Object[])request.getRequestValue();
			fileName = (String)obj[0];
			mapBuffer = (MapFileBuffer)obj[1];
		} catch (ClassCastException e) {
			ServerBase.debug.warning(e.getMessage());
			ServerBase.exception.log(Level.WARNING, "Invalid request", e); //$NON-NLS-1$
			return new ResponseObject("platform.E0000400", e);
		}
		
		// Relative to the working directory; it is created with any missing parents on the first
		// upload.
		File dataDir = new File("config/maps"); //$NON-NLS-1$
		if (!dataDir.exists()) {
			if (!dataDir.mkdirs()) {
				Exception e = new IOException(dataDir.getPath() + " could not be created."); //$NON-NLS-1$
				ServerBase.debug.warning(e.getMessage());
				ServerBase.exception.log(Level.WARNING, dataDir.getPath() + " could not be created.", e); //$NON-NLS-1$
				return new ResponseObject("platform.E0000401", e);
			}
		}
		// Only the text before the last dot is kept, so area1.cf becomes area1; a name with no dot
		// is replaced by map.
		int index = fileName.lastIndexOf("."); //$NON-NLS-1$
		if (index >= 0) {
			fileName = fileName.substring(0, index);
		} else {
			fileName = "map"; //$NON-NLS-1$
		}
		String tmpDispFile = dataDir.getPath() + System.getProperty("file.separator") + fileName + ".disp"; //$NON-NLS-1$ //$NON-NLS-2$
		String tmpCFFile = dataDir.getPath() + System.getProperty("file.separator") + fileName + ".cf"; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// The separator appended to the base means each canonical file must lie inside
			// config/maps, not merely share its prefix. A name such as ../other is refused with
			// platform.E0000400, while a failure to canonicalize gives platform.E0000401.
			String base = dataDir.getCanonicalPath() + File.separator;
			if (!new File(tmpCFFile).getCanonicalPath().startsWith(base)
					|| !new File(tmpDispFile).getCanonicalPath().startsWith(base)) {
				Exception e = new IOException(fileName + " is not a valid map name."); //$NON-NLS-1$
				ServerBase.debug.warning(e.getMessage());
				ServerBase.exception.log(Level.WARNING, "Invalid request", e); //$NON-NLS-1$
				return new ResponseObject("platform.E0000400", e);
			}
		} catch (IOException e) {
			ServerBase.debug.warning("IOException occured: " + e.getMessage()); //$NON-NLS-1$
			ServerBase.exception.log(Level.WARNING, "IOException occured.", e); //$NON-NLS-1$
			return new ResponseObject("platform.E0000401", e);
		}
		String defaultEncoding = System.getProperty("file.encoding"); //$NON-NLS-1$
		// The encoding is passed to getCFData and getDispData when writing; SJIS is used only when
		// file.encoding is unset.
		if (defaultEncoding == null) {
			defaultEncoding = "SJIS"; //$NON-NLS-1$
		}
		
		FileOutputStream stream = null;
		FileChannel channel = null;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss"); //$NON-NLS-1$
		// One Date is shared, so the .disp and .cf backups of one upload carry the same stamp in
		// the yyyyMMdd_HHmmss pattern. A second upload within the same second overwrites those
		// backups.
		Date date = new Date();
		// Keep a time-stamped copy of the existing .disp file before overwriting it.
		try {
			File bkDispFile = new File(tmpDispFile);
			if (bkDispFile.exists()) {
				File bkNewFile = new File(dataDir.getPath() + System.getProperty("file.separator") + 
						fileName + "_" + 
						df.format(date) + ".disp"); //$NON-NLS-1$
				// The copy goes line by line through character streams, so line endings in the
				// backup become the platform line separator.
				reader = new BufferedReader(new FileReader(bkDispFile));
				writer = new BufferedWriter(new FileWriter(bkNewFile));
				String line = null;
				while ((line = reader.readLine()) != null) {
					writer.write(line);
					writer.newLine();
				}
				writer.close();
				writer = null;
				ServerBase.event.info("The .disp back-up file of " + bkNewFile.getName() + " was stored."); //$NON-NLS-1$ //$NON-NLS-2$
				ServerBase.debug.info("The .disp back-up file of " + bkNewFile.getName() + " was stored."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IOException e) {
			// A failed backup is only logged; the upload still goes on to overwrite the file.
			ServerBase.debug.warning("The .disp back up Failure: " + e.getMessage()); //$NON-NLS-1$
			ServerBase.exception.log(Level.WARNING, "The .disp back up Failure: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			// Close failures are ignored, and nulling lets the .cf backup block reuse the same
			// variables.
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
				if (writer != null) {
					writer.close();
					writer = null;
				}
			} catch (IOException e) {
			}
		}
		// Keep a time-stamped copy of the existing .cf file before overwriting it.
		try {
			File bkCFFile = new File(tmpCFFile);
			if (bkCFFile.exists()) {
				File bkNewFile = new File(dataDir.getPath() + System.getProperty("file.separator") + 
						fileName + "_" + 
						df.format(date) + ".cf"); //$NON-NLS-1$
				reader = new BufferedReader(new FileReader(bkCFFile));
				writer = new BufferedWriter(new FileWriter(bkNewFile));
				String line = null;
				while ((line = reader.readLine()) != null) {
					writer.write(line);
					writer.newLine();
				}
				writer.close();
				writer = null;
				ServerBase.event.info("The .cf back-up file of " + bkNewFile.getName() + " was stored."); //$NON-NLS-1$ //$NON-NLS-2$
				ServerBase.debug.info("The .cf back-up file of " + bkNewFile.getName() + " was stored."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IOException e) {
			ServerBase.debug.warning("The .cf back up Failure: " + e.getMessage()); //$NON-NLS-1$
			ServerBase.exception.log(Level.WARNING, "The .cf back up Failure: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
				if (writer != null) {
					writer.close();
					writer = null;
				}
			} catch (IOException e) {
			}
		}

		try {
			// The .cf file is written before the .disp file, so if the second write fails the .cf
			// file has already been replaced and the response is platform.E0000401.
			stream = new FileOutputStream(tmpCFFile);
			channel = stream.getChannel();
			ByteBuffer buffer = ByteBuffer.wrap(mapBuffer.getCFData(defaultEncoding));
			channel.write(buffer);
			channel.close();
			stream.close();
			stream = new FileOutputStream(tmpDispFile);
			// clear() only resets the position; the variable is then pointed at a buffer wrapping
			// the .disp data.
			buffer.clear();
			buffer = null;
			buffer = ByteBuffer.wrap(mapBuffer.getDispData(defaultEncoding));
			channel = stream.getChannel();
			channel.write(buffer);
			channel.close();
			stream.close();
			// Nulling tells the finally block that both were closed here; after an exception it
			// closes whatever is still open and ignores errors.
			channel = null;
			stream = null;
			
			return new ResponseObject("platform.S0000410", null);
		} catch (FileNotFoundException e) {
			ServerBase.debug.warning("FileNotFoundException occured: " + e.getMessage()); //$NON-NLS-1$
			ServerBase.exception.log(Level.WARNING, "FileNotFoundException occured.", e); //$NON-NLS-1$
			return new ResponseObject("platform.E0000401", e);
		} catch (IOException e) {
			ServerBase.debug.warning("IOException occured: " + e.getMessage()); //$NON-NLS-1$
			ServerBase.exception.log(Level.WARNING, "IOException occured.", e); //$NON-NLS-1$
			return new ResponseObject("platform.E0000401", e);
		} finally {
			try {
				if (channel != null) {
					channel.close();
					channel = null;
				}
				if (stream != null) {
					stream.close();
					stream = null;
				}
			} catch (Exception e) {
			}
		}
	}
	
}
