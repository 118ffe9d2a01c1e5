// Stand-in for Minecraft's TimeArgument: a time in ticks, written as 100, 100t, 5s or 2d.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TimeArgument implements ArgumentType<Integer> {
    private final int minimum;

    private TimeArgument(int minimum) {
        this.minimum = minimum;
    }

    public static TimeArgument time(int minimum) {
        return new TimeArgument(minimum);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        char unit = word.isEmpty() ? ' ' : word.charAt(word.length() - 1);
        int scale = unit == 'd' ? 24000 : unit == 's' ? 20 : 1;
        String number = Character.isLetter(unit) ? word.substring(0, word.length() - 1) : word;
        if (Character.isLetter(unit) && "dst".indexOf(unit) < 0) throw new CommandSyntaxException("Invalid unit '" + unit + "'");
        float amount;
        try {
            // Float.parseFloat also takes forms like 1e3 or 2fs, which Minecraft's own reader
            // rejects, so this stub accepts more words.
            amount = Float.parseFloat(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a time, found '" + word + "'");
        }
        int ticks = Math.round(amount * scale);
        if (ticks < minimum) throw new CommandSyntaxException("Tick count must not be less than " + minimum + ", found " + ticks);
        return ticks;
    }
}
