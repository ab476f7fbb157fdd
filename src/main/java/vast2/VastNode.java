/*
 * Marker interface with no methods, implemented by VastWrapper.
 */
package vast2;

interface VastNode {
}
