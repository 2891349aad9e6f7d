// Stands in for the app's content server (Urls.main = http://localhost, port 80) and for the maker's weibo
// relay (http://push.cms.example/wb/ and http://push.cms.app.example/wb/), which cannot be had here. Both are
// answered by this one server on one port; requests under /wb/ are the relay's. JDK only.
// Run: java stubs/server/StubServer.java [port]   (port 80 by default; the app's JVM is given
// -Djdk.net.hosts.file=stubs/hosts so those host names reach 127.0.0.1).
// Data is kept in memory, seeded from stubs/server/data.txt.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {

	private static StubServer running;
	static boolean log;

	private final HttpServer http;
	/** kind -> rows (column -> value), newest first. Posted things are added at the front. */
	private final Map<String, List<Map<String, String>>> db = new HashMap<>();
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
	/** path -> how often it was asked and the parameters it was last sent; GET /stub/seen?path=P reports them (for tests). */
	private final Map<String, Object[]> seen = new ConcurrentHashMap<>();

	public static void main(String[] args) {
		log = true;
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("StubServer: content server and /wb/ relay on port " + port);
	}

	/** Starts the server in this JVM; a second call returns the running one. */
	public static synchronized StubServer start(int port) {
		if (running == null) {
			try {
				running = new StubServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public void stop() {
		System.getProperties().remove(StubServer.class.getName(), this);
		http.stop(0);
		synchronized (StubServer.class) {
			if (running == this)
				running = null;
		}
	}

	private StubServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		load();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		// The JVM-wide handle on the one server: each Robolectric sandbox loads its own copy of this
		// class, so a test in any sandbox finds (and may stop) the running server here.
		System.getProperties().put(StubServer.class.getName(), this);
	}

	// ---------------------------------------------------------------- data

	/** data.txt: "@kind<TAB>col..." names the columns, "kind<TAB>value..." is a record, "-" is empty. */
	private void load() throws IOException {
		File f = new File("stubs/server/data.txt");
		if (!f.exists()) {
			try {
				File src = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				f = new File(src.isDirectory() ? src : src.getParentFile(), "data.txt");
			} catch (Exception e) {
				throw new IOException("stubs/server/data.txt not found", e);
			}
		}
		Map<String, String[]> cols = new HashMap<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] v = line.split("\t", -1);
			if (v[0].startsWith("@")) {
				cols.put(v[0].substring(1), v);
				continue;
			}
			String[] c = cols.get(v[0]);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < c.length; i++)
				row.put(c[i], i < v.length && !v[i].equals("-") ? v[i] : "");
			rows(v[0]).add(row);
		}
	}

	private List<Map<String, String>> rows(String kind) {
		return db.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private List<Map<String, String>> where(String kind, Predicate<Map<String, String>> p) {
		return rows(kind).stream().filter(p).collect(Collectors.toList());
	}

	private Map<String, String> find(String kind, String col, String value) {
		for (Map<String, String> r : rows(kind))
			if (r.get(col).equals(value))
				return r;
		return null;
	}

	/** Adds a row at the front (newest first) and returns it. */
	private Map<String, String> add(String kind, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		rows(kind).add(0, row);
		return row;
	}

	/** One more than the largest numeric value of col in kind, at least start. */
	private String nextId(String kind, String col, long start) {
		long max = start - 1;
		for (Map<String, String> r : rows(kind))
			max = Math.max(max, digits(r.get(col), 0));
		return String.valueOf(max + 1);
	}

	// ---------------------------------------------------------------- HTTP

	/** A request: query and form body merged (body first, so it wins on a clash). */
	static class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, List<String>> params = new HashMap<>();

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getRawPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			parse(new String(body, StandardCharsets.ISO_8859_1));
			parse(ex.getRequestURI().getRawQuery());
		}

		private void parse(String s) {
			if (s == null)
				return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (pair.isEmpty())
					continue;
				String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
				params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
			}
		}

		/** Lenient: %XX and '+' are decoded, anything else (raw UTF-8 bytes, a lone '%') is kept. */
		static String decode(String s) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '+')
					b.write(' ');
				else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
					b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
					i += 2;
				} else if (c < 256)
					b.write(c);
				else
					b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}

		static int hex(char c) {
			return Character.digit(c, 16);
		}

		/** The first value of the first of keys present, or "". */
		String get(String... keys) {
			for (String k : keys)
				if (params.containsKey(k))
					return params.get(k).get(0).trim();
			return "";
		}

		List<String> all(String key) {
			return params.getOrDefault(key, List.of());
		}

		/** Leading digits of the value ("20keyword=x" gives 20), or def. */
		int num(int def, String... keys) {
			return (int) digits(get(keys), def);
		}

		/** http://host[:port] as the client addressed us, for the few absolute URLs. */
		String abs(String path) {
			String host = ex.getRequestHeaders().getFirst("Host");
			return "http://" + (host == null ? "localhost" : host) + path;
		}
	}

	static long digits(String s, long def) {
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)) && i < 18)
			i++;
		return i == 0 ? def : Long.parseLong(s.substring(0, i));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			if (log)
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + r.params);
			if (r.path.equals("/stub/seen")) {
				Object[] s = seen.getOrDefault(r.get("path"), new Object[] { 0, Map.of() });
				send(ex, 200, "application/json; charset=utf-8", json(obj("count", s[0], "params", s[1])).getBytes(StandardCharsets.UTF_8));
				return;
			}
			seen.compute(r.path, (k, s) -> new Object[] { s == null ? 1 : (Integer) s[0] + 1, r.params });
			String path = r.path;
			if (path.startsWith("/upload/")) {
				send(ex, 200, "image/png", png(path));
				return;
			}
			Object reply;
			synchronized (this) {
				reply = path.startsWith("/wb/") ? relay(r, path.substring(3)) : content(r, path);
			}
			if (reply instanceof Map || reply instanceof List)
				send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
			else if (reply instanceof String && ((String) reply).startsWith("Location:")) {
				ex.getResponseHeaders().set("Location", ((String) reply).substring(9));
				send(ex, 302, "text/plain", new byte[0]);
			} else if (reply != null)
				send(ex, 200, "text/html; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 404, "application/json; charset=utf-8", json(err("没有找到")).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", json(err("服务器错误")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	// ---------------------------------------------------------------- content server

	private Object content(Req r, String path) {
		String action = r.get("action");
		switch (path) {
		case "/hot.php": // the featured article; id "0" when there is none
			Map<String, String> hot = rows("hot").isEmpty() ? null : find("article", "id", rows("hot").get(0).get("id"));
			return hot == null ? obj("id", "0") : obj("id", hot.get("id"), "title", hot.get("title"), "des", hot.get("des"), "icon", r.abs(hot.get("icon")));
		case "/authorlist.php":
			return obj("code", 1, "list", pick(rows("author"), "sa", "name"));
		case "/api_v2.php":
			switch (action) {
			case "list": // Urls.list_url and Urls.draw_list
				return articles(r);
			case "piclist": // galleries, page size 2*count (the client fills rows of two)
				String type = r.get("sa");
				List<Map<String, Object>> gs = new ArrayList<>();
				for (Map<String, String> g : where("gallery", g -> type.isEmpty() || g.get("type").equals(type)))
					gs.add(put(pick(g, "gid", "title", "icon", "des", "adddate"), "count", String.valueOf(where("pic", p -> p.get("gid").equals(g.get("gid"))).size())));
				return paged(r, gs, 10, 2);
			case "piccontent": { // Urls.draw_content_url, pictures of gallery gid, dated as their gallery
				Map<String, String> g = find("gallery", "gid", r.get("gid"));
				List<Map<String, Object>> ps = pick(where("pic", p -> p.get("gid").equals(r.get("gid"))), "id", "icon", "title", "des", "author");
				ps.forEach(p -> p.put("adddate", g == null ? "" : g.get("adddate")));
				return obj("code", 1, "list", ps);
			}
			case "commentlist":
				List<Map<String, String>> cs = comments(r.get("id"));
				return put(paged(r, pick(cs, "uid", "name", "content", "adddate", "avartar"), 20, 1), "count", String.valueOf(cs.size()));
			case "commentcount":
				return obj("code", 1, "count", String.valueOf(comments(r.get("id")).size()));
			case "comment":
				return postComment(r);
			case "register": { // a new uid each
				String uid = nextId("client", "uid", 1001);
				add("client", "uid", uid);
				return obj("code", 1, "uid", uid);
			}
			}
			return err("未知的操作: " + action);
		case "/comment_count.php":
			return obj("code", 1, "count", String.valueOf(comments(r.get("id")).size()));
		case "/user_comment_list.php": { // one name's comments, on article id when given
			String id = r.get("id"), name = r.get("name");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, String> c : where("comment", c -> c.get("name").equals(name) && (id.isEmpty() || c.get("aid").equals(id))))
				l.add(obj("content", c.get("content"), "comment_datetime", c.get("adddate")));
			return obj("code", 1, "list", l);
		}
		case "/faq.php":
			return faq(r, action);
		case "/cardb.php": { // the whole table, or an empty list when the client is up to date
			String version = find("meta", "key", "cardb_version").get("value");
			List<Map<String, Object>> sections = new ArrayList<>();
			if (digits(r.get("lastupdate"), 0) < Long.parseLong(version))
				for (String s : rows("brand").stream().map(b -> b.get("section")).distinct().collect(Collectors.toList()))
					sections.add(obj("section", s, "items", pick(where("brand", b -> b.get("section").equals(s)), "id", "name", "icon")));
			return obj("code", 1, "lastupdate", version, "list", sections);
		}
		case "/carinfo.php": { // header and picture albums by section
			String id = r.get("id");
			Map<String, String> brand = find("brand", "id", id), car = find("car", "id", id);
			if (brand == null)
				return err("没有这个车型");
			List<Map<String, Object>> sections = new ArrayList<>();
			List<Map<String, String>> albums = where("album", a -> a.get("car").equals(id));
			for (String s : albums.stream().map(a -> a.get("section")).distinct().collect(Collectors.toList()))
				sections.add(obj("section", s, "items", pick(where("album", a -> a.get("car").equals(id) && a.get("section").equals(s)), "id", "title", "pic", "count")));
			return obj("code", 1, "des", car == null ? "" : car.get("des"), "url", r.abs("/car.php?id=" + id),
					"icon", car == null ? "" : car.get("icon"), "list", sections);
		}
		case "/carpiclist.php": { // the count pictures of album id
			Map<String, String> a = find("album", "id", r.get("id"));
			if (a == null)
				return err("没有这个图集");
			List<Map<String, Object>> l = new ArrayList<>();
			for (int i = 1; i <= digits(a.get("count"), 0); i++)
				l.add(obj("id", a.get("id") + "_" + i, "icon", "/upload/car/" + a.get("id") + "/" + i + ".jpg", "title", a.get("title")));
			return obj("code", 1, "list", l);
		}
		case "/car.php": { // the "official site" page of a car (the url /carinfo.php gives)
			Map<String, String> b = find("brand", "id", r.get("id")), c = find("car", "id", r.get("id"));
			return b == null ? null : page(b.get("name") + "官网", "<h1>" + h(b.get("name")) + "</h1><img src=\"" + b.get("icon") + "\"><p>" + h(c == null ? "" : c.get("des")) + "</p>", r);
		}
		case "/actionlist.php": { // all events, no paging
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, String> e : rows("event"))
				l.add(put(pick(e, "id", "title", "icon", "name", "addr", "post_time", "expired_time"), "url", r.abs("/action.php?id=" + e.get("id"))));
			return obj("code", 1, "list", l);
		}
		case "/action.php": { // the detail page of an event
			Map<String, String> e = find("event", "id", r.get("id"));
			return e == null ? null : page(e.get("title"), "<h1>" + h(e.get("title")) + "</h1><img src=\"" + e.get("icon") + "\" width=\"100%\"><p>发起：" + h(e.get("name"))
					+ "　地点：" + h(e.get("addr")) + "</p><p>" + h(e.get("post_time")) + " 至 " + h(e.get("expired_time")) + "</p><p>" + h(e.get("body")) + "</p>", r);
		}
		case "/feedback.php":
			if (r.get("content").isEmpty())
				return err("反馈内容不能为空");
			add("feedback", "uid", r.get("uid"), "email", r.get("email"), "content", r.get("content"), "created", now());
			return obj("code", 1);
		case "/article.php": { // the article page
			Map<String, String> a = find("article", "id", r.get("id"));
			return a == null ? null : page(a.get("title"), "<h1>" + h(a.get("title")) + "</h1><p class=\"m\">" + h(a.get("adddate")) + "　来源：" + h(a.get("source"))
					+ "　作者：" + h(a.get("author")) + "</p><img src=\"" + a.get("icon") + "\" width=\"100%\"><p>" + h(a.get("body")) + "</p>", r);
		}
		}
		if (path.startsWith("/s/")) { // short link to an article
			Map<String, String> s = find("shortlink", "code", path.substring(3));
			return s == null ? null : "Location:" + r.abs("/article.php?id=" + s.get("aid"));
		}
		return null;
	}

	/** Articles of one type (or of one 车语 author, whose sa is the type), head items on the first page only; a type that is
	 * neither an article type nor an author answers code 0 with a msg. */
	private Map<String, Object> articles(Req r) {
		String type = r.get("sa");
		boolean author = find("author", "sa", type) != null;
		if (!type.isEmpty() && !author && find("article", "type", type) == null)
			return err("没有这个栏目");
		List<Map<String, String>> all = where("article", a -> type.isEmpty() || (author ? a.get("sa").equals(type) : a.get("type").equals(type)));
		String[] keys = { "id", "title", "des", "icon", "adddate", "source", "author" };
		Map<String, Object> reply = paged(r, pick(all.stream().filter(a -> !a.get("head").equals("1")).collect(Collectors.toList()), keys), 20, 1);
		List<Map<String, String>> head = all.stream().filter(a -> a.get("head").equals("1")).collect(Collectors.toList());
		if (!head.isEmpty() && r.num(0, "offset") == 0)
			reply.put("head", pick(head, keys));
		return reply;
	}

	private List<Map<String, String>> comments(String aid) {
		return where("comment", c -> c.get("aid").equals(aid));
	}

	/** Stored, and then seen by commentlist, commentcount and /user_comment_list.php. */
	private Map<String, Object> postComment(Req r) {
		String id = r.get("id"), content = r.get("content"), name = r.get("name");
		if (find("article", "id", id) == null)
			return err("文章不存在");
		if (content.isEmpty() || width(content) > 280)
			return err("评论内容为空或超过140字");
		add("comment", "id", nextId("comment", "id", 1), "aid", id, "uid", r.get("uid"), "name", name.isEmpty() ? "匿名网友" : name,
				"content", content, "adddate", now(), "avartar", r.get("avartar"));
		return obj("code", 1);
	}

	/** Non-ASCII characters count two, as the client counts. */
	static int width(String s) {
		return s.chars().map(c -> c < 128 ? 1 : 2).sum();
	}

	private Object faq(Req r, String action) {
		String kw = r.get("keyword");
		Predicate<String> hit = s -> !kw.isEmpty() && s.contains(kw);
		switch (action) {
		case "list":
		case "search_ask": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, String> q : rows("faq"))
				if (action.equals("list") || hit.test(q.get("question")) || hit.test(q.get("answer")))
					l.add(put(pick(q, "id", "question", "answer", "adddate", "avatar"), "title", q.get("question")));
			return paged(r, l, 20, 1);
		}
		case "search_article": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, String> a : where("article", a -> hit.test(a.get("title")) || hit.test(a.get("des")) || hit.test(a.get("body"))))
				l.add(obj("id", a.get("id"), "title", a.get("title"), "datetime", a.get("adddate")));
			return paged(r, l, 20, 1);
		}
		case "ask": { // stored with an empty answer; listed at once
			String q = r.get("question"), name = r.get("name");
			if (q.isEmpty())
				return err("问题不能为空");
			add("faq", "id", nextId("faq", "id", 1), "question", q, "answer", "", "adddate", now(), "name", name.isEmpty() ? "匿名网友" : name, "avatar", "");
			return obj("code", 1);
		}
		case "show": {
			Map<String, String> q = find("faq", "id", r.get("id"));
			return q == null ? null : page(q.get("question"), "<h1>" + h(q.get("question")) + "</h1><p class=\"m\">" + h(q.get("name")) + "　" + h(q.get("adddate"))
					+ "</p><p>" + (q.get("answer").isEmpty() ? "暂无回答" : h(q.get("answer"))) + "</p>", r);
		}
		}
		return err("未知的操作: " + action);
	}

	// ---------------------------------------------------------------- weibo relay (under /wb/)

	private Object relay(Req r, String path) {
		String sname = r.get("sname"), uid = r.get("uid");
		if (path.equals("/bind_v2.php"))
			return bind(r, sname, uid);
		if (!path.equals("/api_v2.php"))
			return null;
		String action = r.get("action");
		switch (action) {
		case "weiboinfo": { // the timeline of (sname, wbid)
			String wbid = r.get("wbid");
			List<Map<String, String>> all = where("status", s -> s.get("sname").equals(sname) && (wbid.isEmpty() || s.get("wbid").equals(wbid)));
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, String> s : all)
				l.add(status(r, s, true));
			Map<String, Object> reply = cursor(r, l, "lastid");
			reply.put("statuses", reply.remove("list"));
			return reply;
		}
		case "comments": { // comments of status sid
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, String> c : where("wbcomment", c -> c.get("sid").equals(r.get("sid"))))
				l.add(obj("id", c.get("id"), "text", c.get("text"), "timestamp", c.get("timestamp"), "nick", c.get("nick"),
						"head", c.getOrDefault("head", "").isEmpty() ? r.abs("/upload/wb/c/" + c.get("id")) : c.get("head")));
			Map<String, Object> reply = cursor(r, l, "twitterid");
			reply.put("data", obj("info", reply.remove("list")));
			return reply;
		}
		case "shorturl": {
			String aid = r.get("id");
			if (find("article", "id", aid) == null)
				return err("文章不存在");
			Map<String, String> s = find("shortlink", "aid", aid);
			if (s == null)
				s = add("shortlink", "code", Long.toString(46655 + rows("shortlink").size() + 1, 36), "aid", aid);
			return obj("code", 1, "url", r.abs("/s/" + s.get("code")));
		}
		case "userinfo": { // by the platform uid that the bind redirect gave
			for (Map<String, String> b : rows("binding"))
				if (r.all("uid").contains(b.get("wbuid")) && b.get("sname").equals(sname))
					return obj("code", 1, "id", b.get("wbuid"), "name", b.get("name"), "profile_image_url", b.get("avatar"));
			return err("没有找到绑定的帐号");
		}
		case "tuijian":
			return obj("code", 1);
		case "unbind":
			rows("binding").removeIf(b -> r.all("uid").contains(b.get("uid")) && b.get("sname").equals(sname));
			return obj("code", 1);
		}
		// The rest need a binding of (uid, sname); code 2 sends the user to the bind page
		Map<String, String> b = null;
		for (Map<String, String> x : rows("binding"))
			if (r.all("uid").contains(x.get("uid")) && x.get("sname").equals(sname))
				b = x;
		switch (action) {
		case "share": {
			String text = r.get("comment");
			if (b == null)
				return obj("code", 2, "msg", "请先绑定");
			if (text.isEmpty())
				return err("分享内容不能为空");
			if (!where("share", s -> s.get("uid").equals(uid) && s.get("sname").equals(sname) && s.get("comment").equals(text)).isEmpty())
				return obj("code", 3, "msg", "已经分享过了");
			add("share", "uid", uid, "sname", sname, "comment", text);
			return obj("code", 1, "msg", "分享成功");
		}
		case "comment":
		case "repost": {
			Map<String, String> s = find("status", "id", r.get("sid"));
			String text = r.get("content");
			if (b == null)
				return obj("code", 2, "msg", "请先绑定");
			if (s == null || text.isEmpty() && action.equals("comment"))
				return err(s == null ? "微博不存在" : "内容不能为空");
			if (action.equals("comment"))
				add("wbcomment", "id", nextId("wbcomment", "id", 1), "sid", s.get("id"), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
						"nick", b.get("name"), "text", text, "head", b.get("avatar"));
			else
				s.put("reposts", String.valueOf(digits(s.get("reposts"), 0) + 1));
			return obj("code", 1, "msg", action.equals("comment") ? "评论成功" : "转发成功");
		}
		}
		return err("未知的操作: " + action);
	}

	/** A form page; sending it (nick given) binds (uid, sname) and redirects to http://weibo_binded/?uid=<platform uid>. */
	private Object bind(Req r, String sname, String uid) {
		String platform = Map.of("sina", "新浪微博", "qq", "腾讯微博", "renren", "人人网", "kaixin", "开心网").getOrDefault(sname, sname);
		String nick = r.get("nick");
		if (nick.isEmpty())
			return page("绑定" + platform, "<h1>绑定" + h(platform) + "</h1><form method=\"post\" action=\"/wb/bind_v2.php\">"
					+ "<input type=\"hidden\" name=\"uid\" value=\"" + h(uid) + "\"><input type=\"hidden\" name=\"sname\" value=\"" + h(sname) + "\">"
					+ "<p>昵称 <input name=\"nick\" value=\"车友" + h(uid) + "\"></p><p>头像地址 <input name=\"avatar\"></p>"
					+ "<p><button type=\"submit\">授权并绑定</button>　<a href=\"http://weibo_bind_canceled\">取消</a></p></form>", r);
		Map<String, String> b = null;
		for (Map<String, String> x : rows("binding"))
			if (x.get("uid").equals(uid) && x.get("sname").equals(sname))
				b = x;
		if (b == null)
			b = add("binding", "uid", uid, "sname", sname, "wbuid", nextId("binding", "wbuid", 7700001));
		b.put("name", nick);
		b.put("avatar", r.get("avatar").isEmpty() ? r.abs("/upload/wb/u/" + b.get("wbuid")) : r.get("avatar"));
		return "Location:http://weibo_binded/?uid=" + b.get("wbuid");
	}

	private static final SimpleDateFormat WB_DATE = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	static {
		WB_DATE.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	}

	/** One status; the pictures are all three or none; avatar URL + "/120" is still an image. */
	private Map<String, Object> status(Req r, Map<String, String> s, boolean withRetweet) {
		String id = s.get("id");
		Map<String, Object> m = obj("id", id, "created_at", WB_DATE.format(new Date(digits(s.get("created"), 0) * 1000)), "timestamp", s.get("created"),
				"text", s.get("text"), "source", s.get("source"), "comments_count", String.valueOf(where("wbcomment", c -> c.get("sid").equals(id)).size()),
				"reposts_count", s.get("reposts"), "user", obj("id", s.get("user_id"), "name", s.get("user_name"), "profile_image_url", r.abs("/upload/wb/u/" + s.get("user_id"))));
		if (s.get("pic").equals("1"))
			put(put(put(m, "thumbnail_pic", r.abs("/upload/wb/" + id + "_s.jpg")), "bmiddle_pic", r.abs("/upload/wb/" + id + "_m.jpg")), "original_pic", r.abs("/upload/wb/" + id + "_l.jpg"));
		Map<String, String> re = withRetweet ? find("status", "id", s.get("retweet")) : null;
		if (re != null)
			m.put("retweeted_status", status(r, re, false));
		return m;
	}

	/**
	 * Weibo paging: pageflag=1 gives the items after the one whose id is the cursor (the last item the
	 * client holds); otherwise offset as in paged(). reqnum (default 20) is the size.
	 */
	private Map<String, Object> cursor(Req r, List<Map<String, Object>> l, String idKey) {
		if (!r.get("pageflag").equals("1"))
			return paged(r, l, 20, 1);
		String last = r.get(idKey);
		int from = l.size();
		for (int i = 0; i < l.size(); i++)
			if (l.get(i).get("id").equals(last)) {
				from = i + 1;
				break;
			}
		int count = Math.max(1, r.num(20, "reqnum"));
		return obj("code", 1, "def", from + count < l.size() ? 1 : 0, "list", new ArrayList<>(l.subList(from, Math.min(from + count, l.size()))));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Rows [off, off+size) with size = factor*count; the page is offset/count, so off = offset/count*size.
	 * def = 1 while rows follow.
	 */
	static Map<String, Object> paged(Req r, List<?> rows, int defCount, int factor) {
		int count = Math.max(1, r.num(defCount, "count", "reqnum")), size = count * factor;
		int off = r.num(0, "offset") / count * size;
		int from = Math.min(off, rows.size()), to = Math.min(off + size, rows.size());
		return obj("code", 1, "def", to < rows.size() ? 1 : 0, "list", new ArrayList<>(rows.subList(from, to)));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> put(Map<String, Object> m, String k, Object v) {
		m.put(k, v);
		return m;
	}

	static Map<String, Object> err(String msg) {
		return obj("code", 0, "msg", msg);
	}

	static Map<String, Object> pick(Map<String, String> row, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys)
			m.put(k, row.getOrDefault(k, ""));
		return m;
	}

	static List<Map<String, Object>> pick(List<Map<String, String>> rows, String... keys) {
		return rows.stream().map(x -> pick(x, keys)).collect(Collectors.toList());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** JSON text; null is written as "" (the client must never see null). */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object x : (Collection<?>) o) {
				sb.append(sep);
				write(sb, x);
				sep = ",";
			}
			sb.append(']');
		} else if (o instanceof Number)
			sb.append(o);
		else {
			sb.append('"');
			for (char c : (o == null ? "" : o.toString()).toCharArray())
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			sb.append('"');
		}
	}

	static String h(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small HTML page; fontsize s|m|b and mode day|night as the article screens send them. */
	static String page(String title, String body, Req r) {
		int px = Map.of("s", 14, "b", 19).getOrDefault(r.get("fontsize"), 16);
		boolean night = r.get("mode").equals("night");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + h(title)
				+ "</title><style>body{font-size:" + px + "px;margin:12px;background:" + (night ? "#1e1e1e;color:#aaa" : "#fff;color:#222")
				+ "}h1{font-size:1.3em}.m{color:#888;font-size:.8em}img{max-width:100%}</style></head><body>" + body + "</body></html>";
	}

	/** A solid-colour PNG; the colour comes from the path (a trailing "b" marker is ignored). */
	private byte[] png(String path) {
		String key = path.endsWith("b") ? path.substring(0, path.length() - 1) : path;
		return pngs.computeIfAbsent(key, k -> {
			int w = 320, hgt = 180;
			BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
			int[] px = new int[w * hgt];
			Arrays.fill(px, Color.HSBtoRGB((k.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
			img.setRGB(0, 0, w, hgt, px, 0, w);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", b);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return b.toByteArray();
		});
	}
}
