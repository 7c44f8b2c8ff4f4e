// Stand-in for Minecraft's text colour, not Mojang's code: an RGB value.
package net.minecraft.network.chat;

public record TextColor(int rgb) {
    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb);
    }
}
