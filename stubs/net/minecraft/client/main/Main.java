// Stand-in for the game's client Main: loads the mod, posts its lifecycle events, then plays typed input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

public class Main {
    private static List<KeyMapping> keyMappings;
    private static CommandDispatcher<CommandSourceStack> clientCommands;

    public static void main(String[] args) throws Exception {
        start(args);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads typed lines from standard input until quit or end of input. The game's Main reads
        // no such input and runs the client instead.
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            if (!line.isBlank()) {
                command(line.trim());
            }
        }
    }

    /** Makes the game directory, loads the mod found beside a META-INF/mods.toml and posts its lifecycle events. */
    public static void start(String[] args) throws Exception {
        Configurator.setRootLevel(Level.DEBUG);
        File gameDir = new File(".");
        // Only --gameDir is read, and it defaults to the working directory as in the game. The
        // game's Main also parses options such as --username and --version, which this one
        // ignores.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = new File(args[i + 1]);
            }
        }
        gameDir.mkdirs();
        new Minecraft(gameDir);
        MinecraftForge.EVENT_BUS = new EventBus();
        clientCommands = null;

        // Only the first @Mod class found while walking the classes is loaded, whereas Forge loads
        // every mod it discovers.
        Class<?> modClass = findModClass();
        String modId = modClass.getAnnotation(Mod.class).value();
        try (Reader lang = new InputStreamReader(Main.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            Component.LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(lang, new TypeToken<Map<String, String>>() {}.getType()));
        }
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.get().modEventBus = modBus;
        ModLoadingContext.get().activeModId = modId;
        ModLoadingContext.get().configs.clear();
        modClass.getConstructor().newInstance();

        // As in the game: key mappings are gathered while the client is made, before the mod's setup,
        // and the configs registered so far are loaded just before common setup.
        keyMappings = new ArrayList<>();
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        ModLoadingContext.get().configs.forEach(ForgeConfigSpec::load);
        modBus.post(new FMLCommonSetupEvent());
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        modBus.post(clientSetup);
        clientSetup.queuedWork.forEach(Runnable::run);
        modBus.post(new FMLLoadCompleteEvent());
    }

    private static Class<?> findModClass() throws Exception {
        URL modsToml = Main.class.getResource("/META-INF/mods.toml");
        Path root = Paths.get(modsToml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
                if (type.isAnnotationPresent(Mod.class)) {
                    return type;
                }
            }
        }
        throw new IllegalStateException("No @Mod class beside " + modsToml);
    }

    /** Plays one typed line: join, leave, tick N, key KEY or a /command. */
    public static void command(String line) throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            try {
                if (clientCommands == null) {
                    throw new CommandSyntaxException("Commands can only be used in a world");
                }
                clientCommands.execute(line.substring(1), new CommandSourceStack());
            } catch (CommandSyntaxException e) {
                System.out.println("[ERROR] " + e.getMessage());
            }
        } else if (words[0].equals("join")) {
            // Posted on every join. In the game, only a server that is starting posts
            // ServerStartingEvent, so joining a remote server would not post it.
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
            mc.f_91073_ = new ClientLevel();
            mc.f_91074_ = new LocalPlayer();
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(mc.f_91073_));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(mc.f_91074_));
            clientCommands = new CommandDispatcher<>();
            MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        } else if (words[0].equals("leave") && mc.f_91073_ != null) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(mc.f_91074_));
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(mc.f_91073_));
            mc.f_91073_ = null;
            mc.f_91074_ = null;
            clientCommands = null;
        } else if (words[0].equals("tick") && words.length == 2) {
            for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            }
        } else if (words[0].equals("key") && words.length == 2) {
            // GLFW numbers F1 to F12 from 290 on.
            String key = words[1].toUpperCase();
            int code = key.startsWith("F") ? 289 + Integer.parseInt(key.substring(1)) : Integer.parseInt(key);
            keyMappings.forEach(mapping -> mapping.click(code));
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key());
        } else {
            System.out.println("[ERROR] Unknown input: " + line + " (join, leave, tick N, key F7, /command, quit)");
        }
    }
}
