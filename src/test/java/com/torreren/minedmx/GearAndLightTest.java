/*
 * Drives whole games through Host's text commands and checks what the mod exposes: the creative
 * tab, flashlight, survival kit, garments, Colorful Lighting's per-block colour and brightness,
 * and the beams the renderers draw. Each test builds a fresh Host through start, optionally with
 * Colorful Lighting present. Results are read from three places: the Trace lines the game writes,
 * the client and server levels, and the vertices one renderer records in one frame. Fixtures are
 * driven by sending DMXFixtureUpdatePayload straight to the server. Grid state, the client power
 * multiplier and published beam lights are static, so leave resets all three after every test.
 */
package com.torreren.minedmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torreren.minedmx.block.BackupLightBlock;
import com.torreren.minedmx.block.StreetLightBlock;
import com.torreren.minedmx.client.BeamImpactLightManager;
import com.torreren.minedmx.network.DMXFixtureUpdatePayload;
import com.torreren.minedmx.power.PowerGridManager;

import me.erykczy.colorfullighting.common.ColoredLightEngine;
import me.erykczy.colorfullighting.common.Config;
import me.erykczy.colorfullighting.common.EntityLightManager;
import me.erykczy.colorfullighting.common.accessors.BlockStateAccessor;
import me.erykczy.colorfullighting.common.util.ColorRGB4;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Trace;
import standin.client.RecordingBuffers;

/** Jobs 2 and 22-27: the creative tab, the gear, Colorful Lighting's emission and the beams. */
class GearAndLightTest {
    /**
     * The game of the running test; leave closes it, so every test must call start before anything
     * else.
     */
    private Host host;

    /** A fresh game; with Colorful Lighting installed when colorful is true. */
    private Host start(boolean colorful, String... lines) {
        // Trace lines are global, so count and lastLine would otherwise also match output left by
        // earlier tests.
        Trace.LINES.clear();
        // The property is set only while the Host is built and is cleared right after, so only
        // that construction sees Colorful Lighting as present and later games start without it
        // unless they ask.
        if (colorful) System.setProperty("colorfullighting", "true");
        host = new Host();
        System.clearProperty("colorfullighting");
        // Each line is a Host command such as give, hold, place or tick, run in order before the
        // test body starts.
        for (String line : lines) host.run(line);
        return host;
    }

    @AfterEach
    void leave() {
        // Only a test that triggered an outage leaves the grid away from NORMAL; the others skip
        // the restore and its 60 ticks.
        if (PowerGridManager.getGridState() != PowerGridManager.GridState.NORMAL) {
            // Power back, and the restoring wobble run out, for the next test.
            PowerGridManager.restorePower(host.server);
            host.run("tick 60");
        }
        // The client multiplier is static and one test sets it to 0.5; putting it back to 1.0
        // keeps the next game at full brightness.
        PowerGridManager.setClientState(false, false, false, 1.0F);
        // Beam lights published during a render would otherwise carry over into the next game's
        // light engine.
        BeamImpactLightManager.clearPublishedLights();
        host.close();
    }

    /**
     * Matches the part anywhere in a line, so the same text inside a different message also
     * counts.
     */
    private static long count(String part) {
        return Trace.LINES.stream().filter(l -> l.contains(part)).count();
    }

    /**
     * Yields the last line with the prefix, or an empty string when there is none, so an assertion
     * on it fails on content instead of throwing.
     */
    private static String lastLine(String prefix) {
        return Trace.LINES.stream().filter(l -> l.startsWith(prefix)).reduce((a, b) -> b).orElse("");
    }

    /** A moving head at head, patched into a controller, set red at full intensity and aimed along -x (pan 90, tilt 89.5). */
    private void redMovingHead(BlockPos head) {
        // The payload's pan byte 170 gives 170/255*540-270 = 90 and tilt byte 212 gives
        // 212/255*270-135 ≈ 89.5 through MovingHeadBlockEntity's getters; the other bytes are red
        // 255, green 0, blue 0 and intensity 255, sent to fixture 0 of the controller two blocks
        // -x and two +z from the head.
        BlockPos controller = head.offset(-2, 0, 2);
        host.run("give dmx_controller");
        host.run("hold dmx_controller");
        host.run("place " + controller.getX() + " " + controller.getY() + " " + controller.getZ());
        host.run("give moving_head");
        host.run("hold moving_head");
        host.run("place " + head.getX() + " " + head.getY() + " " + head.getZ());
        host.run("hold nothing");
        // What the LuminaSpot receiver sends the server for fixture 0.
        PacketDistributor.sendToServer(new DMXFixtureUpdatePayload(controller, 0, (byte) 170, (byte) 212, (byte) 255, (byte) 0, (byte) 0, (byte) 255, 0.45F, 0.55F));
    }

    /** What the client's renderer for the block entity at pos draws in one frame. */
    private RecordingBuffers rendered(BlockPos pos) {
        // The client's copy is used, as that is the one the renderer draws.
        BlockEntity be = host.client.getBlockEntity(pos);
        // Providers are kept per block entity type; one is built fresh with an empty Context and
        // cast so it accepts the plain BlockEntity.
        @SuppressWarnings("unchecked")
        BlockEntityRenderer<BlockEntity> renderer = ((BlockEntityRendererProvider<BlockEntity>) host.loader.renderers.getRenderers().get(be.getType()))
                .create(new BlockEntityRendererProvider.Context());
        // RecordingBuffers keeps vertices per render type; the tests look them up with RenderTypes
        // from MineDMXRenderTypes, whose spotlightBeam caches one per texture, so the keys match.
        RecordingBuffers buffers = new RecordingBuffers();
        // Partial tick 0 and overlay 0; the packed light value is handed to the renderer as is.
        renderer.render(be, 0.0F, new PoseStack(), buffers, 0xF000F0, 0);
        return buffers;
    }

    /**
     * A lambda is enough because BlockStateAccessor is used here only for its block key, built
     * from the namespaced id.
     */
    private static BlockStateAccessor key(String id) {
        return () -> ResourceKey.create(Registries.BLOCK, ResourceLocation.parse(id));
    }

    // Job 2
    @Test
    void creativeTabListsTheItemsInItsOrderWithTheFloodAlarmAfterTheResidue() {
        // The tab command writes one line with the tab's title, icon and its entries separated by
        // commas.
        start(false, "tab");
        String tab = lastLine("[client] tab");
        // 29 entries, the same count LoadingTest expects for minedmx items in the item registry.
        assertEquals(29, tab.split(", ").length, tab);
        assertTrue(tab.startsWith("[client] tab itemGroup.minedmx_tab (icon minedmx:dmx_linker): minedmx:dmx_controller, minedmx:moving_head"), tab);
        assertTrue(tab.contains("minedmx:flood_water, minedmx:flood_residue, minedmx:flood_alarm, minedmx:choir_riser, minedmx:mens_long_sleeve_shirt"), tab);
        assertTrue(tab.endsWith("minedmx:long_choir_skirt"), tab);
    }

    // Job 22
    @Test
    void flashlightTogglesOnceWithSoundTooltipAndRefreshesTheBlockAhead() {
        // Colorful Lighting is on so the light refresh lines are traced; the first useitem turns
        // the flashlight on.
        start(true, "give flashlight", "hold flashlight", "useitem", "tooltip");
        assertEquals(1, count("action bar: Flashlight: ON"));
        assertEquals(1, count("sound minecraft:ui.button.click at 0.5 64 0.5 vol 0.6 pitch 1.8"));
        // The on state lives in a data component on the held stack, read here from the server
        // player.
        assertTrue(host.serverPlayer.getMainHandItem().get(ModDataComponents.FLASHLIGHT_ACTIVE.get()));
        assertTrue(lastLine("[client] tooltip").contains("Beam: ON"));

        host.run("tick 2");
        // Eyes at 0.5 65.62 0.5 looking south: 3.5 blocks ahead is block 0 65 4, refreshed each tick.
        assertEquals(2, count("[light] minecraft:air at 0 65 4"));

        // A second use turns it off; the refresh count staying at 2 afterwards shows no refreshes
        // happen while it is off.
        host.run("useitem");
        host.run("tooltip");
        host.run("tick 2");
        assertEquals(1, count("action bar: Flashlight: OFF"));
        // The off click uses pitch 1.4 against 1.8 for on, so this counts only the off sound.
        assertEquals(1, count("pitch 1.4"));
        assertTrue(lastLine("[client] tooltip").contains("Beam: OFF"));
        assertEquals(2, count("[light] minecraft:air at 0 65 4"));
    }

    // Job 23
    @Test
    void survivalKitUnpacksDropsWhatDoesNotFitAndIsUsedUpOutsideCreative() {
        // Outside creative the kit unpacks into hotbar slots 1 to 5 and is used up.
        start(false, "give survival_kit", "hold survival_kit", "tooltip", "useitem", "inventory");
        assertTrue(lastLine("[client] tooltip").contains("1x Tactical Flashlight |  • 4x Lithium Battery Packs |  • 4x Emergency Rations |  • 2x Trauma Medkits |  • 1x Thermal Blanket"));
        assertTrue(lastLine("[server] inventory").endsWith(": 1=1 minedmx:flashlight; 2=4 minedmx:battery_pack; "
                + "3=4 minedmx:emergency_rations; 4=2 minedmx:medkit; 5=1 minedmx:thermal_blanket;"), lastLine("[server] inventory"));
        assertEquals(1, count("[Emergency Kit] §fUnpacked flashlight, batteries, rations, medkits, and thermal blanket!"));

        // In creative, with every free slot full: the kit stays, stacks that can merge do, the flashlight drops.
        host.serverPlayer.getAbilities().instabuild = true;
        host.run("give survival_kit");
        // 1920 is 30 stacks of 64, enough to fill the 30 slots left after slots 0 to 5.
        host.run("give stone 1920");
        host.run("useitem");
        // Only the flashlight finds no room, so it is the single item entity in the server world.
        assertEquals(List.of("1 minedmx:flashlight"), host.server.entities().stream().map(e -> ((ItemEntity) e).getItem().toString()).toList());
        assertEquals("1 minedmx:survival_kit", host.serverPlayer.getMainHandItem().toString());
        // The four new batteries merge into the four already in slot 2, giving 8.
        assertEquals("8 minedmx:battery_pack", host.serverPlayer.getInventory().items.get(2).toString());
    }

    // Job 24
    @Test
    void garmentsAreNearBlackUnprotectingArmourAndTheSkirtIsWornWithItsOwnModel() {
        start(false);
        // Each garment must stack to 1, give no defence and come dyed with one shared dark colour
        // in its DyedItemColor component.
        for (var holder : List.of(ModItems.MENS_LONG_SLEEVE_SHIRT, ModItems.FORMAL_TROUSERS, ModItems.FORMAL_SHOES, ModItems.WOMENS_DRESS_SHIRT, ModItems.LONG_CHOIR_SKIRT)) {
            ArmorItem item = holder.get();
            assertEquals(1, item.getMaxStackSize());
            assertEquals(0, item.getDefense());
            assertEquals(new DyedItemColor(0x111216, false), new ItemStack(item, 1).get(DataComponents.DYED_COLOR));
        }
        host.run("give long_choir_skirt");
        host.run("hold long_choir_skirt");
        // Using an armour item from the hand equips it, here into the legs slot.
        host.run("useitem");
        host.run("render");
        assertTrue(Trace.contains("[render] player wears minedmx:long_choir_skirt (LEGS) as LongChoirSkirtModel:"));
        // The seven humanoid parts and the skirt, six faces of four vertices each.
        assertTrue(Trace.contains("armor_cutout_no_cull[texture[minedmx:textures/models/armor/formal_fabric_layer_2.png], no_cull, lightmap, overlay]: 192 vertices"));
    }

    // Job 25
    @Test
    void plainItemsAreInTheTabAndTheRiserPlaces() {
        start(false, "tab");
        String tab = lastLine("[client] tab");
        // Each id is checked on its own, so a failure names the missing item.
        for (String id : List.of("choir_riser", "battery_pack", "emergency_rations", "medkit", "thermal_blanket", "lumina_remote")) {
            assertTrue(tab.contains("minedmx:" + id), id);
        }
        host.run("give choir_riser");
        host.run("hold choir_riser");
        host.run("place 1 64 1");
        // The place command goes through the server and the block is read back from the client
        // level, so this also checks the change reached the client.
        assertEquals(ModBlocks.CHOIR_RISER.get(), host.client.getBlockState(new BlockPos(1, 64, 1)).getBlock());
    }

    // Job 26
    @Test
    void colorfulLightingGetsLiveFixtureColourScaledByTheGridAndBlackInAnOutage() {
        // Colorful Lighting must be present, since ColoredLightEngine.getInstance is read below.
        start(true);
        BlockPos head = new BlockPos(8, 64, 8);
        redMovingHead(head);
        // One tick lets the server's update reach the client and the light engine.
        host.run("tick 1");
        ColoredLightEngine engine = ColoredLightEngine.getInstance();
        // Full red at intensity 255 becomes 4-bit red 15 at brightness 15.
        assertEquals(new ColoredLightEngine.BlockLight(ColorRGB4.fromRGB4(15, 0, 0), 15), engine.blockLights.get(head));

        // A flicker at half power: intensity 128 of 255 gives brightness 8.
        PowerGridManager.setClientState(false, false, false, 0.5F);
        assertEquals(8, Config.getEmissionBrightness(() -> host.client, head, key("minedmx:moving_head")));
        // The colour is on the 8-bit scale: red 255 at the 0.5 multiplier comes out as 128.
        assertEquals(ColorRGB4.fromRGB8(128, 0, 0), Config.getColorEmission(() -> host.client, head, key("minedmx:moving_head")));
        // Reset at once, so the outage check below runs at the full multiplier.
        PowerGridManager.setClientState(false, false, false, 1.0F);

        // The outage's sync relights the fixture black.
        host.run("/poweroutage trigger 100");
        host.run("tick 1");
        assertEquals(new ColoredLightEngine.BlockLight(ColorRGB4.fromRGB4(0, 0, 0), 0), engine.blockLights.get(head));
    }

    @Test
    void streetAndBackupLightsFollowTheirBranchesAndOtherBlocksAreBlackByConfig() {
        start(true);
        BlockPos street = new BlockPos(5, 64, -5), backup = new BlockPos(-5, 64, -5);
        // Blocks are set straight into the client level, the level these Config lookups read.
        host.client.setBlock(street, ModBlocks.STREET_LIGHT.get().defaultBlockState().setValue(StreetLightBlock.LIT, true), 3);
        host.client.setBlock(backup, ModBlocks.BACKUP_LIGHT.get().defaultBlockState().setValue(BackupLightBlock.EMERGENCY_ON, true), 3);
        // A lit street light emits a slightly warm white, 15 14 13, at full brightness.
        assertEquals(ColorRGB4.fromRGB4(15, 14, 13), Config.getColorEmission(() -> host.client, street, key("minedmx:street_light")));
        assertEquals(15, Config.getEmissionBrightness(() -> host.client, street, key("minedmx:street_light")));
        assertEquals(15, Config.getEmissionBrightness(() -> host.client, backup, key("minedmx:backup_light")));
        // In an outage the backup and street lights still follow their own state.
        host.run("/poweroutage trigger 100");
        assertEquals(15, Config.getEmissionBrightness(() -> host.client, backup, key("minedmx:backup_light")));
        assertEquals(ColorRGB4.fromRGB4(15, 15, 15), Config.getColorEmission(() -> host.client, backup, key("minedmx:backup_light")));
        assertEquals(15, Config.getEmissionBrightness(() -> host.client, street, key("minedmx:street_light")));
        host.run("/poweroutage restore");
        // With power back and LIT false, the street light gives brightness 0 and a black colour.
        host.client.setBlock(street, ModBlocks.STREET_LIGHT.get().defaultBlockState(), 3);
        assertEquals(0, Config.getEmissionBrightness(() -> host.client, street, key("minedmx:street_light")));
        assertEquals(ColorRGB4.fromRGB4(0, 0, 0), Config.getColorEmission(() -> host.client, street, key("minedmx:street_light")));

        // Config's per-block colour gives the mod's riser black while vanilla stone stays white.
        assertEquals(ColorRGB4.fromRGB4(0, 0, 0), Config.getLightColor(key("minedmx:choir_riser").getBlockKey()));
        assertEquals(ColorRGB4.fromRGB4(15, 15, 15), Config.getLightColor(key("minecraft:stone").getBlockKey()));
    }

    // Job 27
    @Test
    void beamIsClippedAtTheWallGlowsOnItAndLightsThePlayerInIt() throws InterruptedException {
        // The stone is at x -2, so its east face, the side toward the head at x 4, is the plane x
        // = -1.
        start(true, "give stone", "hold stone", "place -2 64 0 east");
        BlockPos head = new BlockPos(4, 64, 0);
        redMovingHead(head);
        host.run("tick 1");
        RecordingBuffers buffers = rendered(head);
        // Asking spotlightBeam for the same texture returns the cached RenderType, which is the
        // key the renderer recorded under.
        var beam = buffers.vertices().get(com.torreren.minedmx.client.renderer.MineDMXRenderTypes.spotlightBeam(ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/beam.png")));
        var glow = buffers.vertices().get(com.torreren.minedmx.client.renderer.MineDMXRenderTypes.spotlightGlow());
        // The far end of the beam stops on the wall's east face at x = -1 (positions are relative to the head).
        assertEquals(-1.0, beam.get(2).x + head.getX(), 1.0E-3);
        // Exactly one glow quad, its four vertices, carries alpha 51.
        assertEquals(4, glow.stream().filter(v -> v.a == 51).count());
        // A vertex at x -0.9985, 0.0015 east of the wall face at -1, full red and no green, is the
        // glow landing on the wall.
        assertTrue(glow.stream().anyMatch(v -> Math.abs(v.x + head.getX() + 0.9985) < 1.0E-3 && v.a == 184 && v.r == 255 && v.g == 0));

        // The player, standing in the beam, gets a spotlight that the next batch carries.
        assertTrue(Trace.contains("[light] minecraft:air at 0 64 0"));
        host.run("tick 1");
        // The batch holds one light at the player's block: red 255, 0, 0 at level 15.
        assertEquals(List.of(new EntityLightManager.Light(new BlockPos(0, 64, 0), 255, 0, 0, 15)), ColoredLightEngine.getInstance().getEntityLights());
        // After 200 ms with no new render, the next tick's batch must no longer hold the light.
        Thread.sleep(200);
        host.run("tick 1");
        assertEquals(List.of(), ColoredLightEngine.getInstance().getEntityLights());
    }

    @Test
    void aBeamAimedDiagonallyLeavesItsHousingAndStopsAtTheBlockItMeets() {
        // Without Colorful Lighting, only the drawn vertices are checked.
        start(false);
        BlockPos head = new BlockPos(4, 64, -12);
        redMovingHead(head);
        // Panned about 43 degrees toward the controller, two blocks away on the diagonal, and blue.
        PacketDistributor.sendToServer(new DMXFixtureUpdatePayload(head.offset(-2, 0, 2), 0, (byte) 148, (byte) 212, (byte) 0, (byte) 0, (byte) 255, (byte) 255, 0.45F, 0.55F));
        // The second payload, to the same controller at head.offset(-2, 0, 2), replaces the first:
        // pan byte 148 gives 148/255*540-270 ≈ 43.4 degrees, with blue 255 and intensity 255.
        host.run("tick 1");
        RecordingBuffers buffers = rendered(head);
        var end = buffers.vertices().get(com.torreren.minedmx.client.renderer.MineDMXRenderTypes.spotlightBeam(ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/beam.png"))).get(2);
        var glow = buffers.vertices().get(com.torreren.minedmx.client.renderer.MineDMXRenderTypes.spotlightGlow());
        // The controller is √8 ≈ 2.83 blocks away on the diagonal, so an end within 3 blocks means
        // the beam stopped at it.
        assertTrue(Math.hypot(end.x, end.z) < 3.0, end.x + " " + end.z);
        // A glow vertex with full blue shows the blue beam's hit landed on the controller.
        assertTrue(glow.stream().anyMatch(v -> v.a == 184 && v.b == 255), "no glow on the controller");
    }

    @Test
    void beamsLeaveWhereTheirHousingIsDrawnAndStopOnTheBlockTheyMeet() {
        // The stones sit at 10 67 10, straight above the bar light, and at 21 66 11, one block +x,
        // one +z and two up from the laser.
        start(false, "give dmx_controller", "hold dmx_controller", "place 0 64 5", "give bar_light", "hold bar_light", "place 10 64 10 up",
                "give laser", "hold laser", "place 20 64 10", "give stone 2", "hold stone", "place 10 67 10", "place 21 66 11");
        BlockPos controller = new BlockPos(0, 64, 5);
        // The bar light red; the laser green, panned and tilted 45 degrees toward the stone at 21 66 11.
        PacketDistributor.sendToServer(new DMXFixtureUpdatePayload(controller, 0, (byte) 0, (byte) 0, (byte) 255, (byte) 0, (byte) 0, (byte) 255, 0.45F, 0.55F));
        // Fixture 0 is the bar light, placed first: pan and tilt 0, red 255. Fixture 1 is the
        // laser: pan and tilt bytes 255, green 255.
        PacketDistributor.sendToServer(new DMXFixtureUpdatePayload(controller, 1, (byte) 255, (byte) 255, (byte) 0, (byte) 255, (byte) 0, (byte) 255, 0.45F, 0.55F));
        host.run("tick 1");
        // Both render types are fetched once and used as keys into every recording below.
        var beamType = com.torreren.minedmx.client.renderer.MineDMXRenderTypes.spotlightBeam(ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/beam.png"));
        var glowType = com.torreren.minedmx.client.renderer.MineDMXRenderTypes.spotlightGlow();

        // The bar light's beam reaches the underside of the stone three blocks up.
        assertEquals(3.0, rendered(new BlockPos(10, 64, 10)).vertices().get(beamType).stream().mapToDouble(v -> v.y).max().getAsDouble(), 1.0E-3);
        // The laser's centre beam (the fifth of nine) ends on the stone's underside, two up, and the glow lands there.
        RecordingBuffers laser = rendered(new BlockPos(20, 64, 10));
        // Beams are recorded in order with 16 vertices each, so the fifth of nine spans indices 64
        // to 80; its top y of 2 is the underside of the stone at y 66, two above the laser at 64.
        assertEquals(2.0, laser.vertices().get(beamType).subList(64, 80).stream().mapToDouble(v -> v.y).max().getAsDouble(), 0.05);
        var glow = laser.vertices().getOrDefault(glowType, List.of());
        // Every glow vertex must lie within x and z 1 to 2, the stone's footprint relative to the
        // laser, at heights from 1.99 to 2.2 by its underside.
        assertTrue(!glow.isEmpty() && glow.stream().allMatch(v -> v.x > 0.99 && v.x < 2.01 && v.y > 1.99 && v.y < 2.2 && v.z > 0.99 && v.z < 2.01), laser.summary());

        // A lit street light facing north has its housing on the north side, over the beam.
        BlockPos street = new BlockPos(-10, 64, -10);
        // Set straight in the client level with FACING north and LIT true; no controller is
        // involved.
        host.client.setBlock(street, ModBlocks.STREET_LIGHT.get().defaultBlockState().setValue(StreetLightBlock.FACING, net.minecraft.core.Direction.NORTH).setValue(StreetLightBlock.LIT, true), 3);
        RecordingBuffers lamp = rendered(street);
        // The lowest z of -0.375 is the housing reaching toward the north side.
        assertEquals(-0.375, lamp.vertices().values().iterator().next().stream().mapToDouble(v -> v.z).min().getAsDouble(), 1.0E-3);
        // The beam's first vertex must start within 0.2 of z -0.1, by the housing.
        assertEquals(-0.1, lamp.vertices().get(beamType).get(0).z, 0.2);
    }

    @Test
    void withoutColorfulLightingTheBeamAndFlashlightStillWork() {
        // The flashlight is switched on and ticked as well, so both light sources run without the
        // lighting mod.
        start(false, "give flashlight", "hold flashlight", "useitem", "tick 2");
        redMovingHead(new BlockPos(4, 64, -6));
        host.run("tick 1");
        host.run("render");
        // With the mod absent its engine instance is null, and the trace must hold no light
        // refresh line and no error while the beam render type is still used.
        assertNull(ColoredLightEngine.getInstance());
        assertFalse(Trace.contains("[light]"));
        assertFalse(Trace.contains("error"));
        assertTrue(Trace.contains("minedmx_spotlight_beam"));
    }
}
