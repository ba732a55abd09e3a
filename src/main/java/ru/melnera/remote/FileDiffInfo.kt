/*
 * Holds one file's diff counts, path, status and patch text. hashCode and toString are overridden,
 * but equals is still generated from the same five properties, so equal instances hash equally.
 */
package ru.melnera.remote

data class FileDiffInfo(val additions: Int, val deletions: Int, val path: String, val status: String, val patch: String) {
    // Поля в hashCode/toString идут в порядке path, status, additions, deletions, patch
    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + additions
        result = 31 * result + deletions
        return 31 * result + patch.hashCode()
    }

    override fun toString(): String =
        "FileDiffInfo(path=$path, status=$status, additions=$additions, deletions=$deletions, patch=$patch)"
}
