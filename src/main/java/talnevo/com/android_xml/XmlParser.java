/*
 * Declares a public class in this package with no members.
 */
package talnevo.com.android_xml;

public class XmlParser {
}
