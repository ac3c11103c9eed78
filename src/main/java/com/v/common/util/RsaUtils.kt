package com.v.common.util

import android.util.Base64
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Request and reply encryption. Requests: the params as JSON, RSA-encrypted with the public key in
 * 117-byte blocks, Base64 (sent as "ep"). Replies: Base64 of the envelope that the server encrypted
 * with its private key, decrypted here with the public key in 128-byte blocks.
 */
object RsaUtils {
    private const val PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3YeS/rSe4aHojtGDk7xFvd64JEzToya6ptLmS1ujaLZf9h9aSVUIP+S7S2Bzqruz4/Z/PkfGbce8DWGbJ1U2KCgOmWBC3W9eXFpbgeKV7WDCKlwZlRJnNE0pO4gYmcHk36P90oLGPOSPPKLhZ4OMp/qdqeCiue5BW9aodLhb31QIDAQAB"

    private val publicKey: PublicKey by lazy {
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)))
    }

    @JvmStatic
    fun dataEncrypt(params: Map<*, *>): String =
        Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, JSONObject(params).toString().toByteArray(Charsets.UTF_8), 117), Base64.NO_WRAP)

    @JvmStatic
    fun dataDecrypt(data: String): String = String(crypt(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), 128), Charsets.UTF_8)

    private fun crypt(mode: Int, input: ByteArray, block: Int): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(mode, publicKey)
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < input.size) {
            out.write(cipher.doFinal(input, i, minOf(block, input.size - i)))
            i += block
        }
        return out.toByteArray()
    }
}
