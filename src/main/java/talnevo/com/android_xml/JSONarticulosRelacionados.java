/*
 * Declares an empty public class with no fields or methods.
 */
package talnevo.com.android_xml;

public class JSONarticulosRelacionados {

}
