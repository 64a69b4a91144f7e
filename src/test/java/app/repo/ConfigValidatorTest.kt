/*
 * Feeds YAML text to ConfigValidator.validate, expecting null for a complete config and, for each
 * faulty one, an error message that contains the expected phrase, with every fault case run
 * through one loop over a map.
 */
package app.repo

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The editor's and the subscription dialog's check of a config, through the engine's validator. */
class ConfigValidatorTest {

    private val validator = ConfigValidator()

    @Test fun usableConfigPassesAndEachFaultIsNamed() = runBlocking {
        // Shared prefix with one valid proxy n1, so each fault case built on it fails only on the
        // part appended after it.
        val nodes = "proxies:\n  - {name: n1, type: ss, server: s.test, port: 8388}\n"
        assertNull(validator.validate(nodes + "proxy-groups:\n  - {name: G, type: select, proxies: [n1, DIRECT]}\nrules:\n  - MATCH,G\n"))
        val faults = mapOf(
            "proxies: [" to "YAML",
            "- just a list" to "not a YAML mapping",
            "proxies:\n  - {name: n1, type: ss, server: s.test, port: 0}" to "n1 has no valid port",
            nodes + "proxy-groups:\n  - {name: G, type: select, proxies: [n1, ghost]}" to "G: unknown proxy ghost",
            nodes + "rules:\n  - DOMAIN,a.test" to "needs a target",
            nodes + "rules:\n  - MATCH,Nowhere" to "unknown proxy Nowhere",
            nodes + "rules:\n  - GEOSITE-ISH,x,n1" to "unsupported rule",
            "mode: sideways" to "unknown mode",
        )
        for ((yaml, reason) in faults) {
            val error = validator.validate(yaml)
            // Matches by substring, so the expected reasons can be fragments; a null result fails
            // because null?.contains gives null, not true.
            assertTrue("$yaml -> $error", error?.contains(reason) == true)
        }
    }
}
