// Stand-in for the game itself: loads the mod, plays the integrated server and the client, and takes a player's actions from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.erykczy.colorfullighting.common.ColoredLightEngine;
import me.erykczy.colorfullighting.common.EntityLightManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import standin.client.RecordingBuffers;

/** One integrated server world, its client copy kept in step, one operator player on each side. */
public final class Host {
    public final Loader loader;
    public final Minecraft minecraft;
    public final ServerLevel server = new ServerLevel();
    public final ClientLevel client = new ClientLevel();
    public final ServerPlayer serverPlayer = new ServerPlayer(server, "Player");
    public final LocalPlayer player = new LocalPlayer(client, "Player");
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<BlockEntity>> renderers = new HashMap<>();
    private final RecordingBuffers buffers = new RecordingBuffers();

    public Host() {
        minecraft = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft();
        loader = Loader.load();
        // The game's sync: block changes reach the client copy, and block entity updates arrive
        // there as the update packet.
        server.sync = new Level.Sync() {
            @Override
            public void blockChanged(Level level, BlockPos pos, BlockState state) {
                Trace.print("[server] block " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " = " + state);
                client.setBlock(pos, state, Block.UPDATE_ALL);
                blockEntityUpdated(level, pos);
                // Colorful Lighting relights a block that changes in the client world.
                if (ColoredLightEngine.getInstance() != null) ColoredLightEngine.getInstance().onBlockLightPropertiesChanged(pos);
            }

            @Override
            public void blockEntityUpdated(Level level, BlockPos pos) {
                BlockEntity be = level.getBlockEntity(pos);
                BlockEntity target = client.getBlockEntity(pos);
                ClientboundBlockEntityDataPacket packet = be == null ? null : be.getUpdatePacket();
                if (packet != null && target != null) target.onDataPacket(null, packet, null);
            }
        };
        for (Player p : List.of(serverPlayer, player)) p.setPos(0.5, 64, 0.5);
        server.players.add(serverPlayer);
        serverPlayer.getAbilities().instabuild = false;
        Sides.serverLevel = server;
        Sides.serverPlayer = serverPlayer;
        Sides.localPlayer = player;
        minecraft.level = client;
        minecraft.player = player;
        registerWeatherCommand();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        minecraft.setScreen(new TitleScreen());
        // Colorful Lighting is installed when the game starts with -Dcolorfullighting=true: its engine
        // then runs with the client world.
        if (Boolean.getBoolean("colorfullighting")) ColoredLightEngine.create();
    }

    /** Leaving the world: every block entity is unloaded on both sides, as chunk unloading does. */
    public void close() {
        if (minecraft.screen != null) minecraft.setScreen(null);
        for (Level level : List.of(client, server)) {
            for (BlockEntity be : List.copyOf(level.blockEntities())) be.setRemoved();
        }
        ColoredLightEngine.stop();
    }

    /** The vanilla /weather command the mod's severe branches graft onto. */
    private void registerWeatherCommand() {
        var weather = Commands.literal("weather").requires(source -> source.hasPermission(2));
        for (String kind : List.of("clear", "rain", "thunder")) {
            weather.then(Commands.literal(kind).executes(ctx -> {
                // Every kind sets weather time 6000 and clear time 0, and no duration argument is
                // taken. Vanilla's command accepts an optional duration and otherwise picks a
                // random one for each kind.
                ctx.getSource().getLevel().setWeatherParameters(0, 6000, !kind.equals("clear"), kind.equals("thunder"));
                ctx.getSource().sendSuccess(() -> Component.literal("Set the weather to " + kind), true);
                return 1;
            }));
        }
        commands.register(weather);
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                host.run(line);
            } catch (RuntimeException e) {
                Trace.print("error: " + e);
            }
        }
        host.close();
        System.exit(0);
    }

    /** Runs one action line. */
    public void run(String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "give" -> give(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
            case "hold" -> hold(w[1]);
            case "place" -> place(pos(w, 1), w.length > 4 ? Direction.valueOf(w[4].toUpperCase(Locale.ROOT)) : Direction.UP);
            case "use" -> use(pos(w, 1));
            case "break" -> server.setBlock(pos(w, 1), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            case "useitem" -> useItem();
            case "sneak" -> {
                for (Player p : List.of(serverPlayer, player)) p.setShiftKeyDown(w[1].equals("on"));
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "block" -> showBlock(pos(w, 1));
            case "screen" -> showScreen();
            case "type" -> type(w.length > 1 ? line.substring(line.indexOf(' ') + 1) : "");
            case "click" -> click(line.substring(line.indexOf(' ') + 1));
            case "key" -> key(w);
            case "render" -> render();
            case "tab" -> showTab();
            case "tooltip" -> showTooltip();
            case "inventory" -> showInventory();
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown action: " + w[0]);
                command(line.substring(1));
            }
        }
        syncInventory();
    }

    public int command(String command) {
        try {
            return commands.execute(command, new CommandSourceStack(server, serverPlayer, 4));
        } catch (CommandSyntaxException e) {
            Trace.print("[server] error: " + e.getMessage());
            return 0;
        }
    }

    /** An item by id; a vanilla block without a registered item gets its block item here. */
    public static Item item(String name) {
        ResourceLocation id = name.contains(":") ? ResourceLocation.parse(name) : ResourceLocation.fromNamespaceAndPath("minedmx", name);
        Item item = Ids.get(Registries.ITEM, id);
        if (item == null && !name.contains(":")) return item("minecraft:" + name);
        Block block = Ids.get(Registries.BLOCK, id);
        if (item == null && block != null) {
            item = new BlockItem(block, new Item.Properties());
            Ids.put(Registries.ITEM, id, item);
        }
        if (item == null) throw new IllegalArgumentException("unknown item: " + name);
        return item;
    }

    public void give(Item item, int count) {
        serverPlayer.getInventory().add(new ItemStack(item, count));
        Trace.print("[server] gave " + count + " " + item);
    }

    /** Selects the first hotbar slot holding the item ("nothing": an empty slot). */
    public void hold(String name) {
        Item item = name.equals("nothing") ? null : item(name);
        List<ItemStack> items = serverPlayer.getInventory().items;
        for (int slot = 0; slot < 9; slot++) {
            if (item == null ? items.get(slot).isEmpty() : items.get(slot).getItem() == item) {
                serverPlayer.getInventory().selected = slot;
                player.getInventory().selected = slot;
                Trace.print("[client] holding " + (item == null ? "nothing" : items.get(slot)));
                return;
            }
        }
        throw new IllegalArgumentException(name + " is not in the hotbar");
    }

    /** A click that puts the held block at pos, with face as the clicked face. */
    public void place(BlockPos pos, Direction face) {
        useOn(pos, face);
    }

    /**
     * Right-click a block in the game's order: the block's own use first (skipped while sneaking
     * with something in hand), then, if that passed, the held item's useOn.
     */
    public void use(BlockPos pos) {
        useOn(pos, Direction.UP);
    }

    private void useOn(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5)), face, pos, false);
        for (Player p : List.of(player, serverPlayer)) {
            Level level = p.level();
            ItemStack stack = p.getMainHandItem();
            // The sneak skip looks only at the main hand, where the game also counts a filled off
            // hand. The block is asked only through useWithoutItem, with no useItemOn step for the
            // held stack. The client runs first, and both sides act in this one call rather than
            // through a packet.
            boolean skipBlock = p.isShiftKeyDown() && !stack.isEmpty();
            InteractionResult result = skipBlock ? InteractionResult.PASS : level.getBlockState(pos).useWithoutItem(level, p, hit);
            // An item on cooldown is not used, as in the game.
            boolean usable = !stack.isEmpty() && !p.getCooldowns().isOnCooldown(stack.getItem());
            if (result == InteractionResult.PASS && usable) result = stack.getItem().useOn(new UseOnContext(level, p, InteractionHand.MAIN_HAND, stack, hit));
            Trace.print((level.isClientSide ? "[client]" : "[server]") + " use " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + result);
        }
    }

    public void useItem() {
        for (Player p : List.of(player, serverPlayer)) {
            if (p.getMainHandItem().isEmpty() || p.getCooldowns().isOnCooldown(p.getMainHandItem().getItem())) continue;
            InteractionResult result = p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND).getResult();
            Trace.print((p.level().isClientSide ? "[client]" : "[server]") + " use item: " + result);
        }
    }

    /** Server tick (world, level tick events, held items), then the client's. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(server));
            inventoryTick(serverPlayer);
            ServerLevelData weather = (ServerLevelData) server.getLevelData();
            ServerLevelData clientWeather = (ServerLevelData) client.getLevelData();
            clientWeather.setRaining(weather.isRaining());
            clientWeather.setThundering(weather.isThundering());
            client.setDayTime(server.getDayTime());
            client.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(client));
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            inventoryTick(player);
            // Colorful Lighting hands its entity lights to its engine once a client tick.
            if (ColoredLightEngine.getInstance() != null) new EntityLightManager.TickBuilder().publish(ColoredLightEngine.getInstance());
        }
    }

    private static void inventoryTick(Player p) {
        List<ItemStack> items = p.getInventory().items;
        // Only the main inventory list is ticked. The game's inventory tick also runs over the
        // armour and off-hand lists, each with slot numbers counted within its own list.
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, p.level(), p, slot, slot == p.getInventory().selected);
        }
    }

    /** The server's inventory is the one that counts; the client gets copies, as slot sync does. */
    private void syncInventory() {
        // The whole client inventory is overwritten after every action, where the game sends only
        // the slots that changed.
        for (int i = 0; i < serverPlayer.getInventory().items.size(); i++) {
            player.getInventory().items.set(i, serverPlayer.getInventory().items.get(i).copy());
        }
        player.getInventory().offhand.set(0, serverPlayer.getInventory().offhand.get(0).copy());
        for (int i = 0; i < 4; i++) player.getInventory().armor.set(i, serverPlayer.getInventory().armor.get(i).copy());
    }

    public void showBlock(BlockPos pos) {
        for (Level level : List.of(server, client)) {
            BlockEntity be = level.getBlockEntity(pos);
            Trace.print((level.isClientSide ? "[client] " : "[server] ") + level.getBlockState(pos)
                    + (be == null ? "" : " " + be.saveWithoutMetadata(null)));
        }
    }

    /** The creative inventory: each tab's items in the order the tab gives them. */
    public void showTab() {
        for (Object entry : Ids.all(Registries.CREATIVE_MODE_TAB).values()) {
            CreativeModeTab tab = (CreativeModeTab) entry;
            Trace.print("[client] tab " + tab.getDisplayName().getString() + " (icon " + tab.getIconItem().getItem() + "): "
                    + tab.getDisplayItems().stream().map(stack -> stack.getItem().toString()).collect(Collectors.joining(", ")));
        }
    }

    /** The held item's tooltip, as hovering over it shows. */
    public void showTooltip() {
        ItemStack stack = player.getMainHandItem();
        List<Component> lines = new ArrayList<>();
        if (!stack.isEmpty()) stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        // Only the item's own hover text and one plain armour line are shown. The game's tooltip
        // also starts with the item name and lists attribute modifiers under a slot heading.
        if (stack.getItem() instanceof ArmorItem armor && armor.getDefense() > 0) lines.add(Component.literal("+" + armor.getDefense() + " Armor"));
        Trace.print("[client] tooltip " + stack + (lines.isEmpty() ? "" : ": " + lines.stream().map(Component::getString).collect(Collectors.joining(" | "))));
    }

    /** The inventory's filled slots and the worn armour, on the server, with each stack's components. */
    public void showInventory() {
        List<ItemStack> items = serverPlayer.getInventory().items;
        StringBuilder out = new StringBuilder("[server] inventory:");
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty()) out.append(' ').append(slot).append('=').append(withComponents(items.get(slot))).append(';');
        }
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            if (!serverPlayer.getItemBySlot(slot).isEmpty()) out.append(" worn ").append(slot).append('=').append(withComponents(serverPlayer.getItemBySlot(slot))).append(';');
        }
        Trace.print(out.toString());
    }

    private static String withComponents(ItemStack stack) {
        return stack + (stack.getComponents().isEmpty() ? "" : " " + stack.getComponents() + " (stacks to " + stack.getMaxStackSize() + ")");
    }

    public void showScreen() {
        if (minecraft.screen == null) {
            Trace.print("[client] no screen");
            return;
        }
        Trace.print("[client] screen: " + minecraft.screen.getTitle().getString());
        for (AbstractWidget widget : minecraft.screen.widgets()) {
            String kind = widget instanceof Button ? "button" : widget instanceof EditBox ? "text box" : "text";
            String value = widget instanceof EditBox box ? " = " + box.getValue() : "";
            Trace.print("[client]   " + kind + ": " + widget.getMessage().getString() + value);
        }
    }

    public void type(String text) {
        for (AbstractWidget widget : minecraft.screen.widgets()) {
            if (widget instanceof EditBox box) {
                box.setValue(text);
                return;
            }
        }
        throw new IllegalStateException("no text box on this screen");
    }

    public void click(String label) {
        for (AbstractWidget widget : minecraft.screen.widgets()) {
            if (widget instanceof Button button && button.getMessage().getString().equalsIgnoreCase(label)) {
                button.onPress();
                return;
            }
        }
        throw new IllegalStateException("no button \"" + label + "\"");
    }

    /** A key press: "=" or a letter, with ctrl and alt as modifiers (GLFW codes). */
    public void key(String[] w) {
        // The scancode is always 0 here, where the game passes the keyboard's own. Key codes
        // follow GLFW, so "=" is 61 and "k" gives 75, and ctrl and alt set modifier bits 2 and 4,
        // so "key k ctrl alt" sends 6.
        int key = w[1].equals("=") ? 61 : Character.toUpperCase(w[1].charAt(0));
        int modifiers = 0;
        for (int i = 2; i < w.length; i++) modifiers |= w[i].equals("ctrl") ? 2 : w[i].equals("alt") ? 4 : 0;
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, InputConstants.PRESS, modifiers));
        Trace.print("[client] key " + w[1] + " modifiers " + modifiers + ", mouse grabbed: " + minecraft.mouseHandler.isMouseGrabbed());
    }

    /** One frame: every block entity renderer, then the fog and camera events. */
    @SuppressWarnings("unchecked")
    public void render() {
        Vec3 eye = player.getEyePosition();
        minecraft.gameRenderer.getMainCamera().setPosition(eye);
        for (BlockEntity be : List.copyOf(client.blockEntities())) {
            BlockEntityRendererProvider<BlockEntity> provider = (BlockEntityRendererProvider<BlockEntity>) loader.renderers.getRenderers().get(be.getType());
            if (provider == null) continue;
            BlockEntityRenderer<BlockEntity> renderer = renderers.computeIfAbsent(be.getType(), t -> provider.create(new BlockEntityRendererProvider.Context()));
            buffers.clear();
            // Every block entity is drawn with partial tick 0 and the fixed full-bright packed
            // light 0xF000F0, where the game passes the frame's partial tick and the light at the
            // block.
            renderer.render(be, 0.0F, new PoseStack(), buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
            BlockPos pos = be.getBlockPos();
            Trace.print("[render] " + be.getType() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ":");
            for (String part : buffers.summary().split("\n")) {
                if (!part.isBlank()) Trace.print("[render]   " + part);
            }
        }
        // The player's worn armour: the game's armour model unless the item's client extension gives its own.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack worn = player.getItemBySlot(slot);
            if (!(worn.getItem() instanceof ArmorItem armor)) continue;
            HumanoidModel<?> original = new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(slot == EquipmentSlot.LEGS ? 0.5F : 1.0F), 0.0F), 64, 32).bakeRoot());
            IClientItemExtensions extensions = loader.clientExtensions.getItemExtensions().getOrDefault(worn.getItem(), new IClientItemExtensions() {});
            HumanoidModel<?> model = extensions.getHumanoidArmorModel(player, worn, slot, original);
            ResourceLocation asset = armor.getMaterial().value().layers().get(0).assetName();
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(asset.getNamespace(), "textures/models/armor/" + asset.getPath() + "_layer_" + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png");
            buffers.clear();
            model.renderToBuffer(new PoseStack(), buffers.getBuffer(RenderType.armorCutoutNoCull(texture)), 0xF000F0, OverlayTexture.NO_OVERLAY, -1);
            Trace.print("[render] player wears " + worn.getItem() + " (" + slot + ") as " + model.getClass().getSimpleName() + ":");
            for (String part : buffers.summary().split("\n")) {
                if (!part.isBlank()) Trace.print("[render]   " + part);
            }
        }
        // Terrain fog at a 12-chunk view distance: from 172.8 to 192 blocks.
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogType.NONE, 172.8F, 192.0F));
        // The fog colour starts from a fixed 0.5, 0.6, 1.0, where the game derives it from the
        // sky, biome and time before posting the event.
        ViewportEvent.ComputeFogColor color = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(0.5F, 0.6F, 1.0F));
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(player.getYRot(), player.getXRot(), 0.0F));
        FogShape shape = fog.getFogShape();
        Trace.print(String.format(Locale.ROOT, "[render] fog %.1f..%.1f%s%s, colour %.2f %.2f %.2f, camera yaw %.2f pitch %.2f roll %.2f",
                fog.getNearPlaneDistance(), fog.getFarPlaneDistance(), shape == null ? "" : " " + shape, fog.isCanceled() ? " (set)" : "",
                color.getRed(), color.getGreen(), color.getBlue(), angles.getYaw(), angles.getPitch(), angles.getRoll()));
    }

    public static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

}
