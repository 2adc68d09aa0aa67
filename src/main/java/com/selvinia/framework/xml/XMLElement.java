package com.selvinia.framework.xml;

import com.selvinia.framework.utils.OrderedMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Represents Element of XML document.
 *
 */
public class XMLElement implements Serializable {
  private static final long serialVersionUID = 1L;

  public String myName;
  private String myValue;
  protected OrderedMap elementsMap;
  protected Properties prop;

  /**
   * The contructor set element name.
   *
   * @param aName the element name
   */
  public XMLElement(String aName) {
    myName = aName;
  }

  /**
   * get the element name.
   *
   * @return the element name
   */
  public String getElementName() {
    return myName;
  }

  /**
   * get the attribute value.
   *
   * @param aKey the attribute name included Element Container
   * @return the attribute value
   */
  public String getAttributeValue(String aKey) {
    if (prop == null) {
      return null;
    }
    return prop.getProperty(aKey);
  }

  /**
   * get the text of the element.
   *
   * @return the text of the element
   */
  public String getValue() {
    return myValue;
  }

  /**
   * set the text of the element.
   *
   * @param aValue the text of the element
   */
  public void setValue(String aValue) {
    myValue = aValue;
  }

  /**
   *  set the attribute.
   *  ignore null (aKey or aValue)
   *
   * @param aKey the attribute name
   * @param aValue the attribute value
   */
  public void setAttributeValue(String aKey, String aValue) {
    // Nulls are dropped silently because Properties rejects null keys and values.
    if (aKey == null || aValue == null) {
      return;
    }
    if (prop == null) {
      prop = new Properties();
    }
    prop.setProperty(aKey, aValue);
  }

  /**
   * append the child Element to the instance Element.
   *
   * @param anElement the child Element
   */
  public void addElement(XMLElement anElement) {
    String key = anElement.getElementName();
    if (elementsMap == null) {
      elementsMap = new OrderedMap();
    }
    // Appends to any existing same-name list, so repeated names keep every child in insertion
    // order.
    List elementList = (List) elementsMap.get(key);
    if (elementList == null) {
      elementList = new ArrayList();
    }
    elementList.add(anElement);
    elementsMap.put(key, elementList);
  }

  /**
   * Get the Element(XMLElement) by name.
   *
   * @param aKey the Element name
   * @return the Element(XMLElement) by name, or null if there is none
   */
  public XMLElement[] getElements(String aKey) {
    // Returns null when the name is absent. setElements with an empty array makes this an empty
    // array instead.
    if (elementsMap == null) {
      return null;
    }
    List elementList = (List) elementsMap.get(aKey);
    if (elementList == null) {
      return null;
    }

    return (XMLElement[]) elementList.toArray(new XMLElement[elementList.size()]);
  }

  /**
   *  append anElement to instance Element.
   *
   * @param anElement the child Element
   */
  public void setElement(XMLElement anElement) {
    // Replaces all existing children of this name with the single element.
    String key = anElement.getElementName();
    if (elementsMap == null) {
      elementsMap = new OrderedMap();
    }

    List elementList = new ArrayList(1);
    elementList.add(anElement);
    elementsMap.put(key, elementList);
  }

  /**
   *  append anArrays to instance Element.
   *
   * @param aKey the child Element name
   * @param anArrays the array of child Element
   */
  public void setElements(String aKey, XMLElement[] anArrays) {
    if (elementsMap == null) {
      elementsMap = new OrderedMap();
    }

    // A null array throws here.
    List elementList = new ArrayList(anArrays.length);
    for (int i = 0; i < anArrays.length; i++) {
      elementList.add(anArrays[i]);
    }

    elementsMap.put(aKey, elementList);
  }

  /**
   * remove the attribute value.
   *
   * @param aKey the attribute name
   */
  public void removeAttributeValue(String aKey) {
    if (prop == null) {
      return;
    }
    prop.remove(aKey);
  }

  /**
   * remove the Elements.
   *
   * @param aKey the Element name
   */
  public void removedElements(String aKey) {
    if (elementsMap == null) {
      return;
    }
    elementsMap.remove(aKey);
  }

  /**
   * Set Properties of Element Container to String Array.
   *
   * @return the String Array of attribute name, or null if there is none
   */
  public String[] getAttributeNames() {
    // No attributes gives null, never an empty array.
    if (prop == null || prop.size() < 1) {
      return null;
    }

    return prop.keySet().toArray(new String[prop.size()]);
  }

  public XMLElement[] getElements() {
    // Same-name children stay adjacent: adding A, B, A never yields A, B, A.
    if (elementsMap == null || elementsMap.getSize() < 1) {
      return null;
    }

    List elementList = new ArrayList();
    List keyList = elementsMap.getKeyList();
    for (Iterator ite = keyList.iterator(); ite.hasNext();) {
      String key = (String) ite.next();
      List subList = getElementList(key);
      for (Iterator subIte = subList.iterator(); subIte.hasNext();) {
        elementList.add(subIte.next());
      }
    }

    return (XMLElement[]) elementList.toArray(new XMLElement[elementList.size()]);
  }

  /**
   * Get first element value of 'key' element name.
   *
   * @param aKey the element name
   */
  public String getElementValue(String aKey) {
    XMLElement[] element = getElements(aKey);
    if (element == null || element.length == 0) {
      return null;
    }

    // Only the first of several same-name children is read.
    return element[0].getValue();
  }

  /**
   * Set element value of 'key' element name.
   *
   * @param aKey the element name
   */
  public void setElementValue(String aKey, String aValue) {
    XMLElement element = new XMLElement(aKey);
    element.setValue(aValue);
    setElement(element);
  }

  /**
   * Get all element value of 'key' element name.
   *
   * @param aKey the element name
   */
  public String[] getElementsValue(String aKey) {
    XMLElement[] elements = getElements(aKey);
    if (elements == null) {
      return null;
    }

    String[] values = new String[elements.length];
    for (int i = 0; i < values.length; i++) {
      values[i] = elements[i].getValue();
    }

    return values;
  }

  /**
   * add element value of 'key' element name.
   *
   * @param aKey the element name
   */
  public void addElementValue(String aKey, String aValue) {
    XMLElement element = new XMLElement(aKey);
    element.setValue(aValue);
    addElement(element);
  }

  public List getElementList(String aKey) {
    if (elementsMap == null) {
      return null;
    }
    return (List) elementsMap.get(aKey);
  }

  /**
  * @return XML text of this element.
   */
  public String toString() {
    return toString("");
  }

  /**
   * Text is written before children, and values go out as stored. The separator wraps each child
   * on both sides: with "\n" and children b and c the body is "\n<b></b>\n\n<c></c>\n".
   */
  public String toString(String aSepa) {
    StringBuffer sb = new StringBuffer();

    sb.append("<");
    sb.append(myName);

    if (prop != null) {
      Iterator ite = prop.keySet().iterator();
      while (ite.hasNext()) {
        String key = (String) ite.next();
        String value = (String) prop.get(key);
        if (key != null && value != null) {
          sb.append(" ");
          sb.append(key);
          sb.append("=\"");
          sb.append(value);
          sb.append("\"");
        }
      }
    }

    sb.append(">");

    if (myValue != null) {
      sb.append(myValue);
    }

    XMLElement[] children = getElements();
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        sb.append(aSepa);
        sb.append(children[i].toString(aSepa));
        sb.append(aSepa);
      }
    }

    sb.append("</");
    sb.append(myName);
    sb.append(">");

    return sb.toString();
  }

  public static void main(String[] args) {
    XMLElement element = new XMLElement("Judge");
    element.setAttributeValue("id", "a00003");
    element.setAttributeValue("id1", "a00004");

    element.addElementValue("Child", "ChildValue");

    System.out.println(element.toString("\n"));
  }
}
