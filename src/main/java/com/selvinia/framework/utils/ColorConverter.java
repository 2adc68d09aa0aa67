/*
 * Converts between color names and java.awt.Color constants through two parallel arrays paired by
 * index. Name lookup ignores case, so "LIGHTGRAY" gives Color.lightGray. Both directions return
 * null for null input or an unmatched value.
 */
package com.selvinia.framework.utils;

import java.awt.Color;

public class ColorConverter {

   /**
    * Both arrays must keep the same length and order, since entry i of one pairs with entry i of
    * the other.
    */
   public final static String[] colorStrArray = {"red", "green", "pink", "blue", "yellow", "gray", "black", "white", "lightGray", "magenta", "cyan", "orange", "darkGray"};
   public final static Color[] colorObjArray = {Color.red, Color.green, Color.pink, Color.blue, Color.yellow,
         Color.gray, Color.black, Color.white, Color.lightGray, Color.magenta, Color.cyan, Color.orange, Color.darkGray};

   public static Color stringToColor(String colorStr) {
      if (colorStr == null) return null;

      for (int i = 0; i < colorStrArray.length; i++) {
         if (colorStr.equalsIgnoreCase(colorStrArray[i])) return colorObjArray[i];
      }

      // Not a predefined color
      return null;
   }

   public static String colorToString(Color color) {
      if (color == null) return null;

      for (int i = 0; i < colorObjArray.length; i++) {
         // Color.equals compares RGB and alpha values, so new Color(255, 0, 0) also maps to "red".
         if (color.equals(colorObjArray[i])) return colorStrArray[i];
      }

      // Not a predefined color
      return null;
   }
}
