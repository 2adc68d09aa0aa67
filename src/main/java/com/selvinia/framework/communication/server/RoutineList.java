package com.selvinia.framework.communication.server;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.HandlerList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Request Handling class list.
 * This is responsible for loading handler class list
 * found in loadHandlerList method,
 * and maintaining class name list.
 * Thi class implements Singleton.
 * By using getInstance method , you can get an instance.
 */
public class RoutineList{
    private static RoutineList routineList;
    private Properties handlerMap;
    private Map operationInfo;
    
    /**
     * Scans the "lib" directory, relative to the working directory, for jars containing classes
     * whose names end in HandlerList.
     */
    private RoutineList(){
        handlerMap = new Properties();
        operationInfo = new HashMap();
        loadHandlerList("lib", "HandlerList");
    }

    /**
     * Returns the uniq instance this class.
     * @return RoutineList
     */
    public static synchronized RoutineList getInstance(){
        // The instance is created on the first call. The constructor does the jar scan, so the
        // first caller pays for it.
        if(routineList == null){
            routineList = new RoutineList();
        }
        return routineList;
    }
    
    /**
     * Tries the classpath root, then the package path on the classpath, then a relative file path,
     * and loads the first one found into the same map. Any IOException, including a missing file,
     * is logged, and the entries loaded so far remain.
     */
    private void loadHandlerListFromFile() {
        try{
            InputStream is = this.getClass().getResourceAsStream("/ManagerRequestLoader.conf");
            if(is != null){
            	handlerMap.load(is);
            	is.close();
            	return;
            } else {
            	URL url = this.getClass().getResource("/com/selvinia/framework/communication/server/ManagerRequestLoader.conf");
            	if(url != null){
            	handlerMap.load(url.openStream());
            	} else {
            	   handlerMap.load(new FileInputStream("com/selvinia/framework/communication/server/ManagerRequestLoader.conf"));
            	}
            }
        } catch (IOException e){
           FCLogger.exception.log(java.util.logging.Level.WARNING, "Failed load file as com/selvinia/framework/communication/server/ManagerRequestLoader.conf");
        }
    }

    /**
     * Reads jar files under specified directory
     * @param dirName directory where jar exists.
     */
    public void loadHandlerList(String dirName){
        loadHandlerList(dirName, "HandlerList");
    }

    /**
     * Reads jar files under specified directory
     * and saves class names which extend com.selvinia.framework.communication.HandlerList
     * @param dirName directory where jar exists
     * @param targetName Name of class that has package structure and extends HandlerList
     **/
    public void loadHandlerList(String dirName, String targetName){
        // Get jar files from lib directory only.
        File dir = new File(dirName);
        // Only regular files ending in ".jar" are kept. The list is null when the directory is
        // missing or unreadable, and then nothing is loaded.
        String[] jarfiles = dir.list(new FilenameFilter(){
            public boolean accept(File dir, String name){
                File f = new File(dir.getAbsolutePath() + "/" + name);
                if(f.isDirectory()){
                    return false;
                }
                return name.endsWith(".jar");
            }
        });
        if(jarfiles == null) return;
        for(int i=0;i<jarfiles.length;i++){
            File jar = new File(dirName + "/" + jarfiles[i]);
            FCLogger.debug.fine("Loading..." + jar.getName());
            try{
                JarFile jarFile = new JarFile(dirName + "/" + jarfiles[i]);
                String[] targetClasses;
                try{
                    targetClasses = getClassNameList(jarFile, targetName);
                } finally {
                    jarFile.close();
                }
                URL[] url = new URL[1];
                url[0] = jar.toURL();			
                // Each jar gets its own class loader, so classes are resolved per jar.
                ClassLoader loader = new URLClassLoader(url);
                // A failure in one class is logged and the remaining classes and jars are still
                // processed.
                for(int j=0; targetClasses.length > j; j++){
                    try{
                        // Load class
                        Class c = loader.loadClass(targetClasses[j]);
                        HandlerList hl = (HandlerList)c.newInstance();
                        String[] requestCodes = hl.getRequestCodes();
                        String[] handlerNames = hl.getHandlerNames();
                        // Set loaded class into property.
                        for(int count=0;count<hl.size();count++){
                            handlerMap.setProperty(requestCodes[count], handlerNames[count]);
                            if(hl.getOperationInfo(requestCodes[count]) != null){
                                operationInfo.put(requestCodes[count], hl.getOperationInfo(requestCodes[count]));
                            }
                            FCLogger.debug.finest(requestCodes[count] + ":" + handlerNames[count]);
                        }
                    } catch(Exception e){
                        FCLogger.exception.log(java.util.logging.Level.WARNING, "While class loading, Exception is thrown.", e);
                    }
                }
            } catch(Exception e){
                FCLogger.exception.log(java.util.logging.Level.WARNING, "While class loading, Exception is thrown.", e);
            }
        }
    }
    
    /**
     * Matches any entry whose path contains targetName + ".class". For example,
     * "a/b/FooHandlerList.class" becomes "a.b.FooHandlerList". The framework's own HandlerList and
     * AbstractHandlerList are skipped, compared without regard to case.
     */
    private String[] getClassNameList(JarFile jar, String targetName){
        
        String[] excludeClass = new String[]{"com.selvinia.framework.communication.HandlerList", 
                                             "com.selvinia.framework.communication.AbstractHandlerList"};
        // Obtain list that has package structure
        ArrayList classNameList = new ArrayList();
        Enumeration enu = jar.entries();
        while(enu.hasMoreElements()){
            ZipEntry ze = (ZipEntry)enu.nextElement();
            String packageTree = ze.getName();
            if(packageTree.indexOf(targetName+".class") > -1){
                packageTree = packageTree.substring(0, packageTree.lastIndexOf(".class"));
                packageTree = packageTree.replaceAll("[\\/\\\\]", "\\.");
                if(packageTree.equalsIgnoreCase(excludeClass[0]) ||
                   packageTree.equalsIgnoreCase(excludeClass[1])){
                   continue;
                }
                classNameList.add(packageTree);
            }
        }
        return (String[])classNameList.toArray(new String[classNameList.size()]);
    }
    

    /**
     * Returns class name corresponding to request code.
     * @param code request code
     * @return class name
     */
    public String getClassName(String code){
        if(code == null) return null;
        // Codes are trimmed before lookup, and class names are trimmed on return.
        String className = handlerMap.getProperty(code.trim());
        if(className == null){
            return null;
        } else {
            return className.trim();
        }
    }

    /**
     * Returns true if specified request code is contained in the property list.
     * If not contained, returns false.
     * @param code request code
     * @return true if list contains key
     */
    public boolean containsKey(String code){
        return handlerMap.containsKey(code.trim());
    }
    
    public boolean containsClass(String className){
        // The match is exact against the stored values, which are not trimmed here.
        return handlerMap.containsValue(className);
    }
    
    /**
     * Returns all request codes in the loaded list.
     * @return all request codes in loaded list
     */
    public String[] getAllRequestCode(){
        return handlerMap.keySet().toArray(new String[handlerMap.size()]);
    }
    
    public String[] getOperationInfo(String code){
        // Returns null when the jar supplied no operation info for the code.
        return (String[])operationInfo.get(code);
    }
}
