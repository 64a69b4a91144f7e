/* Stands in for kotlinx.serialization's CompositeDecoder under a minified name. */
package hh

typealias c_2 = kotlinx.serialization.encoding.CompositeDecoder
