/*
 * Immutable pair of an optional SpecVersion version and a string tag map.
 */
package app.versions;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.snakeyaml.engine.v2.common.SpecVersion;

class VersionTagsTuple {
   private final Optional<SpecVersion> version;
   private final Map<String, String> tags;

   public VersionTagsTuple(Optional<SpecVersion> version, Map<String, String> tags) {
      // An absent version must be passed as Optional.empty(), because null is rejected here. Tags
      // are not checked, and the same map reference is kept and later returned.
      Objects.requireNonNull(version);
      this.version = version;
      this.tags = tags;
   }

   public Optional<SpecVersion> getVersion() {
      return this.version;
   }

   public Map<String, String> getTags() {
      return this.tags;
   }

   @Override
   public String toString() {
      return String.format("VersionTagsTuple<%s, %s>", this.version, this.tags);
   }
}
