/*
 * Asks the Modrinth API for this project's versions that are built for the Fabric loader and one
 * fixed game version, and reports whether the newest one differs from the running version.
 * checkAsync builds a new HTTP client and request on each call and sends the request without
 * blocking. It passes the reply body to parseResponse and turns any failure along the way into a
 * VersionResult with success false. Calls share no mutable state.
 */
package de.dalsalix.wynnmounts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class VersionChecker {
	public static final String MODRINTH_PROJECT_SLUG = "wynnmount";
	public static final String MODRINTH_PROJECT_URL = "https://modrinth.com/mod/wynnmount";

	private static final String USER_AGENT = "wynnmount/1.0.0_0 (de.dalsalix.wynnmounts)";
	private static final String MC_VERSION = "1.21.11";
	/**
	 * The API's address, from the property wynnmounts.modrinthApi so that a run can point it at a
	 * stand-in.
	 */
	private static final String API_BASE_PROPERTY = "wynnmounts.modrinthApi";
	private static final String DEFAULT_API_BASE = "https://api.modrinth.com";
	private static final int TIMEOUT_MS = 2500;

	private VersionChecker() {
	}

	/**
	 * Every returned result carries projectUrl. Failed results have a null latestVersion and an
	 * error text, and successful ones have a null error.
	 */
	public record VersionResult(boolean success, boolean updateAvailable, String latestVersion, String projectUrl, String error) {
	}

	public static CompletableFuture<VersionResult> checkAsync(String currentVersion) {
		HttpClient client = HttpClient.newBuilder()
				.connectTimeout(Duration.ofMillis(TIMEOUT_MS))
				.build();

		// The query holds percent-encoded JSON arrays, one with "fabric" for loaders and one with
		// MC_VERSION for game versions; only the slug and the version are encoded at runtime.
		String url = System.getProperty(API_BASE_PROPERTY, DEFAULT_API_BASE) + "/v2/project/"
				+ URLEncoder.encode(MODRINTH_PROJECT_SLUG, StandardCharsets.UTF_8)
				+ "/version?loaders=%5B%22fabric%22%5D&game_versions=%5B%22"
				+ URLEncoder.encode(MC_VERSION, StandardCharsets.UTF_8)
				+ "%22%5D";

		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofMillis(TIMEOUT_MS))
				.header("User-Agent", USER_AGENT)
				.header("Accept", "application/json")
				.GET()
				.build();

		// The connect phase, the request and the whole future are each limited to TIMEOUT_MS. An
		// exception thrown inside parseResponse also reaches exceptionally, so a body that is not
		// a JSON array, such as an error object, becomes a failed result instead of a failed
		// future.
		return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.orTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
				.thenApply(response -> parseResponse(response.body(), currentVersion))
				.exceptionally(ex -> new VersionResult(false, false, null, MODRINTH_PROJECT_URL, ex.getMessage()));
	}

	private static VersionResult parseResponse(String body, String currentVersion) {
		JsonArray array = JsonParser.parseString(body).getAsJsonArray();
		String newestMatchingVersion = null;
		// The first entry carrying a version number is taken as the newest one
		for (JsonElement element : array) {
			// Each element must be a JSON object, or getAsJsonObject throws, which ends as a
			// failed result.
			JsonObject obj = element.getAsJsonObject();
			if (obj.has("version_number")) {
				newestMatchingVersion = obj.get("version_number").getAsString();
				break;
			}
		}
		// An empty array, entries without version_number, or a blank value all count as no match.
		if (newestMatchingVersion == null || newestMatchingVersion.isBlank()) {
			return new VersionResult(false, false, null, MODRINTH_PROJECT_URL, "No matching Modrinth version found.");
		}

		// Only equality is tested, not ordering: " 1.2.0_0" against "1.2.0_0" is no update after
		// normalize, while any other difference, including a newer local version, reports an
		// update.
		boolean updateAvailable = !normalize(currentVersion).equals(normalize(newestMatchingVersion));
		return new VersionResult(true, updateAvailable, newestMatchingVersion, MODRINTH_PROJECT_URL, null);
	}

	private static String normalize(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
	}
}
