/*
 * SAX handler that builds a property-list XML document into nested HashMaps and ArrayLists.
 * Containers are kept on a stack. A value goes into the container on top of that stack, and a dict
 * entry is stored under the last key read. When the outermost container closes, it is left in
 * currentValue.
 */
package com.minelor.platformsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlistParser extends DefaultHandler {
  // ===========================================================
  // Fields
  // ===========================================================

  private boolean inPlist = false;
  private boolean inKey = false;
  private String currentKey;
  private Object currentValue;
  Stack<Object> stack = new Stack();
  private boolean inString = false;
  private StringBuilder currentString = new StringBuilder();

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
    // The first dict after <plist> becomes the root: it is pushed without a parent and the flag is
    // cleared. Each later dict is first added to its parent, then pushed so it can receive its own
    // entries.
    if ("dict".equals(qName)) {
      if (this.inPlist) {
        stack.push(new HashMap());
        this.inPlist = !this.inPlist;
      } else {
        HashMap dict = new HashMap();
        addToTop(dict);
        stack.push(dict);
      }
    }
    // Key text is collected across characters calls and used by addToTop for the next value in the
    // dict. Any element name not checked here is skipped.
    if ("key".equals(qName)) {
      this.inKey = true;
      this.currentKey = "";
    }
    // Booleans are empty elements, so they are stored as soon as the tag opens.
    if ("true".equals(qName)) {
      addToTop(true);
    }
    if ("false".equals(qName)) {
      addToTop(false);
    }
    if ("array".equals(qName)) {
      if (this.inPlist) {
        ArrayList array = new ArrayList<Object>();
        stack.push(array);
        this.inPlist = !this.inPlist;
      } else {
        ArrayList array = new ArrayList<Object>();
        addToTop(array);
        stack.push(array);
      }
    }
    if ("string".equals(qName)) {
      this.inString = true;
      this.currentString.setLength(0);
    }
  }

  /** Appends value to the array on top of the stack, or puts it under currentKey in the dict there. */
  private void addToTop(Object value) {
    // peek throws EmptyStackException if a value appears before any dict or array has been opened.
    Object top = stack.peek();
    if (top instanceof ArrayList) {
      ((ArrayList) top).add(value);
    } else if (top instanceof HashMap) {
      ((HashMap) top).put(currentKey, value);
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    if (length > 0) {
      // The parser may hand one text over in several parts (around an entity, for one), so
      // they are joined; a string is stored when it ends.
      if (this.inKey) {
        this.currentKey += new String(ch, start, length);
      }

      if (this.inString) {
        this.currentString.append(ch, start, length);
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
      addToTop(this.currentString.toString());
    }

    if ("array".equals(qName)) {
      // After the root container closes, the stack is empty and currentValue holds the whole
      // parsed tree.
      this.currentValue = stack.pop();
    }
    if ("dict".equals(qName)) {
      this.currentValue = stack.pop();
    }
  }
}
