package com.elvovel;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.AfterEach;

/** A test on its own stand-in server, started after the mod has loaded and stopped after the test. */
abstract class OnServer {
    final MinecraftServer server = Host.start();
    final ServerLevel level = server.m_129783_();

    @AfterEach
    void stop() {
        server.stopServer();
        Host.defaults();
    }
}
