/*
 * Runs when the socket closes: clears the connection, video and UDP flags, stops UDP receiving and
 * sets a status. It schedules a reconnect unless the close code is 1000.
 */
package ru.melnera.remote

/** Закрытие сокета: сброс состояния и при необходимости переподключение. */
internal class RemoteClientListenerCallback(
    private val client: RemoteClient,
    private val code: Int,
    private val reason: String
) : Runnable {

    override fun run() {
        client.connected = false
        client.videoReady = false
        client.useUdp = false
        client.udp.stop()
        client.status = if (code == 1000) "Отключено" else "Соединение закрыто ($code)"
        ZLog.warn("ws", "Сокет закрыт: code=$code reason=$reason", null)
        if (code != 1000) client.scheduleReconnect(false)
    }
}
