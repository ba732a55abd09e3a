/*
 * Holds a host service status as a value type whose equality covers name, detail and ok together.
 */
package ru.melnera.remote

/**
 * Состояние сервиса хоста: имя, признак работы и подробности.
 */
class ServiceState(val name: String, val detail: String, val ok: Boolean) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ServiceState) return false
    if (name != other.name) return false
    if (ok != other.ok) return false
    if (detail != other.detail) return false
    return true
  }

  /**
   * Hashes the same three fields that equals compares, keeping equal states in the same bucket.
   */
  override fun hashCode(): Int = (name.hashCode() * 31 + ok.hashCode()) * 31 + detail.hashCode()

  override fun toString(): String = "ServiceState(name=$name, ok=$ok, detail=$detail)"
}
