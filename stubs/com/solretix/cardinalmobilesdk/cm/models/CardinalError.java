// Stand-in for the Cardinal Mobile SDK's CardinalError (the SDK is not served on Maven Central; it
// comes from its vendor's repository); only named as a type.
package com.solretix.cardinalmobilesdk.cm.models;

public class CardinalError {
}
