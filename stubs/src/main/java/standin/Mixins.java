// Stand-in for Mixin's runtime: calls the mod's @Inject(at = @At("HEAD")) handlers from the stand-in target methods.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reads minedmx.mixins.json and runs each listed mixin's HEAD injections when a target method starts. */
public final class Mixins {
    private static final String CONFIG = "minedmx.mixins.json";
    private static List<Handler> handlers;

    /** One injection: the target class, its method selectors, and the handler to call. */
    private record Handler(String target, List<Object> selectors, boolean instance, MethodHandle handle) {}

    private Mixins() {}

    /**
     * Runs, in order, the HEAD handlers injected into target's method name+descriptor, with args and ci
     * (and self first for instance handlers), until one cancels ci.
     */
    public static void head(Class<?> target, Object self, String name, String descriptor, Object[] args, CallbackInfo ci) {
        for (Handler h : handlers()) {
            // A selector matches only as the exact method name or the name plus descriptor; Mixin
            // also accepts owner-qualified names and wildcard or regex selectors.
            if (!h.target().equals(target.getName())
                    || !(h.selectors().contains(name + descriptor) || h.selectors().contains(name))) continue;
            List<Object> all = new ArrayList<>();
            if (h.instance()) all.add(self);
            all.addAll(List.of(args));
            all.add(ci);
            try {
                h.handle().invokeWithArguments(all);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
            if (ci.isCancelled()) return;
        }
    }

    private static synchronized List<Handler> handlers() {
        if (handlers != null) return handlers;
        // Handlers keep the order of the config's lists and of the methods in each mixin, and
        // @Mixin priority is never read, whereas Mixin orders mixins by their priority.
        List<Handler> found = new ArrayList<>();
        ClassLoader loader = Mixins.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(CONFIG)) {
            if (in != null) {
                JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                String pkg = config.get("package").getAsString();
                // The client and server sections are loaded just like the common one, in the same
                // process, while Mixin applies each only on its matching physical side.
                for (String section : List.of("mixins", "client", "server")) {
                    if (!config.has(section)) continue;
                    for (JsonElement name : config.getAsJsonArray(section)) load(loader, pkg + "." + name.getAsString(), found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot apply " + CONFIG, e);
        }
        handlers = found;
        return found;
    }

    private static void load(ClassLoader loader, String className, List<Handler> found) throws IOException, ReflectiveOperationException {
        byte[] bytes;
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(className);
            bytes = in.readAllBytes();
        }
        Map<String, List<Object>> mixin = new HashMap<>();
        List<String[]> injects = new ArrayList<>(); // name, descriptor, access
        List<Map<String, List<Object>>> injectValues = new ArrayList<>();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                return desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? new Collect(mixin, null) : null;
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        if (!annotation.equals("Lorg/spongepowered/asm/mixin/injection/Inject;")) return null;
                        Map<String, List<Object>> values = new HashMap<>();
                        injects.add(new String[] {name, desc, String.valueOf(access)});
                        injectValues.add(values);
                        return new Collect(values, null);
                    }
                };
            }
        }, ClassReader.SKIP_CODE);

        Class<?> mixinClass = Class.forName(className, false, loader);
        MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(mixinClass, MethodHandles.lookup());
        List<Object> targets = new ArrayList<>(mixin.getOrDefault("value", List.of()));
        mixin.getOrDefault("targets", List.of()).forEach(t -> targets.add(t.toString().replace('/', '.')));
        for (int i = 0; i < injects.size(); i++) {
            Map<String, List<Object>> values = injectValues.get(i);
            // Only injections whose @At is HEAD are kept, and other injection points and other
            // mixin annotations are not applied at all, unlike Mixin, which applies them.
            if (!values.getOrDefault("at", List.of()).contains("HEAD")) continue;
            String name = injects.get(i)[0];
            String desc = injects.get(i)[1];
            boolean isStatic = (Integer.parseInt(injects.get(i)[2]) & Opcodes.ACC_STATIC) != 0;
            for (Object target : targets) {
                MethodHandle handle = isStatic
                        ? lookup.findStatic(mixinClass, name, MethodType.fromMethodDescriptorString(desc, loader))
                        : asStatic(lookup, bytes, name, desc, target.toString(), loader);
                found.add(new Handler(target.toString(), values.getOrDefault("method", List.of()), !isStatic, handle));
            }
        }
    }

    /**
     * Copies an instance handler into a hidden nestmate class of the mixin as a static method whose first
     * parameter is the target, so `this` inside the handler is the target object, as after a real mixin.
     */
    private static MethodHandle asStatic(MethodHandles.Lookup lookup, byte[] mixinBytes, String name, String desc,
            String target, ClassLoader loader) throws ReflectiveOperationException {
        String newDesc = "(" + Type.getObjectType(target.replace('.', '/')).getDescriptor() + desc.substring(1);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER,
                Type.getInternalName(lookup.lookupClass()) + "$Injected", null, "java/lang/Object", null);
        new ClassReader(mixinBytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String n, String d, String signature, String[] exceptions) {
                return n.equals(name) && d.equals(desc)
                        ? writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, n, newDesc, null, exceptions) : null;
            }
        }, ClassReader.SKIP_FRAMES);
        writer.visitEnd();
        MethodHandles.Lookup hidden = lookup.defineHiddenClass(writer.toByteArray(), true, MethodHandles.Lookup.ClassOption.NESTMATE);
        return hidden.findStatic(hidden.lookupClass(), name, MethodType.fromMethodDescriptorString(newDesc, loader));
    }

    /** Collects an annotation's values (nested arrays and annotations flattened) by top-level attribute name. */
    private static final class Collect extends AnnotationVisitor {
        private final Map<String, List<Object>> values;
        private final String key;

        Collect(Map<String, List<Object>> values, String key) {
            super(Opcodes.ASM9);
            this.values = values;
            this.key = key;
        }

        @Override
        public void visit(String name, Object value) {
            values.computeIfAbsent(key != null ? key : name, k -> new ArrayList<>())
                    .add(value instanceof Type t ? t.getClassName() : value);
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            return new Collect(values, key != null ? key : name);
        }

        @Override
        public AnnotationVisitor visitAnnotation(String name, String desc) {
            return new Collect(values, key != null ? key : name);
        }
    }
}
