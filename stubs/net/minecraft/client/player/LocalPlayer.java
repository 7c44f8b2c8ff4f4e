// Stand-in for Minecraft's player, not Mojang's code: its chat is standard output.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    public void m_213846_(Component message) {
        System.out.println(message.text);
    }
}
