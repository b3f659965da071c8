/*
 * Makes a JCA provider named "AndroidKeyStore" whose key store and AES key generator share one
 * static in-memory map of keys by alias. A KeyGenerator initialised with a KeyGenParameterSpec
 * makes a random AES key and files it under the spec's alias. The Store then reads, lists, counts
 * and deletes keys in that same map. install() must run before code asks for the provider by name.
 */
package com.mibetro.midrive.app;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The phone's Android keystore, which Robolectric has not: the "AndroidKeyStore" provider's key store
 * and AES key generator (by a KeyGenParameterSpec, under its alias), its secret keys kept in memory
 * where a phone keeps them in its secure hardware. The app's encrypted settings (`DataCleaner`:
 * androidx.security's master key, which wraps Tink's keyset) and `CipherUtils` ask for it.
 */
public final class PhoneKeyStore extends Provider {
    /**
     * Shared by every Store and AesGenerator instance; a new key under an existing alias replaces
     * the old one.
     */
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private PhoneKeyStore() {
        super("AndroidKeyStore", "1.0", "the phone's keystore");
        // The JCA instantiates these classes by name, so both nested classes are public and static
        // with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Installs it for the running sandbox, whose classes it takes, in place of an earlier sandbox's. */
    static void install() {
        // Removal comes first because addProvider does nothing and returns -1 when a provider of
        // that name is already installed, which would leave the earlier instance in place.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new PhoneKeyStore());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            // Entries come back as secret-key entries, so any key stored here must be a SecretKey
            // or the cast throws.
            return KEYS.containsKey(alias) ? new KeyStore.SecretKeyEntry((SecretKey) KEYS.get(alias)) : null;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        /**
         * The password and certificate chain are ignored; only the key is kept.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        /**
         * Does nothing because the map already holds the content, so the load(null) call a
         * KeyStore needs before first use succeeds.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }
        /**
         * Any other parameter type fails the cast; the spec is kept for engineGenerateKey, which
         * needs it set.
         */
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }

        @Override protected SecretKey engineGenerateKey() {
            // Key size in bits from the spec, or 128 when it gives none: 256 makes a 32-byte key,
            // unset makes 16 bytes.
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 128) / 8];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Filing the key under its alias is what lets the Store find it later by that alias.
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }
}
