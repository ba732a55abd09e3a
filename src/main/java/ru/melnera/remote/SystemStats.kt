/*
 * Immutable snapshot of machine metrics; as a data class it gets value equality, copy and
 * toString.
 */
package ru.melnera.remote

/**
 * Memory used and percent are separate parameters, so nothing here keeps them consistent.
 */
data class SystemStats(
    val pc: String,
    val cores: Int,
    val uptimeSeconds: Long,
    val memoryTotalMb: Int,
    val memoryUsedMb: Int,
    val memoryPercent: Int,
    val cpu: Double,
    val diskTotalGb: Long,
    val diskFreeGb: Long,
    val networkMbps: Double,
    val processes: Int
)
