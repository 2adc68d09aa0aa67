package com.selvinia.mobius.manager.nbtstat;

import com.cysol.nbstat.shared.NetBIOSInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the NetBIOS information of terminals. Each result of a NetBIOS query is kept as one
 * serialized NetBIOSInfo under data/nbtstat, in a file named by the terminal's MAC address (':'
 * written as '-') and IP address, "00-11-22-33-44-55_192.168.0.2". A file is read again only when
 * it has changed.
 */
public class NetBIOSCacheManager {

	private static final String CACHE_DIR = "data/nbtstat";

	private static NetBIOSCacheManager manager = new NetBIOSCacheManager();

	private Map<String, NetBIOSInfo> infos = new HashMap<String, NetBIOSInfo>();
	private Map<String, Long> readTimes = new HashMap<String, Long>();

	public static NetBIOSCacheManager getInstance() {
		return manager;
	}

	/**
	 * @return the NetBIOS information of the terminal, or null when none is kept
	 * @throws IOException when the kept file cannot be read
	 * @throws ClassNotFoundException when the kept file holds an unknown class
	 */
	public synchronized NetBIOSInfo getData(String mac, String ip)
			throws IOException, ClassNotFoundException {
		String name = mac.replace(':', '-') + "_" + ip;
		File file = new File(CACHE_DIR, name);
		if (!file.isFile()) {
			infos.remove(name);
			readTimes.remove(name);
			return null;
		}
		Long readTime = readTimes.get(name);
		if (readTime == null || readTime.longValue() != file.lastModified()) {
			FileInputStream fin = new FileInputStream(file);
			ObjectInputStream in;
			try {
				in = new ObjectInputStream(fin);
			} catch (IOException e) {
				fin.close();
				throw e;
			}
			try {
				infos.put(name, (NetBIOSInfo) in.readObject());
				readTimes.put(name, file.lastModified());
			} finally {
				in.close();
			}
		}
		return infos.get(name);
	}
}
