/*
 * Sets up a shared AES key with the device. requestKey generates a random 128-bit AES key and
 * stores it in aesKey. It then builds a text record of user id, source, key and timestamp,
 * encrypts it with the given RSA public key, and sends it with this object as the handler.
 * parseResult decodes the Base64 token in the reply and decrypts it with that stored key. So
 * requestKey must come first, and a second requestKey before the first reply is parsed replaces
 * the key that reply needs.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.SecretKeyConfirmResponse;
import com.mibetro.midrive.base.BaseApplication;
import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.common.util.DeviceAesCrypt;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SecretKeyExchangeRequest extends HisiCardvRequest<String> {

    /**
     * Holds the key from the most recent requestKey in ByteUtil string form; parseResult reads it
     * back to decrypt the token.
     */
    private String aesKey;

    public SecretKeyExchangeRequest(Context context, ResultCallback<String> listener) {
        super(context, listener);
    }

    /**
     * Returns the ciphertext as Base64 without line wraps, or an empty string if key decoding or
     * encryption throws.
     */
    private String encryptWithPublicKey(String text, String publicKey) {
        try {
            byte[] textBytes = text.getBytes();
            // The public key is expected as Base64 of an X.509-encoded key.
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey.getBytes(), Base64.NO_WRAP));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(spec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            int inputLen = textBytes.length;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;

            // RSA分段加密，每段最多117字节
            while (inputLen - offSet > 0) {
                // PKCS#1 v1.5 padding caps each call's input, so a 300-byte text is encrypted as
                // chunks of 117, 117 and 66 bytes, and their outputs are appended in order.
                if (inputLen - offSet > 117) {
                    cache = cipher.doFinal(textBytes, offSet, 117);
                } else {
                    cache = cipher.doFinal(textBytes, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * 117;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();

            return new String(Base64.encode(encryptedData, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns an empty array instead of throwing when no AES generator is available.
     */
    private byte[] generateAesKey(int size) {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(size, new SecureRandom());
            SecretKey key = keyGen.generateKey();
            return key.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return ByteUtil.EMPTY_BYTES;
        }
    }

    public void requestKey(String appPublicKey, String videoType) {
        long userId = BaseApplication.fromContext(context).getUserToken().userID;
        // The key is stored before sending, because the reply can only be decrypted with this same
        // value.
        aesKey = ByteUtil.byteToString(generateAesKey(128));
        StringBuilder exchangeBuilder = new StringBuilder();
        exchangeBuilder.append("user=");
        exchangeBuilder.append(userId);
        exchangeBuilder.append(",");
        exchangeBuilder.append("source=");
        exchangeBuilder.append(videoType);
        exchangeBuilder.append(",");
        exchangeBuilder.append("aeskey=");
        exchangeBuilder.append(aesKey);
        exchangeBuilder.append(",");
        exchangeBuilder.append("ts=");
        // The finished record reads like user=42,source=4G,aeskey=<key>,ts=<epoch millis>.
        exchangeBuilder.append(System.currentTimeMillis());

        // 用公钥对包含AES密钥的信息加密
        String encryptedExchange = encryptWithPublicKey(exchangeBuilder.toString(), appPublicKey);
        // The command builder receives whether videoType is exactly "4G". This request goes
        // through getWithFlags with three false flags rather than through execute.
        getRequestService().getWithFlags(HisiCommands.secretKeyExchangeCommand(context, "4G".equals(videoType), encryptedExchange), this, false, false, false);
    }

    @Override
    public String parseResult(String result) {
        // An empty reply, a missing token and a failed decryption all yield "", so callers cannot
        // tell which step failed.
        if (TextUtils.isEmpty(result)) {
            return "";
        }

        // 返回的token为加密后的密文
        SecretKeyConfirmResponse response = JSON.parseObject(result, SecretKeyConfirmResponse.class);

        if (response == null || TextUtils.isEmpty(response.getToken())) {
            return "";
        }

        byte[] tokenData = android.util.Base64.decode(response.getToken(), Base64.NO_WRAP);
        try {
            // 使用AES密钥解密
            tokenData = DeviceAesCrypt.decrypt(aesKey, tokenData);
            return new String(tokenData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
