/*
 * Declares an empty public class in the activity package.
 */
package org.welranix.athantime.activity;

public class DynParser {
}
