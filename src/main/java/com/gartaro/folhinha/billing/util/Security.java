package com.gartaro.folhinha.billing.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the app's Play Console key.
 */
public class Security {

    private static final String TAG = "FSCJ_Security";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when signature (base64) is a valid SHA1withRSA signature of signedData made with
     * the private half of base64PublicKey (a base64 X.509 RSA key). Any empty argument, malformed
     * key or signature, or failed check gives false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Dados da compra incompletos");
            return false;
        }

        try {
            byte[] chave = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(chave));

            byte[] assinatura = Base64.decode(signature, Base64.DEFAULT);
            Signature verificador = Signature.getInstance(SIGNATURE_ALGORITHM);
            verificador.initVerify(publicKey);
            verificador.update(signedData.getBytes(StandardCharsets.UTF_8));

            if (!verificador.verify(assinatura)) {
                Log.w(TAG, "Assinatura da compra não confere");
                return false;
            }
            return true;
        } catch (GeneralSecurityException e) {
            Log.w(TAG, "Falha ao verificar a compra: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            // Base64 inválido na chave ou na assinatura
            Log.w(TAG, "Base64 inválido: " + e.getMessage());
        }
        return false;
    }
}
