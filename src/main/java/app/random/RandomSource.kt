/*
 * Supplies the calling thread's ThreadLocalRandom as the Random for RandomSourceBase.
 */
package app.random

import app.randombase.RandomSourceBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class RandomSource : RandomSourceBase() {

	override fun getRandom(): Random {
		return ThreadLocalRandom.current()
	}
}
