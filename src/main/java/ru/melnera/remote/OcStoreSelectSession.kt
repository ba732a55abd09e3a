package ru.melnera.remote

suspend fun OcStore.selectSession() {
    // Each refresh starts only after the previous one returns.
    refreshMessages(); refreshRequests(); refreshTodos()
}
