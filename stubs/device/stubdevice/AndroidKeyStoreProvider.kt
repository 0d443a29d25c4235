// Stand-in for the device's "AndroidKeyStore" security provider, which Robolectric lacks: keys live in this JVM's
// memory instead of secure hardware. Installed by the start command and the tests (install()), never by app code.
package stubdevice

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.SignatureException
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

@Suppress("DEPRECATION")
class AndroidKeyStoreProvider : Provider(NAME, 1.0, "In-memory stand-in for the Android keystore") {

    init {
        putService(object : Service(this, "KeyStore", NAME, KeyStoreStandIn::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = KeyStoreStandIn()
        })
        // Only an RSA KeyPairGenerator is registered, while the device's AndroidKeyStore provider
        // also offers EC key pairs and an AES KeyGenerator, which a getInstance call fails to find
        // here.
        putService(object : Service(this, "KeyPairGenerator", "RSA", RsaKeyPairGeneratorStandIn::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = RsaKeyPairGeneratorStandIn()
        })
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** Adds the provider once per JVM, as a device has it. */
        @JvmStatic
        @Synchronized
        fun install() {
            if (Security.getProvider(NAME) == null) Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}

/** Holds no signature: it only carries the public key of a key pair generated here. */
class PublicKeyCertificate(private val key: PublicKey) : Certificate("AndroidKeyStore") {
    override fun getPublicKey(): PublicKey = key
    override fun getEncoded(): ByteArray = key.encoded
    override fun verify(key: PublicKey) {
        if (key != this.key) throw SignatureException("not this certificate's key")
    }
    override fun verify(key: PublicKey, sigProvider: String?) = verify(key)
    override fun toString(): String = "PublicKeyCertificate(${key.algorithm})"
}

/** Keeps the entries in memory, shared by every KeyStore instance of this type, as the device's keystore is. */
class KeyStoreStandIn : KeyStoreSpi() {

    class Entry(val key: Key, val chain: Array<Certificate>?, val created: Date = Date())

    companion object {
        val entries = ConcurrentHashMap<String, Entry>()
    }

    override fun engineLoad(stream: InputStream?, password: CharArray?) {
        require(stream == null) { "AndroidKeyStore takes no input stream" }
    }

    override fun engineLoad(param: KeyStore.LoadStoreParameter?) = engineLoad(null, null)

    override fun engineStore(stream: OutputStream?, password: CharArray?) =
        throw UnsupportedOperationException("AndroidKeyStore can't be stored")

    override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = entries[alias]?.chain?.clone()

    override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.chain?.firstOrNull()

    override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        if (key is PrivateKey && chain.isNullOrEmpty()) throw KeyStoreException("a private key needs its certificate")
        entries[alias] = Entry(key, chain?.let { arrayOf(*it) })
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw KeyStoreException("encoded keys can't be imported")

    /**
     * Storing a trusted certificate throws here, and engineIsCertificateEntry is always false,
     * unlike the device's keystore, which keeps certificate entries.
     */
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
        throw KeyStoreException("certificate entries can't be stored")

    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias)
    }

    override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())

    override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)

    override fun engineSize(): Int = entries.size

    override fun engineIsKeyEntry(alias: String): Boolean = entries[alias]?.key != null

    override fun engineIsCertificateEntry(alias: String): Boolean = false

    override fun engineGetCertificateAlias(cert: Certificate): String? =
        entries.entries.firstOrNull { it.value.chain?.firstOrNull() == cert }?.key

    /** Android's keystore hands out entries without a password. */
    override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? {
        val entry = entries[alias] ?: return null
        val key = entry.key
        // Only private key entries come back; a secret key stored through engineSetKeyEntry throws
        // here, where the device returns a SecretKeyEntry.
        return when {
            key is PrivateKey -> KeyStore.PrivateKeyEntry(key, entry.chain)
            else -> throw KeyStoreException("unsupported entry for $alias")
        }
    }
}

/**
 * RSA key pairs stored under the spec's keystore alias. Accepts android.security.keystore.KeyGenParameterSpec (and
 * the older KeyPairGeneratorSpec); read by reflection so specs from any Robolectric sandbox's classes work.
 */
class RsaKeyPairGeneratorStandIn : KeyPairGeneratorSpi() {
    private var alias: String? = null
    private var keySize = 2048
    private var random: SecureRandom? = null

    override fun initialize(keysize: Int, random: SecureRandom?) =
        throw IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec with a keystore alias")

    override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        val type = params?.javaClass?.name
        if (type != "android.security.keystore.KeyGenParameterSpec" && type != "android.security.KeyPairGeneratorSpec") {
            throw java.security.InvalidAlgorithmParameterException("unsupported spec: $type")
        }
        val alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String?
        if (alias.isNullOrEmpty()) throw java.security.InvalidAlgorithmParameterException("no keystore alias")
        val size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
        this.alias = alias
        this.keySize = if (size > 0) size else 2048
        this.random = random
    }

    override fun generateKeyPair(): KeyPair {
        val alias = alias ?: throw IllegalStateException("not initialized")
        // Any other provider's RSA generator: never this one.
        val provider = Security.getProviders("KeyPairGenerator.RSA").first { it.name != AndroidKeyStoreProvider.NAME }
        val generator = KeyPairGenerator.getInstance("RSA", provider)
        random?.let { generator.initialize(keySize, it) } ?: generator.initialize(keySize)
        val pair = generator.generateKeyPair()
        // The chain holds a PublicKeyCertificate rather than the X509Certificate the device gives,
        // so callers that cast it to X509Certificate fail.
        KeyStoreStandIn.entries[alias] = KeyStoreStandIn.Entry(pair.private, arrayOf(PublicKeyCertificate(pair.public)))
        return pair
    }
}
