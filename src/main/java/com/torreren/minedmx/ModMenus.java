/*
 * Creates the mod's deferred register for menu types, bound to the game's menu registry under the
 * "minedmx" namespace.
 */
package com.torreren.minedmx;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "minedmx");
}
