package ru.melnera.remote

import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

fun client(base: OkHttpClient, fingerprint: String?): OkHttpClient {
    // Отпечаток сертификата: 64 hex-символа без разделителей, иначе null
    val expected = fingerprint
        ?.replace(":", "")?.replace(" ", "")
        ?.lowercase()
        ?.takeIf { it.length == 64 && it.all { c -> c.isDigit() || c in 'a'..'f' } }
    val trust = FingerprintTrustManager(expected)
    return runCatching {
        val ssl = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf<TrustManager>(trust), SecureRandom())
        }
        base.newBuilder()
            .sslSocketFactory(ssl.socketFactory, trust)
            .hostnameVerifier(TlsTrustHostnameVerifier())
            .build()
    }.getOrElse { error ->
        ZLog.error("tls", "Не удалось настроить TLS", error)
        base
    }
}

/**
 * Trusts exactly the server certificate whose SHA-256 (64 lower-case hex digits) is [expected];
 * with no valid fingerprint it trusts none.
 */
class FingerprintTrustManager(private val expected: String?) : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        throw CertificateException("Клиентские сертификаты не принимаются")
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        val leaf = chain.firstOrNull() ?: throw CertificateException("Сервер не прислал сертификат")
        if (expected == null) throw CertificateException("Не задан отпечаток сертификата")
        val actual = MessageDigest.getInstance("SHA-256").digest(leaf.encoded).joinToString("") { "%02x".format(it) }
        if (actual != expected) throw CertificateException("Отпечаток сертификата не совпадает: $actual")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}

/** The certificate is pinned by its fingerprint, so the host name (often an IP) is not checked. */
class TlsTrustHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession) = true
}
