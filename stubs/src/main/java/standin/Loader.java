// Stand-in for FML's mod loading: builds the buses, constructs the @Mod class, registers subscribers, posts setup events.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loads the mod once per process, as FML and NeoForge do at game start (one process plays client and server). */
public final class Loader {
    private static final String MOD_PACKAGE = "com.torreren.minedmx";
    private static final Logger LOG = LoggerFactory.getLogger("loader");
    private static Loader loaded;

    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final IEventBus gameBus = NeoForge.EVENT_BUS;
    public final List<Class<?>> subscribers = new ArrayList<>();
    public Object mod;
    public RegisterPayloadHandlersEvent payloads;
    public RegisterKeyMappingsEvent keyMappings;
    public EntityRenderersEvent.RegisterLayerDefinitions layers;
    public EntityRenderersEvent.RegisterRenderers renderers;
    public RegisterClientExtensionsEvent clientExtensions;
    public RegisterShadersEvent shaders;

    private Loader() {}

    public static synchronized Loader load() {
        if (loaded == null) {
            Loader loader = new Loader();
            loader.start();
            loaded = loader;
        }
        return loaded;
    }

    private void start() {
        try {
            // The game's bootstrap registers the vanilla blocks before any mod loads.
            Class.forName(Blocks.class.getName());
            List<Class<?>> classes = modClasses();
            Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No @Mod class under " + MOD_PACKAGE));
            String modId = modClass.getAnnotation(Mod.class).value();
            // Only a public constructor taking exactly one IEventBus is accepted here, so any
            // other signature fails with NoSuchMethodException; FML also accepts mod constructors
            // that take the ModContainer or Dist, in any order, or no arguments.
            mod = modClass.getConstructor(IEventBus.class).newInstance(modBus);
            LOG.info("constructed mod {} ({})", modId, modClass.getName());
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                // The sides listed in the annotation are ignored, so every matching subscriber is
                // registered in this one process, while FML registers a subscriber only on the
                // sides it names.
                if (sub == null || !sub.modid().equals(modId)) continue;
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(c);
                subscribers.add(c);
                LOG.info("registered {} on the {} bus", c.getSimpleName(), sub.bus());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct the mod", e);
        }
        // Only these ten registries get a RegisterEvent, in this fixed order, whereas the game
        // posts one for every registry.
        List<ResourceKey<? extends Registry<?>>> order = List.of(Registries.SOUND_EVENT, NeoForgeRegistries.Keys.FLUID_TYPES,
                Registries.FLUID, Registries.BLOCK, Registries.DATA_COMPONENT_TYPE, Registries.ITEM, Registries.ARMOR_MATERIAL,
                Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB);
        for (ResourceKey<? extends Registry<?>> key : order) {
            modBus.post(new RegisterEvent(key));
            LOG.info("registered {}: {} entries", key.location(), Ids.all(key).size());
        }
        // Setup events such as FMLCommonSetupEvent and FMLClientSetupEvent are never posted here,
        // and the client events below are posted in the same process as the server side, where the
        // game posts them only on a physical client.
        payloads = step(new RegisterPayloadHandlersEvent());
        keyMappings = step(new RegisterKeyMappingsEvent());
        layers = step(new EntityRenderersEvent.RegisterLayerDefinitions());
        Minecraft minecraft = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft();
        layers.getLayers().forEach((location, definition) -> minecraft.getEntityModels().register(location, definition.get()));
        renderers = step(new EntityRenderersEvent.RegisterRenderers());
        clientExtensions = step(new RegisterClientExtensionsEvent());
        shaders = step(new RegisterShadersEvent(ResourceProvider.fromClasspath()));
    }

    private <E extends net.neoforged.bus.api.Event> E step(E event) {
        modBus.post(event);
        LOG.info("posted {}", event.getClass().getSimpleName());
        return event;
    }

    /** Every class under the mod's package, from each classpath directory or jar holding it (not initialised). */
    private static List<Class<?>> modClasses() throws ClassNotFoundException {
        ClassLoader cl = Loader.class.getClassLoader();
        String dir = MOD_PACKAGE.replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(cl.getResources(dir))) {
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (JarEntry e : Collections.list(jar.entries())) names.add(e.getName());
                    }
                } else {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(p -> names.add(dir + "/" + root.relativize(p).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.startsWith(dir + "/") && name.endsWith(".class") && !name.endsWith("module-info.class"))
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, cl));
        }
        return classes;
    }
}
