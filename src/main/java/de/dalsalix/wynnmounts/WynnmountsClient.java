/*
 * Client entry point: loads config and font data, registers the calculate key, the overlay hooks
 * and the /wynnmounts commands, then works from connection events and the end-of-tick callback.
 * The first join arms a 200-tick countdown, and onEndTick then runs a silent update check whose
 * result is posted to chat through client.execute. While a class_465 screen is open, key presses
 * analyse the item in the focused slot with ReinsCalculator and store the outcome in OverlayState.
 * The static fields are the state these callbacks share.
 */
package de.dalsalix.wynnmounts;

import de.dalsalix.wynnmounts.mixin.HandledScreenAccessor;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_11908;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3675;
import net.minecraft.class_465;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.lwjgl.glfw.GLFW;

public final class WynnmountsClient implements ClientModInitializer {
	public static final String MOD_ID = "wynnmounts";
	public static final String MOD_VERSION = "1.2.0_0";

	private static final String KEY_CALCULATE = "key.wynnmounts.calculate";

	private static final class_304.class_11900 CATEGORY =
			new class_304.class_11900(class_2960.method_60655(MOD_ID, "general"));

	/**
	 * Colors are packed 0xRRGGBB ints, which lerpColor splits into 8-bit channels.
	 */
	private static final int PREFIX_START = 0xD97A1E;
	private static final int PREFIX_END = 0xF2A74B;
	private static final int MESSAGE_COLOR = 0xF2A74B;
	private static final int UPDATE_COLOR = 0xFFFFFF;
	private static final int DARK_GRAY = 0x555555;
	private static final int ERROR_COLOR = 0xFF8A8A;

	private static class_304 calculateKey;

	/**
	 * Set once and never reset, so only the first join of the running game can arm the update
	 * check.
	 */
	private static boolean firstJoinHandledThisSession = false;
	private static boolean updateMessagePending = false;
	/**
	 * Decremented once per client tick while updateMessagePending is set.
	 */
	private static int updateMessageDelayTicks = 0;

	@Override
	public void onInitializeClient() {
		WynnmountsConfig.load();
		FiveFont.load();

		calculateKey = KeyBindingHelper.registerKeyBinding(
				new class_304(KEY_CALCULATE, class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, CATEGORY)
		);

		OverlayHooks.register();
		registerCommands();

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			if (firstJoinHandledThisSession) {
				return;
			}
			// Only the first join of the session schedules the update check, delayed by 200 ticks
			firstJoinHandledThisSession = true;
			updateMessagePending = true;
			updateMessageDelayTicks = 200;
		});

		// A disconnect during the countdown cancels the pending check, and since
		// firstJoinHandledThisSession stays true, later joins do not arm it again.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			updateMessagePending = false;
			updateMessageDelayTicks = 0;
		});

		ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);
	}

	/**
	 * With the delay set to 200, the first 200 ticks count down to 0 and the check runs on the
	 * 201st tick, clearing the pending flag first so it fires once.
	 */
	private void onEndTick(class_310 client) {
		if (updateMessagePending) {
			if (updateMessageDelayTicks > 0) {
				updateMessageDelayTicks--;
			} else {
				updateMessagePending = false;
				checkForUpdatesAndNotify(client, false);
			}
		}

		// Outside a class_465 screen, the computed overlay is dropped unless pinned, and key
		// handling is skipped.
		if (!(client.field_1755 instanceof class_465<?>)) {
			if (!OverlayState.isPinned()) {
				OverlayState.clearForced();
			}
			return;
		}

		while (calculateKey.method_1436()) {
			// The type test is repeated to bind handledScreen for the call.
			if (client.field_1755 instanceof class_465<?> handledScreen) {
				tryCalculateFromHandledScreen(client, handledScreen);
			}
		}
	}

	private void registerCommands() {
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
				dispatcher.register(
						ClientCommandManager.literal("wynnmounts")
								.then(ClientCommandManager.literal("config")
										.executes(ctx -> openConfig(ctx.getSource())))
								.then(ClientCommandManager.literal("version")
										.executes(ctx -> showVersionCommand(ctx.getSource())))
								.then(ClientCommandManager.literal("update")
										.executes(ctx -> checkUpdateCommand(ctx.getSource())))
				)
		);
	}


	/**
	 * The screen switch is queued through client.execute, and the current field_1755 becomes the
	 * config screen's parent. The command returns 1 for success.
	 */
	private int openConfig(FabricClientCommandSource source) {
		class_310 client = source.getClient();
		client.execute(() -> client.method_1507(WynnmountsModMenu.createConfigScreen(client.field_1755)));
		return 1;
	}

	private int showVersionCommand(FabricClientCommandSource source) {
		class_310 client = source.getClient();
		// Returns 0, and sends nothing, when field_1724 is null.
		if (client == null || client.field_1724 == null) {
			return 0;
		}

		sendSpacedMessage(client, buildPrefix()
				.method_10852(mainText("CURRENT VERSION "))
				.method_10852(normalColoredText(MOD_VERSION, MESSAGE_COLOR))
				.method_10852(class_2561.method_43470(" ").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(MESSAGE_COLOR))))
				.method_10852(normalColoredText("by example_dev", DARK_GRAY)));
		return 1;
	}

	private int checkUpdateCommand(FabricClientCommandSource source) {
		class_310 client = source.getClient();
		checkForUpdatesAndNotify(client, true);
		return 1;
	}

	/**
	 * includeUpToDateMessage is true for the update command and false for the automatic check,
	 * which then only reports an available update. The future can complete on an HTTP client
	 * thread, so the chat message is handed back through client.execute. checkAsync maps failures
	 * to a result, so thenAccept still runs when the request fails.
	 */
	private static void checkForUpdatesAndNotify(class_310 client, boolean includeUpToDateMessage) {
		if (client == null || client.field_1724 == null) {
			return;
		}

		CompletableFuture<VersionChecker.VersionResult> future = VersionChecker.checkAsync(MOD_VERSION);
		future.thenAccept(result -> client.execute(() -> sendVersionMessage(client, result, includeUpToDateMessage)));
	}

	private static void sendVersionMessage(class_310 client, VersionChecker.VersionResult result, boolean includeUpToDateMessage) {
		// Checked again because the result arrives later than the request was made.
		if (client == null || client.field_1724 == null || result == null) {
			return;
		}

		if (!result.success()) {
			if (includeUpToDateMessage) {
				sendSpacedMessage(client, buildPrefix()
						.method_10852(FiveFont.text("UPDATE CHECK FAILED", ERROR_COLOR)));
			}
			return;
		}

		if (!result.updateAvailable()) {
			if (includeUpToDateMessage) {
				sendSpacedMessage(client, buildPrefix()
						.method_10852(mainText("ALREADY ON LATEST VERSION")));
			}
			return;
		}

		class_5250 message = buildPrefix()
				.method_10852(mainText("UPDATE NEEDED "))
				.method_10852(normalColoredText(result.latestVersion(), MESSAGE_COLOR))
				.method_10852(class_2561.method_43470(" ").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(MESSAGE_COLOR))))
				.method_10852(updateNowText(result.projectUrl()));

		sendSpacedMessage(client, message);
	}

	/**
	 * Wraps the message in a blank line before and after.
	 */
	private static void sendSpacedMessage(class_310 client, class_5250 message) {
		if (client == null || client.field_1724 == null) {
			return;
		}
		client.field_1724.method_7353(class_2561.method_43470(" "), false);
		client.field_1724.method_7353(message, false);
		client.field_1724.method_7353(class_2561.method_43470(" "), false);
	}

	/**
	 * Each guard that fails clears the forced overlay unless it is pinned, so a pinned result
	 * survives a failed attempt. On success the new result and the slot's field_7873 and
	 * field_7872 replace the stored ones, and a sound plays.
	 */
	public static void tryCalculateFromHandledScreen(class_310 client, class_465<?> handledScreen) {
		if (client == null || handledScreen == null) {
			if (!OverlayState.isPinned()) {
				OverlayState.clearForced();
			}
			return;
		}

		class_1735 focusedSlot = ((HandledScreenAccessor) handledScreen).wynnmounts$getFocusedSlot();
		if (focusedSlot == null || !focusedSlot.method_7681()) {
			if (!OverlayState.isPinned()) {
				OverlayState.clearForced();
			}
			return;
		}

		class_1799 stack = focusedSlot.method_7677();
		if (!ReinsCalculator.isSupportedReinsItem(client, stack)) {
			if (!OverlayState.isPinned()) {
				OverlayState.clearForced();
			}
			return;
		}

		ReinsCalculator.AnalyzeResult result = ReinsCalculator.analyze(client, stack);
		if (!result.success()) {
			if (!OverlayState.isPinned()) {
				OverlayState.clearForced();
			}
			return;
		}

		OverlayState.setResult(result.calculationResult());
		OverlayState.setSelectedSlot(focusedSlot.field_7873, focusedSlot.field_7872);
		playAnalyzeSound();
	}

	public static boolean isCalculateKey(class_11908 input) {
		// False until onInitializeClient has registered the key.
		return calculateKey != null && calculateKey.method_1417(input);
	}

	/**
	 * The prefix is a gradient "✦ ", the tag in FiveFont, a space, a ">" in PREFIX_START and a
	 * trailing space; each space is styled in MESSAGE_COLOR.
	 */
	private static class_5250 buildPrefix() {
		class_5250 out = class_2561.method_43470("");
		out.method_10852(gradientText("✦ ", PREFIX_START, MESSAGE_COLOR));
		out.method_10852(FiveFont.text("WYNNMOUNTS", MESSAGE_COLOR));
		out.method_10852(class_2561.method_43470(" ").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(MESSAGE_COLOR))));
		out.method_10852(FiveFont.text(">", PREFIX_START));
		out.method_10852(class_2561.method_43470(" ").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(MESSAGE_COLOR))));
		return out;
	}

	private static class_5250 mainText(String text) {
		return FiveFont.text(text.toUpperCase(), MESSAGE_COLOR);
	}

	private static class_5250 normalColoredText(String text, int rgb) {
		return class_2561.method_43470(text).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb)));
	}

	private static class_5250 updateNowText(String url) {
		return FiveFont.text("UPDATE NOW", UPDATE_COLOR).method_27694(style ->
				style.method_10982(true).method_30938(true)
						.method_10958(new class_2558.class_10608(URI.create(url))));
	}

	private static class_5250 gradientText(String text, int startRgb, int endRgb) {
		class_5250 out = class_2561.method_43470("");
		// len is at least 1, so a one-character string uses t = 0 rather than dividing by zero.
		// With "✦ ", i = 0 gets t = 0 (the start color) and i = 1 gets t = 1 (the end color). An
		// empty string yields an empty component.
		int len = Math.max(1, text.length());
		for (int i = 0; i < text.length(); i++) {
			float t = len == 1 ? 0f : (float) i / (len - 1);
			int rgb = lerpColor(startRgb, endRgb, t);
			out.method_10852(class_2561.method_43470(String.valueOf(text.charAt(i)))
					.method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rgb))));
		}
		return out;
	}

	/**
	 * Interpolates each channel separately and truncates toward zero. Red from 0xD9 (217) to 0xF2
	 * (242) at t = 0.5 gives 217 + 25 * 0.5 = 229.5, stored as 229.
	 */
	private static int lerpColor(int a, int b, float t) {
		int ar = (a >> 16) & 0xFF;
		int ag = (a >> 8) & 0xFF;
		int ab = a & 0xFF;
		int br = (b >> 16) & 0xFF;
		int bg = (b >> 8) & 0xFF;
		int bb = b & 0xFF;
		int rr = (int) (ar + (br - ar) * t);
		int rg = (int) (ag + (bg - ag) * t);
		int rb = (int) (ab + (bb - ab) * t);
		return (rr << 16) | (rg << 8) | rb;
	}

	private static void playAnalyzeSound() {
		class_310 mc = class_310.method_1551();
		// Does nothing when there is no field_1724.
		if (mc == null || mc.field_1724 == null) {
			return;
		}
		mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.65f, 1.05f);
	}
}
