/*
 * Serves remote file-browsing requests by running FileSystemView operations on this machine and
 * returning each result as RemoteFileValue snapshots inside a ResponseObject. processRequest picks
 * the operation by request code, and both createValue methods build the snapshots. On Windows,
 * getRoots widens the root list and stores it in rootChildren. The Q000003 listing then looks a
 * directory up by name in that list, so a bare name only resolves after a Q000005 call. Otherwise
 * the string is treated as a path.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.platform.core.RemoteFileValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.filechooser.FileSystemView;

public class RemoteFileHandler extends FileSystemView
		implements GenericRequestRoutine {
	
	/**
	 * Null until getRoots runs on Windows, and each such call overwrites it.
	 */
	private File[] rootChildren;

	public GenericResponse processRequest(GenericRequest request) {
		String requestCode = request.getRequestCode();
		
		GenericResponse response = null;
		if ("platform.remotefile.Q000001".equals(requestCode)) { // createFileObject(String path)
			
			String path = (String) request.getRequestValue();
			try {
				RemoteFileValue v = createValue(path);
				response = new ResponseObject("platform.remotefile.S000001", v);
			} catch (IOException e) {
				response = new ResponseObject("platform.remotefile.E000001", e);
			}
		} else if ("platform.remotefile.Q000002".equals(requestCode)) { // getDefaultDirectory()
			
			File file = super.getDefaultDirectory();
			RemoteFileValue v = createValue(file);
			response = new ResponseObject("platform.remotefile.S000002", v);
		} else if ("platform.remotefile.Q000003".equals(requestCode)) { // getFiles(File dir, Boolean useFileHiding)
			
			// The value must be an Object[] holding a name or path String at index 0 and a Boolean
			// hiding flag at index 1. Any other shape fails with a ClassCastException.
			Object[] obj = (Object[]) request.getRequestValue();
			String dir = (String) obj[0];
			Boolean b = (Boolean) obj[1];
			
			File check = null;
			// The name is matched against getName, not the path. For example, "Desktop" hits a
			// stored entry named Desktop, and the first match wins.
			if (rootChildren != null) {
				for (int i = 0; i < rootChildren.length; i++) {
					if (rootChildren[i].getName().equals(dir)) {
						check = rootChildren[i];
						break;
					}
				}
			}
			
			// This stays empty when the string matches no stored name and no existing path. The
			// reply is then S000003 with an empty array, not an error.
			File[] file = new File[0];
			if (check != null) {
				file = super.getFiles(check, b.booleanValue());
			} else {
				File dirFile = new File(dir);
				if (dirFile.exists()) {
					file = super.getFiles(new File(dir), b.booleanValue());
				}
			}
			
			RemoteFileValue[] v = new RemoteFileValue[file.length];
			for (int i = 0; i < file.length; i++) {
				v[i] = createValue(file[i]);
			}
			response = new ResponseObject("platform.remotefile.S000003", v);
		
		} else if ("platform.remotefile.Q000004".equals(requestCode)) { // getHomeDirectory()
			
			File file = super.getHomeDirectory();
			RemoteFileValue v = createValue(file);
			response = new ResponseObject("platform.remotefile.S000004", v);
		} else if ("platform.remotefile.Q000005".equals(requestCode)) { // getRoots()
			
			// This calls this class's getRoots, so on Windows the reply includes the widened list
			// and refreshes rootChildren.
			File[] file = getRoots();
			RemoteFileValue[] v = new RemoteFileValue[file.length];
			for (int i = 0; i < file.length; i++) {
				v[i] = createValue(file[i]);
			}
			response = new ResponseObject("platform.remotefile.S000005", v);
		} else if ("platform.remotefile.Q000006".equals(requestCode)) { // isRoot(File file)
			
			String p = (String) request.getRequestValue();
			// This uses the unwidened platform roots, so only an exact path match gives S000006.
			// Anything else gives E000006, and both replies carry a null value.
			File[] file = super.getRoots();
			for (int i = 0; i < file.length; i++) {
				if (file[i].getPath().equals(p)) {
					return response = new ResponseObject("platform.remotefile.S000006", null);
				}
			}
			response = new ResponseObject("platform.remotefile.E000006", null);
		} else if ("platform.remotefile.Q000007".equals(requestCode)) { // getChooserComboBoxFiles(File dir)
			
			String p = (String) request.getRequestValue();
			File file = new File(p);
			// listFiles returns null for a path that is not a readable directory.
			File[] list = file.listFiles();
			if (list == null) {
				return new ResponseObject("platform.remotefile.E000007", new IOException(p + " is not a readable directory."));
			}
			RemoteFileValue[] v  = new RemoteFileValue[list.length];
			// The array is filled after the response wraps it. Any failure swaps in E000007 with
			// that exception, and later successes do not restore S000007.
			response = new ResponseObject("platform.remotefile.S000007", v);
			for (int i = 0; i < list.length; i++) {
				try {
					v[i] = createValue(list[i].getPath());
				} catch (IOException e) {
					response = new ResponseObject("platform.remotefile.E000007", e);
				}
			}
		} else {
			// Any unrecognized request code falls through to this generic error.
			response = new ResponseObject("com.selvinia.framework.E0000020", null);
		}
		return response;
	}
	
	private RemoteFileValue createValue(String path) throws IOException {
		File f = new File(path);
		return createValue(f);
	}
	
	/**
	 * getCanonicalPath can throw. The fallback then copies getPath into the absolute and canonical
	 * fields, so a snapshot is still returned.
	 */
	private RemoteFileValue createValue(File f) {
		RemoteFileValue v = null;
		try {
			v = new RemoteFileValue(
				f.getPath(), f.canRead(), f.canWrite(), f.exists(), 
				f.getAbsolutePath(), f.getCanonicalPath(), super.getSystemDisplayName(f), f.getParent(), 
				f.isAbsolute(), f.isDirectory(), f.isFile(), f.isHidden(), f.lastModified(), f.list(),
				super.isComputerNode(f), super.isDrive(f));
		} catch (IOException e) {
			v = new RemoteFileValue(
				f.getPath(), f.canRead(), f.canWrite(), f.exists(), 
				f.getPath(), f.getPath(), super.getSystemDisplayName(f), f.getParent(), 
				f.isAbsolute(), f.isDirectory(), f.isFile(), f.isHidden(), f.lastModified(), f.list(),
				super.isComputerNode(f), super.isDrive(f));			
		}
		return v;
	}
	
	 /**
     * Return the drives as a list of children of the computer node.
     * So, we must get the root node to creat the fequency.
     * <p>
     * Windows:
     * <p>
     *  Desktop
     *      My Document (myDocuments)
     *          Desktop (myDocuments's Desktop)
     *              Hard drive (getRoots())
     *                  Directories
     *          Workgounp
	 *			My Computer
     *              Floppy Drive
     *              Hard Drive
     *                  Directories
     *          Control Panel
     *          Network Neighborhood
	 *				Computer
	 *				Computer
     *          Trash
     */
    public File[] getRoots() {
    	String os = System.getProperty("os.name");
		os = os.toLowerCase();
		boolean isWin = false;
    	// The match ignores case, so any os.name containing "windows" counts.
    	if (os.indexOf("windows") >= 0) {
    		isWin = true;
    	}
    	File[] file = super.getRoots();
    	
    	if (isWin) {
    		// Each root is added first, then its subdirectories. A subdirectory's own directory
    		// children are added only when one of its children has the path "C:\". For example:
    		// root Desktop, then its child My Computer, whose children include C:\, so the drives
    		// under it are listed too.
    		ArrayList list = new ArrayList();
    		// add lists to store children
    		for (int i = 0; i < file.length; i++) {
    			list.add(file[i]);
		    	File[] f = file[i].listFiles();
		    	if (f == null) {
		    		continue;
		    	}
		    	for (int j = 0; j < f.length; j++) {
		    		if (f[j].isDirectory()) {
		    			list.add(f[j]);
		    			boolean check = false;
		    			File[] g = f[j].listFiles();
		    			if (g == null) {
		    				continue;
		    			}
		    			for (int k = 0; k < g.length; k++) {
		    				if ("C:\\".equals(g[k].getPath())) {
		    					check = true;
		    					break;
		    				}
		    			}
		    			if (check) {
			    			for (int k = 0; k < g.length; k++) {
			    				if (g[k].isDirectory()) {
			    					list.add(g[k]);
			    				}
			    			}
		    			}
		    		}
		    	}
			}
    		// Off Windows, super's roots come back unchanged and rootChildren is left as it was.
    		file = (File[]) list.toArray(new File[list.size()]);
    		rootChildren = file;
    	}
    	
        return file;
    }

    public File createNewFolder(File containingDir) throws IOException {
        if(containingDir.isDirectory()){
            // The name is fixed. mkdir returns false when the folder already exists, so a second
            // call in the same directory throws.
            File newFile = new File(containingDir.getAbsolutePath() + "/" + "NewFolder");
            if (newFile.mkdir()){
                return newFile;
            }
            throw new IOException("Unable to create a new file.");
        } else{
            IOException e = new IOException(containingDir.getAbsolutePath() + " is not a directory.");
            throw e;
        }
    }
}
