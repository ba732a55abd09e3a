/*
 * Wraps a single path string, which is compared by value as a data class.
 */
package ru.melnera.remote

data class FileHit(val path: String)
