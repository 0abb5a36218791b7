package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_7157;

/**
 * Stand-in for the Minecraft client's host part: it starts the game with the mod's entrypoints, then
 * plays a script of player actions, one a line, and prints what the player would see and hear.
 * Ticks run at 20 a second; a frame is drawn after each action, and "render" prints the next one. Usage: Client [SCRIPT] (standard input without one).
 */
public final class Client {
    private static final long TICK_MILLIS = 50;
    private static final PrintStream UNSEEN = new PrintStream(OutputStream.nullOutputStream());

    private final class_310 client;
    private final List<Object> modMenuEntrypoints;
    private final JsonObject lang;
    private CommandDispatcher<FabricClientCommandSource> dispatcher;
    private double mouseX;
    private double mouseY;

    private Client(class_310 client) throws ReflectiveOperationException {
        this.client = client;
        for (Object entrypoint : Agent.entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        this.modMenuEntrypoints = Agent.entrypoints("modmenu");
        this.lang = readLang(Agent.modJson().get("id").getAsString());
        for (class_304 key : KeyBindingHelper.REGISTERED) {
            client.out.println("key binding: " + translate("key.category." + key.category().id().namespace() + "." + key.category().id().path())
                    + " > " + translate(key.translationKey()) + " = " + Character.toString(key.code()));
        }
    }

    public static Client start(PrintStream out) throws ReflectiveOperationException {
        return new Client(new class_310(out));
    }

    public static void main(String[] args) throws Exception {
        Client game = start(System.out);
        try (BufferedReader script = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = script.readLine()) != null; ) {
                game.run(line);
            }
        }
        System.exit(0);
    }

    /** Plays one action; a failed action is printed and the script goes on. */
    public void run(String line) {
        String action = line.strip();
        if (action.isEmpty() || action.startsWith("#")) {
            return;
        }
        client.out.println("> " + action);
        String[] words = action.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join();
                case "leave" -> leave();
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "chat" -> chat(action.substring(4).strip());
                case "open" -> client.method_1507(container(Path.of(words[1])));
                case "close" -> client.method_1507(null);
                case "chatscreen" -> client.method_1507(new class_408(""));
                case "hover" -> hover(words);
                case "key" -> key(words[1]);
                case "click" -> click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                case "scroll" -> scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "render" -> render(client.out);
                case "guiscale" -> guiScale(Integer.parseInt(words[1]));
                case "modmenu" -> client.method_1507(((ModMenuApi) modMenuEntrypoints.get(0)).getModConfigScreenFactory().create(client.field_1755));
                case "set" -> configScreen().set(action.substring(3, action.lastIndexOf(' ')).strip(), words[words.length - 1]);
                case "save" -> configScreen().save();
                default -> throw new IllegalArgumentException("unknown action " + words[0]);
            }
        } catch (RuntimeException | IOException e) {
            client.out.println("failed: " + e.getMessage());
        }
        render(UNSEEN);
    }

    private void join() {
        client.field_1724 = new class_746();
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), new PacketSender(), client);
    }

    private void leave() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
        client.field_1724 = null;
        dispatcher = null;
        client.method_1507(null);
    }

    private void tick(int count) {
        long start = System.currentTimeMillis();
        for (int i = 1; i <= count; i++) {
            client.tick();
            long wait = start + i * TICK_MILLIS - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private void chat(String message) {
        if (client.field_1724 == null) {
            throw new IllegalStateException("not in a world");
        }
        if (message.startsWith("/")) {
            // Commands go only to the client dispatcher, so an unknown one fails here; in the
            // game, Fabric API sends a command it does not know on to the server.
            dispatcher.execute(message.substring(1), () -> client);
        } else {
            // Plain chat is shown at once as from a player named Player, unlike the game, which
            // sends it to the server and shows the message the server sends back.
            client.field_1724.method_7353(class_2561.method_43470("<Player> " + message), false);
        }
    }

    /**
     * A container from a text file: each slot is a line with its index and item name, followed by
     * its tooltip lines, indented. Nine slots a row; the title is the file's name.
     */
    private static class_465<class_1703> container(Path file) throws IOException {
        List<String> names = new ArrayList<>();
        List<List<class_2561>> lore = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            if (Character.isWhitespace(line.charAt(0))) {
                lore.get(lore.size() - 1).add(class_2561.method_43470(line.strip()));
                continue;
            }
            String[] slot = line.split("\\s+", 2);
            int index = Integer.parseInt(slot[0]);
            while (names.size() <= index) {
                names.add(null);
                lore.add(new ArrayList<>());
            }
            names.set(index, slot[1]);
        }
        List<class_1735> slots = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            class_1799 stack = names.get(i) == null ? class_1799.EMPTY : new class_1799(class_2561.method_43470(names.get(i)), lore.get(i));
            slots.add(new class_1735(stack, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        String title = file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        return new class_465<>(new class_1703(slots), class_2561.method_43470(title), (slots.size() + 8) / 9);
    }

    /** hover SLOT puts the mouse on that slot of the open container; hover X Y anywhere. */
    private void hover(String[] words) {
        if (words.length > 2) {
            moveMouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            return;
        }
        if (!(client.field_1755 instanceof class_465<?> screen)) {
            throw new IllegalStateException("no container open");
        }
        double[] center = screen.slotCenter(Integer.parseInt(words[1]));
        moveMouse(center[0], center[1]);
    }

    private void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (client.field_1755 != null) {
            client.field_1755.mouseMoved(x, y);
        }
    }

    /** A letter or digit key; it goes to the open screen, else to the key bindings. */
    private void key(String name) {
        int code = Character.toUpperCase(name.charAt(0));
        if (client.field_1755 != null) {
            client.field_1755.method_25404(new class_11908(code));
        } else {
            class_304.onKeyPressed(code);
        }
    }

    private void click(double x, double y) {
        moveMouse(x, y);
        class_437 screen = client.field_1755;
        class_11909 click = new class_11909(x, y, 0);
        // Only the allow event is fired; Fabric API also fires before-click and after-click events
        // around the screen's handler, and those never run here.
        if (screen != null && ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, click)) {
            screen.mouseClicked(click);
        }
    }

    private void scroll(double x, double y, double amount) {
        moveMouse(x, y);
        if (client.field_1755 != null) {
            // The screen gets the scroll directly, with no horizontal amount, and Fabric API's
            // allow, before and after scroll events never fire.
            client.field_1755.method_25401(x, y, 0, amount);
        }
    }

    private void render(PrintStream out) {
        if (client.field_1755 != null) {
            client.field_1755.method_25394(new class_332(out), (int) mouseX, (int) mouseY, 0f);
        }
    }

    private void guiScale(int scale) {
        client.field_1690.method_42474().method_41748(scale);
        if (client.field_1755 != null) {
            client.initScreen();
        }
        client.out.println("gui scale: " + client.getScaleFactor());
    }

    private ClothConfigScreen configScreen() {
        if (client.field_1755 instanceof ClothConfigScreen screen) {
            return screen;
        }
        throw new IllegalStateException("no settings screen open");
    }

    private static JsonObject readLang(String modId) {
        // Only this mod's en_us file is read, unlike the game, which merges the chosen language
        // from every resource pack and falls back to en_us.
        try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String translate(String key) {
        return lang.has(key) ? lang.get(key).getAsString() : key;
    }
}
