package com.selvinia.framework.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * This class accepts one or more directories and jar files as plugin containers
 * and find plugins from those containers.
 * A plugin must have a filed which name is a section name defined in a
 * manifest file in it's jar file, that is,
 * "Plugin-Class: PackageName.ClassName" in a manifest file. And this class
 * will load the filed of the manifest and instantiate all the plugins.
 * Finally the instantiated plugins can be obtained from a <code>List</code>.
 *
 */
public class ManifestPluginLoader {

    /**
     * Containers are searched in insertion order, with files before directories. A jar reachable
     * both ways is loaded twice.
     */
    private ArrayList pluginFiles  = new ArrayList();
    private ArrayList pluginDirs   = new ArrayList();

    /**
     * The instances and both error records are rebuilt on every search, so they describe only the
     * most recent call.
     */
    private ArrayList instanceList = new ArrayList();

    /**
     * A <code>HashMap</code> to store the exceptions.
     * The map has class names as keys and the exceptions as values.
     */
    private ExceptionHash exceptionHash = new ExceptionHash();

    /**
     * The list of the exceptions for <code>IOException</code> that evokes
     * while reading jar files, or for <code>IllegalArgumentException</code>
     * that comes from being passed invalid objects as <code>File</code>.
     */
    private ArrayList exListForJars = new ArrayList();

    /**
     * Add a <code>File</code> object as a jar file.
     * If it is an invalid object, no exception is thrown.
     * Errors are recorded when the plugins in it are searched for.
     *
     * @param file A <code>File</code> object is supposed as a jar file.
     */
    public void addPluginFile(File file) {
        pluginFiles.add(file);
    }

    /**
     * Add a <code>File</code> object as a directory.
     * If it is an invalid object, no exception is thrown.
     * Errors are recorded when the plugins in files in it are searched for.
     *
     * @param dir A <code>File</code> object is supposed as aa directory.
     */
    public void addPluginDir(File dir) {
        pluginDirs.add(dir);
    }

    public void removePluginFile(File file) {
        pluginFiles.remove(file);
    }

    public void removePluginDir(File dir) {
        pluginDirs.remove(dir);
    }

    public void clearPluginFiles() {
        pluginFiles.clear();
    }

    public void clearPluginDirs() {
        pluginDirs.clear();
    }

    /**
     * Find tha plugin instances and return them in a <code>List</code>
     *
     * @param sectionName The section name in a manifest file where the filed
     *                     is put
     * @param attrKey     The field name in a manifest file as an attribute key
     *
     * @return A list of the plugin instances.
     */
    public List findPlugins(String sectionName, String attrKey) {
        findPluginsPriv(sectionName, attrKey);
        // The caller receives a copy of the list and can change it without affecting the loader,
        // but the plugin objects are shared.
        return (List)instanceList.clone();
    }

    /**
     * Find tha plugin instances and return them in an array.
     *
     * @param sectionName The section name in a manifest file where the filed
     *                     is put
     * @param attrKey     The field name in a manifest file as an attribute key
     *
     * @return An object array of the plugin instances.
     */
    public Object[] getPluginInstances(String sectionName, String attrKey) {
        findPluginsPriv(sectionName, attrKey);
        return instanceList.toArray();
    }

    /**
     * The real code of <code>findPlugins()</code>.
     *
     * @param sectionName The section name in a manifest file where the filed
     *                     is put
     * @param attrKey     The field name in a manifest file as an attribute key
     */
    private void findPluginsPriv(String sectionName, String attrKey) {

        // Clear the hash table and the instance list.
        instanceList.clear();
        exceptionHash.clear();
        exListForJars.clear();

        // Search for the jar files specified as plugin files.
        Iterator itr = pluginFiles.iterator();
        while (itr.hasNext()) {
            findPluginsFromFile((File)itr.next(), sectionName, attrKey);
        }

        // Search directories specified as plugin containers.
        itr = pluginDirs.iterator();
        while (itr.hasNext()) {
            findPluginsFromDir((File)itr.next(), sectionName, attrKey);
        }
    }

    /**
     * Return a <code>ExceptionHash</code> object.
     * In the object, each key is a class name from which a plugin is tried
     * to be instantiated, and each value is an exception that take place
     * while instantiating the plugin whose class is specified as a key.
     *
     * @return A HashMap that stores the exceptions that are thrown regarding
     *         plugin classes instantiation.
     */
    public ExceptionHash getExceptionHash() {
        // The copy has its own map, so a later search does not empty what the caller holds.
        return (ExceptionHash)exceptionHash.clone();
    }

    /**
     * Return an array of the exceptions for <code>IOException</code> that
     * evokes while reading jar files, or for <code>IllegalArgumentException</code> that comes from being passed invalid objects as <code>File</code>.
     * No Exception will be thrown when files that are passed as arguments are invalid neither it will how the exception that evokes
     * while loading classes and instantiating objects.
     * These exceptions and errors are cought and keept as exceptions in stead of
     * being thrown
     * because 'could not find a class' should not be a fatal error in most cases.
     *
     * @return An array of exception that tke place while loading jar files.
     */
    public Exception[] getExceptionsForJar() {
        return (Exception[])exListForJars.toArray(new Exception[0]);
    }

    /**
     * This method is supposed to be called when a File object that has already
     * been checked not to be null should be instantiated.
     *
     * @param pluginFile  The jar file to search for plugins
     * @param sectionName The section name in a manifest file where the filed
     *                     is put
     * @param attrKey     The field name in a manifest file as an attribute key
     */
    private void findPluginsFromFile(File pluginFile, String sectionName, String attrKey) {

        // First, check whether the file exists or not.
        if (!pluginFile.exists()) {
            // Problems with a container are recorded, not thrown, so one bad path does not stop
            // the remaining containers from being searched.
            exListForJars.add(new IllegalArgumentException(pluginFile + " does not exist"));
            return;
        }
        if (!pluginFile.isFile()) {
            exListForJars.add(new IllegalArgumentException(pluginFile + " is not a file"));
            return;
        }

        JarFile  jarFile = null;
        try {
            // Instatiate a JarFile to get the manifest object.
            jarFile = new JarFile(pluginFile);
            // A jar with no manifest, or without the section or the attribute, is skipped and
            // nothing is recorded.
            Manifest manifest = jarFile.getManifest();

            // If the manifest does not exists, finish this method.
            if (manifest == null) {
                return;
            }

            // Get the interesting section and the key from the manifest.
            Attributes attr = manifest.getAttributes(sectionName);
            // getAttributes looks up a named per-entry section, not the main attributes.
            if (attr == null) {
                return;
            }
            String className = attr.getValue(attrKey);
            if (className == null) {
                return;
            }

            // The section may contain a group of keys (plugin class names),
            // separeted by commas, as follows;
            // Plugin-Class: Plugin1, Plugin2, Plugin3
            String[] classes = className.split(",");
            ClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()});
            // An empty item, for example from a trailing comma, is still tried as a class name
            // after trimming.
            for (int i = 0; i < classes.length; i++) {

                // Trim blank spaces standing before and after a plugin class name.
                classes[i] = classes[i].trim();

                // Now instantiate the plugin, retrieving the class with the
                // reflection.
                try {
                    // The class comes from pluginFile, or from the application class path
                    // first when it is there too.
                    Class klass = loader.loadClass(classes[i]);
                    // newInstance needs an accessible no-argument constructor. Exceptions thrown
                    // by that constructor, and errors such as NoClassDefFoundError, are not caught
                    // and end the whole search.
                    instanceList.add(klass.newInstance());
                }
                catch (ClassNotFoundException e) {
                    // Failures are keyed by class name, so a class that fails in two jars keeps
                    // only the last exception.
                    exceptionHash.put(classes[i], e);
                }
                catch (InstantiationException e) {
                    exceptionHash.put(classes[i], e);
                }
                catch (IllegalAccessException e) {
                    exceptionHash.put(classes[i], e);
                }

            }

        }
        catch (IOException e) {
            // The original IOException is kept as the cause.
            IOException ie = new IOException("Error while reading " + pluginFile);
            ie.initCause(e);
            exListForJars.add(ie);
        }
        finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                }
                catch (IOException e) {
                    // Nothing more can be done if closing fails.
                }
            }
        }

    }

    /**
     * This method is supposed to be called when a File object that has already
     * been checked not to be null should be instantiated.
     *
     * @param pluginDir   The directory to search for plugin jar files
     * @param sectionName The section name in a manifest file where the filed
     *                     is put
     * @param attrKey     The field name in a manifest file as an attribute key
     */
    private void findPluginsFromDir(File pluginDir, String sectionName, String attrKey) {

        // First, check whether the arguement is a valid direcotry or not.
        if (!pluginDir.exists()) {
            exListForJars.add(new IllegalArgumentException(pluginDir + " does not exist"));
            return;
        }
        if (!pluginDir.isDirectory()) {
            exListForJars.add(new IllegalArgumentException(pluginDir + " is not a direcotry"));
            return;
        }

        // List files in the direcotry.
        File[] files = pluginDir.listFiles();
        // listFiles can still return null on an I/O error after the checks above pass.
        if (files == null) {
            exListForJars.add(new IllegalArgumentException("Invalid direcotry: " + pluginDir));
            return;
        }

        // Search jar files from the array of 'files'.
        for (int i = 0; i < files.length; i++) {

            // Only direct children are searched, not subdirectories, and the ".jar" check is
            // case-sensitive. listFiles has no defined order, so the order of plugins from one
            // directory can vary.
            if (files[i].isFile() && files[i].getName().endsWith(".jar")) {

                findPluginsFromFile(files[i], sectionName, attrKey);
            }

        }

    }

    /**
     * A hash table of exceptions.
     * The hash table has a pair of a class name as the key of the hash table
     * and an Exception instance as the value.
     */
    public static class ExceptionHash {
        private HashMap hash;

        /**
         * The constructors are private, so only the enclosing loader creates and fills instances;
         * callers can only read them.
         */
        private ExceptionHash () {
            hash = new HashMap();
        }

        private ExceptionHash (HashMap hash) {
            this.hash = hash;
        }

        private void put (String className, Exception instance) {
            hash.put(className, instance);
        }

        public String[] getClassNames() {
            Set set = hash.keySet();
            return (String[])set.toArray(new String[0]);
        }

        public Exception getException (String className) {
            return (Exception)hash.get(className);
        }
        public Exception[] getAllExceptions () {
            Collection values = hash.values();
            if (values == null) {
                return new Exception[0];
            }
            return (Exception[])values.toArray(new Exception[0]);
        }

        public int size() {
            return hash.size();
        }

        /**
         * The iterator walks this instance's own key set, so removing through it changes this
         * instance.
         */
        public Iterator iterator () {
            return hash.keySet().iterator();
        }

        private void clear() {
            hash.clear();
        }

        @Override
        public Object clone () {
            // HashMap.clone is shallow: class names and exception objects are shared with the
            // original.
            return new ExceptionHash((HashMap)hash.clone());
        }
    }

}
