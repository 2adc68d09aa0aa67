/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selvinia.framework.utils;

class ManifestPluginLoader$1 {

}
