package com.minelor.platformsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds nested HashMap and ArrayList containers on a stack. The first dict or
 * array after <plist> becomes the root. inPlist then turns off, so later containers attach to the
 * current top: under currentKey in a dict, or appended in an array. Only dict, array, key, string,
 * true and false are handled; other element text is dropped. currentValue holds the last container
 * closed, which is the root once parsing ends.
 */
public class PlistParser extends DefaultHandler {
  // ===========================================================
  // Fields
  // ===========================================================

  private boolean inPlist = false;
  /**
   * currentKey keeps the last key text until the next <key>, so every value that follows is stored
   * under it.
   */
  private boolean inKey = false;
  private String currentKey;
  private Object currentValue;
  Stack<Object> stack = new Stack();
  private boolean inString = false;

  // ===========================================================
  // Methods
  // ===========================================================


  @Override
  public void startDocument() throws SAXException {

  }

  @Override
  public void endDocument() throws SAXException {
    // Nothing to do

  }

  @SuppressWarnings("rawtypes")
  @Override
  public void startElement(String namespaceURI, String localName, String qName,
                           Attributes attributes) throws SAXException {

    if ("plist".equals(qName)) {
      this.inPlist = true;
    }
    if ("dict".equals(qName)) {
      if (this.inPlist) {
        stack.push(new HashMap());
        this.inPlist = !this.inPlist;
      } else {
        Object top = stack.peek();
        HashMap dict = new HashMap();

        if (top instanceof ArrayList) {
          ((ArrayList) top).add(dict);
        } else if (top instanceof HashMap) {
          ((HashMap) top).put(currentKey, dict);
        }

        stack.push(dict);
      }
    }
    if ("key".equals(qName)) {
      this.inKey = true;
    }
    if ("true".equals(qName)) {
      ((HashMap) stack.peek()).put(currentKey, true);
    }
    if ("false".equals(qName)) {
      ((HashMap) stack.peek()).put(currentKey, false);
    }
    if ("array".equals(qName)) {
      if (this.inPlist) {
        ArrayList array = new ArrayList<Object>();
        stack.push(array);
        this.inPlist = !this.inPlist;
      } else {
        HashMap dict = (HashMap) stack.peek();
        ArrayList array = new ArrayList<Object>();
        stack.push(array);

        dict.put(currentKey, array);
      }
    }
    if ("string".equals(qName)) {
      this.inString = true;
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    if (length > 0) {
      if (this.inKey) {
        this.currentKey = new String(ch, start, length);
      }

      if (this.inString) {

        if (HashMap.class.equals(stack.peek().getClass())) {
          HashMap dict = (HashMap) stack.peek();
          String str = new String(ch, start, length);
          dict.put(currentKey, str);

        } else if (ArrayList.class.equals(stack.peek().getClass())) {
          ArrayList array = (ArrayList) stack.peek();
          array.add(new String(ch, start, length));

        }

      }

    }

  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName)
          throws SAXException {
    if ("plist".equals(qName)) {

    }


    if ("key".equals(qName)) {
      this.inKey = false;
    }
    if ("string".equals(qName)) {
      this.inString = false;
    }

    if ("array".equals(qName)) {
      this.currentValue = stack.pop();
    }
    if ("dict".equals(qName)) {
      this.currentValue = stack.pop();
    }
  }
}
