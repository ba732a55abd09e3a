package ru.melnera.remote

/** An AI provider's balance as the agent's `/provider/balance` reports it. */
data class ProviderFunds(val id: String, val label: String, val balance: Double, val currency: String, val limit: Double?)
