/*
 * Decrypts Base64 (MIME-tolerant) input in 128-byte blocks and encrypts UTF-8 text in 117-byte
 * blocks, both with RSA/ECB/PKCS1Padding and one private key parsed once at class load.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import javax.crypto.Cipher;

/**
 * Server half of the project's RSA scheme (the public half is com.v.common.util.RsaUtils):
 * requests carry {"ep": Base64(RSA/ECB/PKCS1Padding with the public key, 117-byte blocks)};
 * replies are the whole JSON envelope encrypted with this private key in 117-byte blocks, Base64.
 */
final class Rsa {
    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgHJPpXRMOaf5L+vQ4koicP0TPCvLV13rsxRRSdTyie6iXAF5Behi/7A3oDZDs/8TvDKPTkt5Xi5k5+H3Mhh3kMXUolHROtZU1VYTEte18qJueU2kThHRFlZSlDGoe9NDm1nAzVczDcw/8VbxW21L39nyVnu9oc+q5o7WC68kGf2up4kUjjKLtAHRUBXqCLUvWWKy5MdWjbYqdtPfa6rv1Gu8U3sceVq7CbUcmSH4DBFzViUZFdjf45KjVs8ZAyqkiYunD6foUn0rFiuZm6bdAc54PkV19tTMjPoiNeYai3xBXV+zu1Qafs3wFunlxIzcJJRHgYFbkau/cNwDLdmT8JXcsep2+pWBCOvzV4TksCZVFVojb+eXIoXdlJjncfTR3m1ZJ14dS5Q5eUBKBU5oum+RemCuTbG6WKqIpy51ymZ7df6ReYOC6TxnM2G5L9AjH7gSeXQc+KFyP+UtCAilYp2OE1XXSZNrWJQG7VqlQ3wlUnpKLfzgFkvrFQgfdjixrbb3bi3oWwzSm6IDbEisSzX1/ju0UMCQKdcIT3WhtZLF7VBzLXWszfjP5b68ldcZj9iTgURVmKmynXqeLVsxwhNmGZR20l0hGFOYH7Ko9h7gRGBOBIPD0KQNJQ3J/TGF8zmck/Yqeb1ueeN4tMkNBGWmVpVzRonJFoh3pMPeliMtKp0ERykl0xsCxw25rn6oqhcLDTuhv7opmUmYeSfKGn76tYoacRbewVGafBfdAsFV+1vzb8WIfymHwIDWX7RMMovtU+SMaeW9SihwwEM07DD4oU/ZttevIvFg+Xl";
    private static final PrivateKey KEY;

    static {
        try {
            KEY = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Rsa() {
    }

    static String decrypt(String base64) throws Exception {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(base64), 128), StandardCharsets.UTF_8);
    }

    static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), 117));
    }

    private static byte[] crypt(int mode, byte[] in, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, KEY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return out.toByteArray();
    }
}
