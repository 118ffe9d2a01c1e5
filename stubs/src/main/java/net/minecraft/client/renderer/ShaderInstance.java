// Stand-in for Minecraft's ShaderInstance (NeoForge's ResourceProvider constructor): only what this mod calls. The program files are read, not compiled.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
        JsonObject json = JsonParser.parseString(read(provider, ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "shaders/core/" + name.getPath() + ".json"))).getAsJsonObject();
        for (String[] program : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
            if (!json.has(program[0])) {
                throw new IOException("Shader " + name + " names no " + program[0] + " program");
            }
            String file = json.get(program[0]).getAsString();
            ResourceLocation id = file.contains(":") ? ResourceLocation.parse(file) : ResourceLocation.fromNamespaceAndPath(name.getNamespace(), file);
            // Unlike Minecraft, which compiles and links the GLSL programs, this stub only reads
            // the JSON and each program file's text, then discards it.
            read(provider, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + program[1]));
        }
    }

    private static String read(ResourceProvider provider, ResourceLocation location) throws IOException {
        try (InputStream in = provider.getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString())).open()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String getName() {
        return name;
    }
}
