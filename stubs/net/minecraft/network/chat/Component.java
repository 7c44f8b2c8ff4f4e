// Stand-in for Minecraft's chat component, not Mojang's code: a text and its style.
package net.minecraft.network.chat;

public class Component {
    public final String text;
    public Style style = Style.f_131099_;

    private Component(String text) {
        this.text = text;
    }

    public static Component m_237113_(String text) {
        return new Component(text);
    }

    public Component m_6270_(Style style) {
        this.style = style;
        return this;
    }
}
