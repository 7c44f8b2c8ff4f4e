// Stand-in for the Minecraft client, not Mojang's code: the one client and its player.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer f_91074_ = new LocalPlayer();

    /**
     * Its player is never null here, unlike the real client before a world loads.
     */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }
}
