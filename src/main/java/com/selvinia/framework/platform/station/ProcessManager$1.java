/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selvinia.framework.platform.station;

class ProcessManager$1 {
}
