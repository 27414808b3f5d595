// Test stand-in: a KTV box's HTTP server (its own address, port 2007), answering from the small catalogue
// stubs/box/catalogue.json and the box's state. Add an endpoint as one case in answer().
package ktvbox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

class BoxHttp {
	static final Map<String, Object> CATALOGUE;
	static final byte[] PNG;
	static {
		try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("ktvbox.catalogue", "stubs/box/catalogue.json")))) {
			CATALOGUE = new Gson().fromJson(r, new TypeToken<Map<String, Object>>() {}.getType());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, 0x3366cc);
			ImageIO.write(img, "png", png);
			PNG = png.toByteArray();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Thrown by an endpoint to answer with a bare status code and a text body. */
	static class Status extends RuntimeException {
		final int code;

		Status(int code) {
			super("status " + code);
			this.code = code;
		}
	}

	private final Box box;
	private final HttpServer server;

	BoxHttp(Box box) throws IOException {
		this.box = box;
		server = HttpServer.create(new InetSocketAddress(box.address, 2007), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "box-http-" + box.address);
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	void stop() {
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) CATALOGUE.get(key);
	}

	static Map<String, Object> song(String id) {
		return list("songs").stream().filter(s -> s.get("id").equals(id)).findFirst().orElse(null);
	}

	static String version(String key) {
		return (String) ((Map<?, ?>) CATALOGUE.get("version")).get(key);
	}

	static Map<String, Object> data(List<?> rows) {
		return Map.of("data", rows);
	}

	/** The page asked for (page from 0, size rows, default 15) of the rows, as {"data": [...]}. */
	static Map<String, Object> page(Map<String, String> q, List<?> rows) {
		int size = Integer.parseInt(q.getOrDefault("size", "15")), from = Integer.parseInt(q.getOrDefault("page", "0")) * size;
		return data(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	static List<Map<String, Object>> songs(Predicate<Map<String, Object>> p) {
		return list("songs").stream().filter(p).collect(Collectors.toList());
	}

	static boolean has(Map<String, String> q, String key, Predicate<String> p) {
		return !q.containsKey(key) || p.test(q.get(key));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> ranks(String rt) {
		return (List<Map<String, Object>>) ((Map<String, Object>) CATALOGUE.get("ranks")).get(rt);
	}

	/** The songs of a rank/banner/category: its "songs" ids, else the songs of its media_type key. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rankSongs(String rt, String module) {
		for (Map<String, Object> r : ranks(rt))
			if (r.get("module").equals(module))
				return r.containsKey("songs") ? ((List<String>) r.get("songs")).stream().map(BoxHttp::song).collect(Collectors.toList())
						: songs(s -> s.get("media_type").equals(r.get("key")));
		return List.of();
	}

	/** A movie's values for a filter: its definitions' names (rates), movie_type, movie_area or movie_time (year). */
	@SuppressWarnings("unchecked")
	static Stream<String> movieValues(Map<String, Object> m, String filter) {
		return filter.equals("rates") ? ((List<Map<String, Object>>) m.get("rate")).stream().map(r -> (String) r.get("ratename"))
				: Stream.of((String) m.get(filter.equals("year") ? "movie_time" : "movie_" + filter));
	}

	/** The JSON answer (a Map/List) to GET/POST path?q with this request body; throw Status for another code. */
	Object answer(String path, Map<String, String> q, String body) {
		switch (path) {
		case "mediasearch":
			return page(q, songs(s -> has(q, "name", n -> ((String) s.get("name")).contains(n))
					&& has(q, "charge", c -> !c.equals("1") || "charge".equals(s.get("charge")))
					&& has(q, "media_type", t -> t.equals(s.get("media_type")))
					&& has(q, "actor_id", a -> Arrays.asList(((String) s.get("actor_id")).split(",")).contains(a))));
		case "getrankname":
			return data(ranks(q.get("rt")));
		case "getactor":
			return page(q, list("singers"));
		case "getrankdetail":
			return page(q, box.ranks.containsKey(q.get("id")) ? box.ranks.get(q.get("id")).stream().map(BoxHttp::song).collect(Collectors.toList())
					: rankSongs(q.get("rt"), q.get("id")));
		case "getmediadetail": {
			Map<String, Object> s = new LinkedHashMap<>(Optional.ofNullable(song(q.get("id"))).orElseThrow(() -> new Status(404)));
			s.put("actor", Arrays.stream(((String) s.get("actor_id")).split(",")).map(id -> list("singers").stream()
					.filter(g -> g.get("id").equals(id)).findFirst().orElseThrow()).collect(Collectors.toList()));
			return s;
		}
		case "getselected":
			return data(box.selected);
		case "getdownload":
			return data(box.downloads);
		case "getmovierates":
		case "getmovietype":
		case "getmoviearea":
		case "getmovieyear":
			return Map.of("data", new Gson().toJson(list("movies").stream().flatMap(m -> movieValues(m, path.substring(8)))
					.distinct().sorted().collect(Collectors.toList())));
		case "getmoviedetail":
			return page(q, list("movies").stream().filter(m -> Stream.of("rates", "type", "area", "year")
					.allMatch(k -> has(q, "movie_" + k, v -> movieValues(m, k).anyMatch(v::equals)))).collect(Collectors.toList()));
		case "getfavourite":
			return page(q, box.favourites.getOrDefault(q.getOrDefault("number", box.account), List.of()));
		case "gethistory":
			return page(q, box.history);
		case "getrecord":
			return page(q, box.records);
		case "getversion":
			return Map.of("latest", version("latest"), "current", box.version, "content", version("content"));
		case "set_scroll_text":
			box.tv("滚动字幕: " + body);
			return Map.of("result", "ok");
		case "encrypt_operation":
			return box.operation(q.getOrDefault("passkey", ""), q.getOrDefault("op", ""));
		case "ktvroomsyncmedia": {
			int ip = Integer.parseInt(q.get("ip"));
			box.tv(ip == 0 ? "媒体同步: 本机为源" : "媒体同步: 从 " + (ip >>> 24) + "." + (ip >> 16 & 255) + "." + (ip >> 8 & 255) + "." + (ip & 255));
			return Map.of("result", "ok");
		}
		case "getmealdetail":
			return data(list("meals"));
		case "getpushmessage":
			return page(q, box.messages);
		case "getudiskfile":
			return data(Optional.ofNullable(disk().get(q.getOrDefault("path", ""))).orElseThrow(() -> new Status(404)));
		case "useudiskfile": {
			String file = q.get("path"), type = q.get("type");
			int slash = file.lastIndexOf('/');
			if (!disk().getOrDefault(file.substring(0, slash), List.of()).contains(Map.of("name", file.substring(slash + 1), "type", type)))
				throw new Status(404);
			box.tv(("video".equals(type) ? "播放U盘视频: " : "播放U盘音频: ") + file);
			return Map.of("result", "ok");
		}
		case "feedback": {
			Map<String, String> form = form(body);
			box.feedback.add(form);
			box.tv("反馈: " + form);
			return Map.of("result", "ok");
		}
		default:
			throw new Status(404);
		}
	}

	/** The USB disk (catalogue "udisk"): folder path to its entries. */
	@SuppressWarnings("unchecked")
	private static Map<String, List<Map<String, Object>>> disk() {
		return (Map<String, List<Map<String, Object>>>) CATALOGUE.get("udisk");
	}

	/** The fields of a query or form body (k=v&k=v), URL-decoded. */
	static Map<String, String> form(String text) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String kv : text.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) fields.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(1), raw = x.getRequestURI().getRawQuery();
		Map<String, String> q = form(raw == null ? "" : new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		int code = 200;
		byte[] body;
		try {
			String in = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (box.failWith != 0) throw new Status(box.failWith);
			body = path.equals("getfile") ? PNG : new Gson().toJson(answer(path, q, in)).getBytes(StandardCharsets.UTF_8);
		} catch (Status s) {
			code = s.code;
			body = s.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", path.equals("getfile") ? "image/png" : code == 200 ? "application/json; charset=utf-8" : "text/plain");
		x.sendResponseHeaders(code, body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}
}
