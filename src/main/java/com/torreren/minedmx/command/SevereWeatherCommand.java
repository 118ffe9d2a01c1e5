/*
 * Adds operator commands for severe weather, power outages and flooding. Each handler takes its
 * parsed arguments, passes them to SevereWeatherManager, PowerGridManager or SevereFloodManager
 * for the command source's level, and then replies in chat. The severe weather branches are
 * attached to the existing /weather node, while /poweroutage and /flood are registered as new
 * roots. Durations are in ticks throughout and are divided by 20 to show seconds. Every handler
 * returns 1 as its success count.
 */
package com.torreren.minedmx.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.tree.CommandNode;
import com.torreren.minedmx.power.PowerGridManager;
import com.torreren.minedmx.weather.SevereFloodManager;
import com.torreren.minedmx.weather.SevereWeatherManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Subscribes on the game bus, so the static handler below runs whenever the server builds its
 * command dispatcher.
 */
@EventBusSubscriber(modid = "minedmx", bus = EventBusSubscriber.Bus.GAME)
public class SevereWeatherCommand {

    /**
     * Builds every tree in one pass, and each severe /weather branch and both new roots require
     * permission level 2. A missing optional argument becomes a sentinel or default: -1 for the
     * severe weather and blackout durations, 300 ticks for flicker, and 6000 ticks with depth 6
     * for a flood. The /poweroutage and /flood arguments use IntegerArgumentType, so they are raw
     * ticks with no unit suffix. Their floors are -1 for blackout, 20 for flicker and flood
     * duration, and 1 to 12 for depth.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Severe weather alias/sub-nodes under /weather
        // Find "weather" literal and attach severe weather branches
        CommandNode<CommandSourceStack> weatherNode = dispatcher.getRoot().getChild("weather");
        // If getChild found no weather literal, none of the four severe branches are added and
        // nothing is reported. Inside this block the three storm literals run identical handlers,
        // and severe_flood goes to setSevereFlood. Their durations use TimeArgument, which accepts
        // unit suffixes and yields ticks, so "30s" becomes 600 and "1d" becomes 24000. Its minimum
        // of 1 means a typed duration is always positive, so only the bare literal reaches the -1
        // default.
        if (weatherNode != null) {
            // /weather severe_thunderstorm [duration]
            weatherNode.addChild(Commands.literal("severe_thunderstorm")
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> setSevereWeather(ctx.getSource(), -1))
                    .then(Commands.argument("duration", TimeArgument.time(1))
                            .executes(ctx -> setSevereWeather(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "duration"))))
                    .build());

            // /weather severe_thunder [duration] (alias)
            weatherNode.addChild(Commands.literal("severe_thunder")
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> setSevereWeather(ctx.getSource(), -1))
                    .then(Commands.argument("duration", TimeArgument.time(1))
                            .executes(ctx -> setSevereWeather(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "duration"))))
                    .build());

            // /weather severe [duration] (alias)
            weatherNode.addChild(Commands.literal("severe")
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> setSevereWeather(ctx.getSource(), -1))
                    .then(Commands.argument("duration", TimeArgument.time(1))
                            .executes(ctx -> setSevereWeather(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "duration"))))
                    .build());

            // /weather severe_flood [duration]
            weatherNode.addChild(Commands.literal("severe_flood")
                    .requires(source -> source.hasPermission(2))
                    .executes(ctx -> setSevereFlood(ctx.getSource(), -1))
                    .then(Commands.argument("duration", TimeArgument.time(1))
                            .executes(ctx -> setSevereFlood(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "duration"))))
                    .build());
        }

        // /poweroutage command root
        dispatcher.register(Commands.literal("poweroutage")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("trigger")
                        .executes(ctx -> triggerBlackout(ctx.getSource(), -1))
                        .then(Commands.argument("duration", IntegerArgumentType.integer(-1))
                                .executes(ctx -> triggerBlackout(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "duration")))))
                .then(Commands.literal("flicker")
                        .executes(ctx -> triggerFlicker(ctx.getSource(), 300))
                        .then(Commands.argument("duration", IntegerArgumentType.integer(20))
                                .executes(ctx -> triggerFlicker(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "duration")))))
                .then(Commands.literal("restore")
                        .executes(ctx -> restorePower(ctx.getSource())))
                .then(Commands.literal("status")
                        .executes(ctx -> reportStatus(ctx.getSource()))));

        // /flood command root
        dispatcher.register(Commands.literal("flood")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("trigger")
                        .executes(ctx -> triggerFlood(ctx.getSource(), 6000, 6))
                        .then(Commands.argument("duration", IntegerArgumentType.integer(20))
                                .executes(ctx -> triggerFlood(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "duration"), 6))
                                .then(Commands.argument("depth", IntegerArgumentType.integer(1, 12))
                                        .executes(ctx -> triggerFlood(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "duration"), IntegerArgumentType.getInteger(ctx, "depth"))))))
                .then(Commands.literal("drain")
                        .executes(ctx -> drainFlood(ctx.getSource())))
                .then(Commands.literal("clear")
                        .executes(ctx -> clearFlood(ctx.getSource())))
                .then(Commands.literal("restore")
                        .executes(ctx -> restoreFlood(ctx.getSource())))
                .then(Commands.literal("status")
                        .executes(ctx -> reportFloodStatus(ctx.getSource()))));
    }

    /**
     * Any non-positive duration becomes 12000 ticks, so the -1 sentinel starts a storm reported as
     * 600s, while "45s" arrives as 900 ticks and is reported as 45s. Passing true to sendSuccess
     * also relays the message to other operators.
     */
    private static int setSevereWeather(CommandSourceStack source, int duration) {
        ServerLevel level = source.getLevel();
        int ticks = duration > 0 ? duration : 12000; // Default to 10 minutes (12000 ticks)
        SevereWeatherManager.startSevereStorm(level, ticks);
        source.sendSuccess(() -> Component.literal("§6[Weather] Weather set to Severe Thunderstorm (" + (ticks / 20) + "s)"), true);
        return 1;
    }

    /**
     * The duration reaches the grid manager unchanged, even when it is -1 or 0; only the reply
     * branches on its sign. A non-positive value gets the stay-off-until-restore wording, and a
     * positive one gets whole seconds, so 1200 ticks reads "60 seconds" and 30 ticks reads "1
     * seconds". The third argument is always true from this command.
     */
    private static int triggerBlackout(CommandSourceStack source, int duration) {
        ServerLevel level = source.getLevel();
        PowerGridManager.triggerBlackout(level, duration, true);
        if (duration <= 0) {
            source.sendSuccess(() -> Component.literal("§c[Power Grid] BOOM! Power outage triggered! Power will stay off indefinitely until restored via /poweroutage restore."), true);
        } else {
            source.sendSuccess(() -> Component.literal("§c[Power Grid] BOOM! Power outage triggered for " + (duration / 20) + " seconds!"), true);
        }
        return 1;
    }

    /**
     * The default of 300 ticks reports 15s, and the argument floor of 20 keeps the shown seconds
     * at 1 or more.
     */
    private static int triggerFlicker(CommandSourceStack source, int duration) {
        ServerLevel level = source.getLevel();
        PowerGridManager.triggerFlicker(level, duration);
        source.sendSuccess(() -> Component.literal("§e[Power Grid] Grid instability triggered (flickering for " + (duration / 20) + "s)"), true);
        return 1;
    }

    /**
     * Calls restore without checking isPowerOut first, so the success message is sent whatever
     * state the grid was in.
     */
    private static int restorePower(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        PowerGridManager.restorePower(level);
        source.sendSuccess(() -> Component.literal("§a[Power Grid] Substation breaker engaged! Power restored with electrical surge."), true);
        return 1;
    }

    /**
     * Read-only query, so the reply passes false and reaches only the caller. The multiplier is
     * formatted to two decimals, so 0.5 shows as 0.50.
     */
    private static int reportStatus(CommandSourceStack source) {
        boolean out = PowerGridManager.isPowerOut();
        float mult = PowerGridManager.getPowerMultiplier();
        source.sendSuccess(() -> Component.literal("§b[Power Grid] State: " + PowerGridManager.getGridState() + 
                " (Power Out: " + out + ", Multiplier: " + String.format("%.2f", mult) + ")"), false);
        return 1;
    }

    /**
     * Uses the same 12000-tick default as setSevereWeather, but the reply never shows the chosen
     * duration.
     */
    private static int setSevereFlood(CommandSourceStack source, int duration) {
        ServerLevel level = source.getLevel();
        int ticks = duration > 0 ? duration : 12000; // Default to 10 minutes (12000 ticks)
        SevereWeatherManager.startSevereFlood(level, ticks);
        // The fixed 30-second delay in this message is the manager's 600-tick warning; it stays
        // true only while that warning does.
        source.sendSuccess(() -> Component.literal("§3[Weather] Flood warning issued; storm begins in 30 seconds."), true);
        return 1;
    }

    /**
     * Takes no checks of its own because the argument ranges already bound the values; the bare
     * "trigger" form sends 6000 ticks and depth 6, reported as 300s.
     */
    private static int triggerFlood(CommandSourceStack source, int duration, int depth) {
        ServerLevel level = source.getLevel();
        SevereFloodManager.startFlood(level, duration, depth);
        source.sendSuccess(() -> Component.literal("§9[Flood] Severe flood accumulation triggered! (" + (duration / 20) + "s, max depth: " + depth + " blocks)"), true);
        return 1;
    }

    /**
     * The timing described in this message is not computed here; this method only calls stopFlood.
     */
    private static int drainFlood(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        SevereFloodManager.stopFlood(level);
        source.sendSuccess(() -> Component.literal("§e[Flood] Flood storm ended. Standing water waiting 10s then rapidly draining into green grass!"), true);
        return 1;
    }

    /**
     * clearAll returns the count of healed blocks, which is used only for the reply.
     */
    private static int clearFlood(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        int healed = SevereFloodManager.clearAll(level);
        source.sendSuccess(() -> Component.literal("§a[Flood] Cleared all flood water and restored " + healed + " ground blocks back to green grass!"), true);
        return 1;
    }

    /**
     * Makes the same clearAll call as clearFlood, so /flood restore and /flood clear have the same
     * effect and differ only in wording.
     */
    private static int restoreFlood(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        int healed = SevereFloodManager.clearAll(level);
        source.sendSuccess(() -> Component.literal("§a[Flood] Emergency restoration complete: healed " + healed + " mud and dirt blocks back to lush green grass!"), true);
        return 1;
    }

    /**
     * The plane height is appended only when it is positive, so with planeY 64 the reply ends
     * "(Level Flood Plane: Y=64)", and with 0 or below it shows the phase alone. The reply is not
     * broadcast.
     */
    private static int reportFloodStatus(CommandSourceStack source) {
        SevereFloodManager.FloodPhase phase = SevereFloodManager.getPhase();
        int planeY = SevereFloodManager.getCurrentFloodPlaneY();
        source.sendSuccess(() -> Component.literal("§b[Flood] Current Phase: " + phase + (planeY > 0 ? " (Level Flood Plane: Y=" + planeY + ")" : "")), false);
        return 1;
    }
}
