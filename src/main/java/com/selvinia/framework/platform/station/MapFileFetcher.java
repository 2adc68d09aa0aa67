/*
 * Serves request code platform.Q0000400 by reading a map's .cf file and the .disp file with the
 * same base name, both confined to config/maps, and returning them together in a MapFileBuffer.
 * processRequest takes the requested path from the request value, passes each path through
 * resolveMapFile, and reads each file whole into a byte array. A missing or out-of-directory file,
 * or a request value that is not a String, yields platform.E0000400; a read failure yields
 * platform.E0000401.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.platform.core.MapFileBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.logging.Level;

/**
 * A routine that returns a MapFile (.cf and .disp) to a remote requester.
 */
public class MapFileFetcher implements GenericRequestRoutine {
	
	/**
	 * Synchronized, so concurrent requests on the same instance are handled one at a time.
	 */
	public synchronized GenericResponse processRequest(GenericRequest request) {
		String requestCode = request.getRequestCode();
		String filePath = null;
		if (!"platform.Q0000400".equals(requestCode)) {
			return new ResponseObject("com.selvinia.framework.E0000020", new Exception("Unsupported Request"));
		}
		ServerBase.event.info("Remote Map fetch Request was accepted.");
		ServerBase.debug.fine("Remote Map fetch Request was accepted.");
		
		FileInputStream stream = null;
		FileChannel channel = null;
		try {
			filePath = (String)request.getRequestValue();
			filePath = resolveMapFile(filePath).getPath();
			stream = new FileInputStream(filePath);
			channel = stream.getChannel();
			ByteBuffer buffer = ByteBuffer.allocate((int)channel.size());
			channel.read(buffer);
			// clear() resets the position to zero after the read, so the following get copies from
			// the first byte.
			buffer.clear();
			byte[] cf = new byte[buffer.capacity()];
			buffer.get(cf);
			channel.close();
			stream.close();
			
			// The .disp file sits beside the requested file with the same base name.
			int index = filePath.lastIndexOf(".");
			// A dot at or before the last separator belongs to a directory name, so the whole path
			// is kept and .disp appended: .../maps/area1.cf becomes .../maps/area1.disp, while
			// .../maps/v1.2/area becomes .../maps/v1.2/area.disp.
			if (index <= filePath.lastIndexOf(File.separatorChar)) {
				index = filePath.length();
			}
			filePath = filePath.substring(0, index) + ".disp";
			filePath = resolveMapFile(filePath).getPath();
			stream = new FileInputStream(filePath);
			channel = stream.getChannel();
			buffer = ByteBuffer.allocate((int)channel.size());
			channel.read(buffer);
			buffer.clear();
			byte[] disp = new byte[buffer.capacity()];
			buffer.get(disp);

			channel.close();
			stream.close();
			// Nulling marks both as closed so the finally block skips them; on an exception path
			// they are still set and are closed there.
			channel = null;
			stream = null;
			
			String defaultEncoding = System.getProperty("file.encoding");
			MapFileBuffer mapBuffer = new MapFileBuffer(cf, disp, defaultEncoding);
			
			ServerBase.debug.fine("Remote Map fetch Response was returned successfully.");
			return new ResponseObject("platform.S0000400", mapBuffer);
		} catch (FileNotFoundException e) {
			ServerBase.exception.log(Level.WARNING, "MapFile not found.", e);
			return new ResponseObject("platform.E0000400", e);
		} catch (IOException e) {
			ServerBase.exception.log(Level.WARNING, "MapFile could not be read.", e);
			return new ResponseObject("platform.E0000401", e);
		} catch (ClassCastException e) {
			ServerBase.exception.log(Level.WARNING, "Invalid request", e);
			return new ResponseObject("platform.E0000400", e);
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
				ServerBase.exception.log(Level.WARNING, "Error while PostProcessing of MapFetch", e);
			}
		}
	}
	
	/**
	 * Canonicalizes both the config/maps directory, taken relative to the working directory, and
	 * the given path, then requires the path to lie inside that directory; anything else,
	 * including a .. escape, is reported as FileNotFoundException and so answered with
	 * platform.E0000400.
	 */
	private static File resolveMapFile(String path) throws IOException {
		File base = new File("config/maps").getCanonicalFile();
		File file = new File(path).getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new FileNotFoundException(path);
		}
		return file;
	}
	
}
