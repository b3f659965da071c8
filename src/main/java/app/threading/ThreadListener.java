/*
 * Fixes Formatter2 to Thread and adds no members of its own.
 */
package app.threading;

import app.error.Formatter2;

public interface ThreadListener extends Formatter2<Thread> {
}
