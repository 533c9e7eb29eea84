/*
 * Supplies a java.util.Random by whatever policy each subclass implements.
 */
package app.randombase

import java.util.Random

/** A source of a Random; subclasses decide which instance each call gets. */
abstract class RandomSourceBase {
    abstract fun getRandom(): Random
}
