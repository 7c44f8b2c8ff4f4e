// Stand-in for the Minecraft client with Forge, not Mojang's or Forge's code: loads one mod as Forge does,
// then posts each line typed on standard input to it as a chat message.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class Main {
    /**
     * Unlike the real client, this takes the mod's class name as its first argument and treats
     * each non-blank line of standard input as a chat message, printing any line no handler
     * cancels as "<Player> line".
     */
    public static void main(String[] args) throws Exception {
        Class<?> modClass = Class.forName(args[0]);
        String modId;
        try (InputStream modsToml = modClass.getResourceAsStream("/META-INF/mods.toml")) {
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]*)\"").matcher(new String(modsToml.readAllBytes(), StandardCharsets.UTF_8));
            modId = matcher.find() ? matcher.group(1) : null;
        }
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(modId)) {
            throw new IllegalStateException("META-INF/mods.toml declares no mod for " + modClass.getName());
        }
        modClass.getDeclaredConstructor().newInstance();

        List<Method> handlers = new ArrayList<>();
        if (modClass.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
            for (Method method : modClass.getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1 && method.getParameterTypes()[0] == ClientChatEvent.class) {
                    handlers.add(method);
                }
            }
        }

        BufferedReader chat = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = chat.readLine(); line != null; line = chat.readLine()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            ClientChatEvent event = new ClientChatEvent(line);
            for (Method handler : handlers) {
                handler.invoke(null, event);
            }
            if (!event.isCanceled()) {
                System.out.println("<Player> " + line);
            }
        }
    }
}
