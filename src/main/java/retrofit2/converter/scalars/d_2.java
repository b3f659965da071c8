/*
 * Declares an empty package-private interface whose only content is the PackageMarker annotation.
 */
package retrofit2.converter.scalars;

import annotations.PackageMarker;

@PackageMarker
interface d_2 {
}
