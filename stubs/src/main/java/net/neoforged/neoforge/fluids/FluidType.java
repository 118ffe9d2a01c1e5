// Stand-in for NeoForge's FluidType: only what this mod calls.
package net.neoforged.neoforge.fluids;

import standin.Ids;

public class FluidType {
    public FluidType(Properties properties) {
    }

    @Override
    public String toString() {
        return String.valueOf(Ids.idOf(this));
    }

    public static final class Properties {
        private Properties() {}

        public static Properties create() {
            return new Properties();
        }
    }
}
