// Stand-in for Minecraft's ResourceProvider: only what this mod calls, plus a provider over the classpath for the host.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);

    /** Reads {@code assets/<namespace>/<path>} from the classpath, as a resource pack does. */
    static ResourceProvider fromClasspath() {
        return location -> {
            URL url = ResourceProvider.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url));
        };
    }
}
