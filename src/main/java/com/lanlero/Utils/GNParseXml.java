/*
 * Declares an empty public class in the utilities package, with no members.
 */
package com.lanlero.Utils;

public class GNParseXml {

}
