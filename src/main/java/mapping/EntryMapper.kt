/*
 * Turns an Entry into the two-element list that pigeon messages carry.
 */
package mapping

import model.Entry

object EntryMapper {
    /**
     * An entry as the list pigeon sends: key, then value.
     */
    fun convert(entry: Entry): List<Any?> = listOf(entry.key, entry.value)
}
