/*
 * Plain value holder for a command's name, description and whether it takes arguments, with
 * equality, hashing and text form built from all three fields.
 */
package ru.melnera.remote

class CommandInfo(
    @JvmField val name: String,
    @JvmField val description: String,
    @JvmField val needsArgs: Boolean
) {
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommandInfo) return false
        if (name != other.name) return false
        if (description != other.description) return false
        return needsArgs == other.needsArgs
    }

    override fun hashCode(): Int {
        // Folds the three fields in declaration order with multiplier 31, using the same fields
        // that equals compares.
        var result = name.hashCode()
        result = result * 31 + description.hashCode()
        return result * 31 + needsArgs.hashCode()
    }

    override fun toString(): String {
        return "CommandInfo(name=$name, description=$description, needsArgs=$needsArgs)"
    }
}
