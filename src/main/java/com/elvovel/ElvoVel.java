/*
 * Mod entry point for the elvovel id: registers FlockConfig and ProjectileConfig as COMMON
 * configs, the second under its own file name, then puts a FlockController and a
 * ProjectileController on the Forge event bus.
 */
package com.elvovel;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(ElvoVel.MOD_ID)
public final class ElvoVel {
    public static final String MOD_ID = "elvovel";

    public ElvoVel() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, FlockConfig.SPEC);
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                ProjectileConfig.SPEC,
                "elvovel-projectiles.toml"
        );
        MinecraftForge.EVENT_BUS.register(new FlockController());
        MinecraftForge.EVENT_BUS.register(new ProjectileController());
    }
}
