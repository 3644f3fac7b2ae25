/*
 * Backend replacement (stand-in) for the shop's server, for tests and local runs.
 * Answers the app's routes under /msapi/ as ../shared/API.md describes them, computed from the seed
 * data in stubs/server/data (classpath folder stubdata/) and from in-memory state (one instance = one
 * fresh shop). Also serves the placeholder images (img/<kind>.png), the stand-in of the WAP payment
 * page (pay/<trade_id>, paid only by a request to pay/<trade_id>/done), the parcel tracking page
 * (express/<order_id>) and the update APK (apk/dradevik-<version>.apk).
 * Run on its own: mvn -q test-compile exec:java@stub-server [-Dstub.port=8080] [-Dexec.args="PORT LATEST_VERSION FORCE"]
 */
package com.dradevik.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final int ROWS = Integer.getInteger("stub.rows", 20); // page size of paged answers (-Dstub.rows, for paging tests)

	private final HttpServer http;
	private final ExecutorService pool;
	private final String latest;
	private final boolean force;
	private final Random random = new Random();
	private final JsonObject seed;
	private final List<JsonObject> cats, origins, shops, products, comments, users, addresses, marks, orders = new ArrayList<>(), feedback = new ArrayList<>();
	private final Map<String, JsonObject> regions = new HashMap<>(); // "c"+cid / "a"+aid -> pid,pname,cid,cname,aid,aname
	private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>(); // u token -> uid; email -> reset code
	private final Map<String, Map<String, Integer>> carts = new HashMap<>(); // "u"+uid or "s"+PHPSESSID -> product_id -> quantity
	private final Map<String, JsonObject> trades = new HashMap<>();
	private final Map<String, List<Map<String, String>>> log = new HashMap<>();
	private int seq = 2000; // ids of everything created at run time

	// the API request being answered (api() runs under the instance lock)
	private Map<String, String> params;
	private String base, uid, sid, clientVersion;

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
		StubServer s = start(port, args.length > 1 ? args[1] : null, args.length > 2 && Boolean.parseBoolean(args[2]));
		System.out.println("Stub server at " + s.apiPrefix());
		Thread.currentThread().join();
	}

	public static StubServer start(int port, String latestVersion) {
		return start(port, latestVersion, false);
	}

	public static StubServer start(int port, String latestVersion, boolean force) {
		try {
			return new StubServer(port, latestVersion, force);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private StubServer(int port, String latestVersion, boolean force) throws IOException {
		this.latest = latestVersion;
		this.force = force;
		seed = JsonParser.parseReader(new InputStreamReader(resource("seed.json"), UTF_8)).getAsJsonObject();
		for (JsonElement pe : JsonParser.parseReader(new InputStreamReader(resource("regions.json"), UTF_8)).getAsJsonArray()) {
			JsonObject p = pe.getAsJsonObject();
			for (JsonObject c : list(p.getAsJsonArray("cities"))) {
				JsonObject city = obj("pid", s(p, "pid"), "pname", s(p, "pname"), "cid", s(c, "cid"), "cname", s(c, "cname"), "aid", "", "aname", "");
				regions.put("c" + s(c, "cid"), city);
				for (JsonObject a : list(c.getAsJsonArray("areas"))) regions.put("a" + s(a, "aid"), copy(a, city.deepCopy(), "aid", "aname"));
			}
		}
		cats = list("categories");
		origins = list("origins");
		shops = list("shops");
		products = list("products");
		comments = list("comments");
		users = list("users");
		marks = list("marks");
		addresses = new ArrayList<>();
		for (JsonObject a : list("addresses")) addresses.add(address(s(a, "address_id"), s(a, "uid"), region(a), a));
		for (JsonObject o : list("orders")) addOrder(o);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public String apiPrefix() {
		return baseUrl() + "msapi/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Parameters of each request received for the route (e.g. "/Mobile_Product/List"), in order. */
	public synchronized List<Map<String, String>> requests(String route) {
		return new ArrayList<>(log.getOrDefault(route, Collections.emptyList()));
	}

	/** The last password reset code made for the email, or null. */
	public synchronized String resetCode(String email) {
		return codes.get(email);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + http.getAddress().getPort() : host) + "/";
			if (path.startsWith("/msapi/")) {
				Map<String, String> p = new LinkedHashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
				Map<String, String> cookie = new HashMap<>();
				for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
					for (String kv : h.split(";")) {
						int i = kv.indexOf('=');
						if (i > 0) cookie.putIfAbsent(kv.substring(0, i).trim(), kv.substring(i + 1));
					}
				String sid = cookie.get("PHPSESSID");
				if (sid == null || sid.isEmpty()) {
					sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
					ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
				}
				String json;
				synchronized (this) {
					log.computeIfAbsent(path.substring(6), k -> new ArrayList<>()).add(Collections.unmodifiableMap(p));
					this.params = p;
					this.base = base;
					this.sid = sid;
					this.uid = sessions.get(cookie.getOrDefault("u", ""));
					this.clientVersion = cookie.get("client_v");
					json = GSON.toJson(api(path.substring(6), ex));
				}
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
			} else if (path.matches("/img/\\w+\\.png")) {
				InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + path.substring(5));
				if (in == null) send(ex, 404, "text/plain", "no such image".getBytes(UTF_8));
				else try (in) { send(ex, 200, "image/png", in.readAllBytes()); }
			} else if (path.startsWith("/pay/")) {
				String[] part = path.substring(5).split("/");
				send(ex, 200, "text/html; charset=utf-8", payPage(base, part[0], part.length > 1 ? part[1] : "").getBytes(UTF_8));
			} else if (path.startsWith("/express/")) {
				send(ex, 200, "text/html; charset=utf-8", expressPage(path.substring(9)).getBytes(UTF_8));
			} else if (latest != null && path.equals("/apk/dradevik-" + latest + ".apk")) {
				// The body is 32 KiB of pseudo-random bytes seeded from the version string, so a
				// given version gives the same bytes on every run. Only the first two bytes match
				// the "PK" ZIP signature that begins a real APK. The rest is not a valid archive,
				// so unlike a real update package it cannot be opened or installed.
				byte[] apk = new byte[32 * 1024];
				new Random(latest.hashCode()).nextBytes(apk);
				apk[0] = 'P';
				apk[1] = 'K';
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (var out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	// ---------------------------------------------------------------- routes

	private JsonObject api(String route, HttpExchange ex) {
		switch (route) {
			case "/Mobile_Index/Index": {
				JsonObject d = new JsonObject();
				for (Map.Entry<String, JsonElement> area : seed.getAsJsonObject("home").entrySet()) {
					String k = area.getKey();
					JsonArray a = new JsonArray();
					for (JsonElement e : area.getValue().getAsJsonArray()) {
						JsonObject i = e.getAsJsonObject();
						a.add(obj("type", s(i, "type"), "data", s(i, "data"), "text", s(i, "text"),
								"image", s(i, "image").isEmpty() ? "" : img(s(i, "image"), k + a.size()), "page", "", "position", String.valueOf(a.size() + 1)));
					}
					d.add(k, a);
				}
				return ok("ok", d);
			}
			case "/Mobile_Index/CheckVersion": {
				String client = clientVersion == null || clientVersion.isEmpty() ? "1.0" : clientVersion;
				boolean need = latest != null && compareVersions(latest, client) > 0;
				return ok("", obj("force_update", need && force ? "1" : "0", "need_update", need ? "1" : "0",
						"url", need ? base + "apk/dradevik-" + latest + ".apk" : ""));
			}
			case "/Mobile_Index/Page": {
				JsonObject pages = seed.getAsJsonObject("pages");
				String label = p("label");
				return label != null && pages.has(label) ? ok("", pages.get(label)) : fail("页面不存在");
			}
			case "/Mobile_Index/Feedback": {
				if (p("comments") == null) return fail("反馈内容不能为空");
				feedback.add(obj("uid", uid == null ? "" : uid, "comments", p("comments"), "contact", opt("contact"), "create_time", now()));
				return ok("感谢您的反馈", null);
			}
			case "/Mobile_Product/Categories": {
				JsonArray a = new JsonArray();
				for (JsonObject c : cats)
					a.add(obj("category_id", s(c, "category_id"), "category_name", s(c, "category_name"),
							"level", "0".equals(s(c, "parent_id")) ? "1" : "2", "parent_id", s(c, "parent_id")));
				return ok("ok", a);
			}
			case "/Mobile_Product/Origin": {
				JsonArray a = new JsonArray();
				origins.forEach(a::add);
				return ok("ok", a);
			}
			case "/Mobile_Product/List": {
				String cid = p("category_id"), kw = p("keyword"), oid = p("oid"), shop = p("shop_id"), sort = opt("sort");
				List<JsonObject> l = new ArrayList<>();
				for (JsonObject x : products)
					if ((cid == null || cid.equals(s(x, "category_id")) || cid.equals(s(find(cats, "category_id", s(x, "category_id")), "parent_id")))
							&& (kw == null || s(x, "product_name").contains(kw)) && (oid == null || oid.equals(s(x, "oid")))
							&& (shop == null || shop.equals(s(x, "shop_id")))) l.add(x);
				Comparator<JsonObject> c = "2".equals(sort) || "3".equals(sort) ? Comparator.comparingLong(x -> cents(s(x, "price")))
						: Comparator.comparingLong(x -> -Long.parseLong(s(x, "buyer_number")));
				l.sort("2".equals(sort) ? c.reversed() : c);
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject x : l) rows.add(product(x, 0));
				return ok("ok", page(rows, false));
			}
			case "/Mobile_Product/Detail": {
				JsonObject x = find(products, "product_id", opt("product_id"));
				return x == null ? fail("商品不存在") : ok("ok", product(x, 2));
			}
			case "/Mobile_Product/Comments": {
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject c : comments)
					if (s(c, "product_id").equals(opt("product_id")))
						rows.add(0, copy(c, new JsonObject(), "username", "comments", "rating", "create_time"));
				JsonObject d = new JsonObject();
				d.add("comments", page(rows, false));
				return find(products, "product_id", opt("product_id")) == null ? fail("商品不存在", d) : ok("ok", d);
			}
			case "/Mobile_Product/ActivityList": {
				JsonArray a = new JsonArray();
				if (p("label") == null) return fail("活动不存在", a);
				for (JsonObject x : products) if (p("label").equals(s(x, "activity"))) a.add(product(x, 0));
				return ok("ok", a);
			}
			case "/Mobile_Product/AddProductComments": {
				if (uid == null) return fail("请先登录");
				JsonObject o = find(orders, "order_id", opt("order_id"));
				JsonObject item = o == null || !uid.equals(s(o, "uid")) ? null : find(list(o.getAsJsonArray("items")), "product_id", opt("product_id"));
				if (item == null || !"completed".equals(s(o, "status"))) return fail("只能评价已完成订单中的商品");
				if (!"0".equals(s(item, "is_commented"))) return fail("该商品已评价");
				if (p("comments") == null) return fail("评价内容不能为空");
				double rating = num(opt("rating"), -1);
				if (rating < 0 || rating > 5) return fail("评分不正确");
				comments.add(obj("product_id", s(item, "product_id"), "username", s(find(users, "uid", uid), "username"),
						"comments", p("comments"), "rating", opt("rating"), "create_time", now()));
				item.addProperty("is_commented", "1");
				return ok("评价成功", null);
			}
			case "/Mobile_Shop/List": {
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject x : shops)
					if (p("keyword") == null || (s(x, "shop_name") + s(x, "shop_short_name")).contains(p("keyword"))) rows.add(shop(x));
				return ok("ok", page(rows, false));
			}
			case "/Mobile_Shop/Activity": {
				if (p("id") == null) return fail("活动不存在");
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject x : shops) if (x.getAsJsonArray("activity").contains(new JsonPrimitive(p("id")))) rows.add(shop(x));
				return ok("ok", page(rows, false));
			}
			case "/Mobile_Shop/AreaShopList": {
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject x : shops)
					for (JsonObject b : list(x.getAsJsonArray("branches"))) {
						if (p("aid") != null && !p("aid").equals(s(b, "aid"))) continue;
						JsonObject r = shop(x);
						copy(b, r, "shop_offline_id", "shop_offline_name", "address", "mobile");
						copy(regions.get("a" + s(b, "aid")), r, "pid", "pname", "cid", "cname", "aid", "aname");
						rows.add(r);
					}
				return ok("ok", page(rows, false));
			}
			case "/Mobile_Shop/Detail": {
				JsonObject x = find(shops, "shop_id", opt("shop_id"));
				if (x == null) return fail("商铺不存在");
				JsonObject d = shop(x);
				d.addProperty("mid", mid("shop", s(x, "shop_id")));
				JsonArray a = new JsonArray();
				for (JsonObject pr : products) if (s(pr, "shop_id").equals(s(x, "shop_id"))) a.add(product(pr, 1));
				d.add("products", a);
				return ok("ok", d);
			}
			case "/Mobile_Mark/Add": {
				if (uid == null) return fail("请先登录");
				String type = opt("type"), id = opt("other_id");
				if (find("product".equals(type) ? products : "shop".equals(type) ? shops : Collections.emptyList(), type + "_id", id) == null)
					return fail("收藏对象不存在");
				if (!"0".equals(mid(type, id))) return fail("已经收藏过了");
				marks.add(obj("mid", next(), "uid", uid, "type", type, "other_id", id));
				return ok("收藏成功", null);
			}
			case "/Mobile_Mark/Remove": {
				if (uid == null) return fail("请先登录");
				JsonObject m = find(marks, "mid", opt("mid"));
				if (m == null || !uid.equals(s(m, "uid"))) return fail("收藏不存在");
				marks.remove(m);
				return ok("取消成功", null);
			}
			case "/Mobile_Mark/ProductList":
			case "/Mobile_Mark/ShopList": {
				if (uid == null) return fail("请先登录", page(new ArrayList<>(), false));
				boolean isProduct = route.endsWith("ProductList");
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject m : marks)
					if (uid.equals(s(m, "uid")) && s(m, "type").equals(isProduct ? "product" : "shop")) {
						JsonObject r = isProduct ? product(find(products, "product_id", s(m, "other_id")), 0) : shop(find(shops, "shop_id", s(m, "other_id")));
						r.addProperty("mid", s(m, "mid"));
						rows.add(0, r);
					}
				return ok("ok", page(rows, false));
			}
			case "/Mobile_Account/Sign": {
				String name = p("username"), email = p("email"), pw = p("password");
				if (name == null || email == null || pw == null) return fail("用户名、Email和密码不能为空");
				if (!pw.equals(p("password2"))) return fail("两次密码不一致");
				if (pw.length() < 6) return fail("密码最少6位");
				if (find(users, "username", name) != null) return fail("用户名已存在");
				if (find(users, "email", email) != null) return fail("该Email已注册");
				JsonObject u = obj("uid", next(), "username", name, "password", pw, "email", email);
				users.add(u);
				return ok("注册成功", null);
			}
			case "/Mobile_Account/Login": {
				JsonObject u = find(users, "username", opt("username"));
				if (u == null || !s(u, "password").equals(opt("password"))) return fail("用户名或密码错误");
				login(ex, s(u, "uid"));
				return ok("登录成功", null);
			}
			case "/Mobile_Account/SendResetPasswordEmail": {
				if (find(users, "email", opt("email")) == null) return fail("该Email未注册");
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(p("email"), code);
				System.out.println("Reset code for " + p("email") + ": " + code);
				return ok("验证码已发送", null);
			}
			case "/Mobile_Account/ResetPassword": {
				JsonObject u = find(users, "email", opt("email"));
				if (u == null || p("code") == null || !p("code").equals(codes.get(p("email")))) return fail("验证码错误");
				if (opt("password").length() < 6) return fail("密码最少6位");
				u.addProperty("password", p("password"));
				codes.remove(p("email"));
				return ok("密码已重置", null);
			}
			case "/Mobile_Account/Info": {
				if (uid == null) return fail("请先登录");
				JsonObject count = new JsonObject();
				for (String st : new String[]{"new", "paid", "shipped", "completed"}) count.addProperty(st + "_number", String.valueOf(myOrders(st).size()));
				JsonObject d = obj("avatar", img("avatar", uid), "uid", uid, "username", s(find(users, "uid", uid), "username"));
				d.add("order_count", count);
				return ok("", d);
			}
			case "/Mobile_Account/Addresses": {
				if (uid == null) return fail("请先登录");
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject a : addresses) if (uid.equals(s(a, "uid"))) rows.add(a);
				return ok("", page(rows, true));
			}
			case "/Mobile_Account/AddAddress": {
				if (uid == null) return fail("请先登录");
				if (p("uname") == null || p("address") == null || p("mobile") == null) return fail("姓名、详细地址和电话不能为空");
				JsonObject in = GSON.toJsonTree(params).getAsJsonObject(), r = region(in);
				if (r == null || !s(r, "pid").equals(opt("pid")) || !s(r, "cid").equals(opt("cid"))) return fail("地区不正确");
				addresses.add(address(next(), uid, r, in));
				return ok("添加成功", null);
			}
			case "/Mobile_Account/DelAddress": {
				if (uid == null) return fail("请先登录");
				JsonObject a = find(addresses, "address_id", opt("address_id"));
				if (a == null || !uid.equals(s(a, "uid"))) return fail("地址不存在");
				addresses.remove(a);
				return ok("删除成功", null);
			}
			case "/Mobile_Cart/Show": {
				JsonArray items = new JsonArray();
				int n = 0;
				long sum = 0;
				for (Map.Entry<String, Integer> e : cart().entrySet()) {
					JsonObject x = find(products, "product_id", e.getKey()), sh = find(shops, "shop_id", s(x, "shop_id"));
					long line = cents(s(x, "price")) * e.getValue();
					n += e.getValue();
					sum += line;
					items.add(obj("product_id", e.getKey(), "product_short_name", s(x, "product_short_name"), "shop_id", s(sh, "shop_id"),
							"shop_short_name", s(sh, "shop_short_name"), "image", img("product", e.getKey()), "price", s(x, "price"),
							"quantity", String.valueOf(e.getValue()), "total_price", money(line), "tel", s(sh, "tel")));
				}
				JsonObject total = new JsonObject(), d = new JsonObject();
				total.addProperty("total_items", n);
				total.addProperty("total_price", BigDecimal.valueOf(sum, 2));
				d.add("total", total);
				d.add("items", items);
				return ok("", d);
			}
			case "/Mobile_Cart/Update": {
				String[] item = opt("item").split(",");
				JsonObject x = item.length == 2 ? find(products, "product_id", item[0].trim()) : null;
				if (x == null) return fail("商品不存在");
				int q = (int) num(item[1].trim(), -1);
				if (q < 0) return fail("数量不正确");
				if (q > Integer.parseInt(s(x, "stock"))) return fail("库存不足");
				if (q == 0) cart().remove(s(x, "product_id"));
				else cart().put(s(x, "product_id"), q);
				return ok("ok", null);
			}
			case "/Mobile_Cart/Clear":
				cart().clear();
				return ok("ok", null);
			case "/Mobile_Cart/Confirmation": {
				if (cart().isEmpty()) return fail("购物车是空的");
				JsonArray blocks = new JsonArray();
				int n = 0;
				long sum = 0, delivery = 0;
				for (Map.Entry<String, Map<String, Integer>> shop : byShop(cart()).entrySet()) {
					JsonObject sh = find(shops, "shop_id", shop.getKey());
					JsonArray items = new JsonArray();
					long shopSum = cents(s(sh, "delivery_price"));
					for (Map.Entry<String, Integer> e : shop.getValue().entrySet()) {
						JsonObject x = find(products, "product_id", e.getKey());
						JsonObject i = obj("product_short_name", s(x, "product_short_name"), "price", s(x, "price"));
						i.addProperty("product_id", Integer.parseInt(e.getKey()));
						i.addProperty("quantity", e.getValue());
						items.add(i);
						n += e.getValue();
						shopSum += cents(s(x, "price")) * e.getValue();
					}
					JsonObject b = obj("shop_id", shop.getKey(), "shop_short_name", s(sh, "shop_short_name"), "delivery_price", s(sh, "delivery_price"));
					b.addProperty("total_price", BigDecimal.valueOf(shopSum, 2));
					b.add("items", items);
					blocks.add(b);
					sum += shopSum;
					delivery += cents(s(sh, "delivery_price"));
				}
				JsonObject total = obj("total_price", money(sum), "total_delivery_price", money(delivery)), d = new JsonObject();
				total.addProperty("total_quantity", n);
				d.add("orders", blocks);
				d.add("total", total);
				return ok("", d);
			}
			case "/Mobile_Cart/Pay": {
				if (uid == null) return fail("请先登录");
				JsonObject a = find(addresses, "address_id", opt("address_id"));
				if (a == null || !uid.equals(s(a, "uid"))) return fail("请选择收货地址");
				String method = opt("payment_method");
				if (!method.equals("alipay_wap") && !method.equals("uppay")) return fail("请选择支付方式");
				Map<String, Integer> cart = cart();
				if (cart.isEmpty()) return fail("购物车是空的");
				for (Map.Entry<String, Integer> e : cart.entrySet()) {
					JsonObject x = find(products, "product_id", e.getKey());
					if (e.getValue() > Integer.parseInt(s(x, "stock"))) return fail(s(x, "product_short_name") + " 库存不足");
				}
				List<JsonObject> made = new ArrayList<>();
				for (Map<String, Integer> items : byShop(cart).values()) {
					JsonObject o = obj("order_id", next(), "uid", uid, "status", "new", "address_id", s(a, "address_id"), "payment_method", method,
							"create_time", now());
					for (String k : new String[]{"content", "invoice_type", "invoice_title", "remark"}) if (p(k) != null) o.addProperty(k, p(k));
					JsonArray ia = new JsonArray();
					for (Map.Entry<String, Integer> e : items.entrySet()) {
						ia.add(obj("product_id", e.getKey(), "quantity", String.valueOf(e.getValue())));
						JsonObject x = find(products, "product_id", e.getKey());
						x.addProperty("stock", String.valueOf(Integer.parseInt(s(x, "stock")) - e.getValue()));
					}
					o.add("items", ia);
					made.add(addOrder(o));
				}
				cart.clear();
				return payAnswer(made, method);
			}
			case "/Mobile_Cart/OrderPay": {
				JsonObject o = myOrder();
				if (o == null) return fail("订单不存在");
				if (!"new".equals(s(o, "status"))) return fail("该订单无需支付");
				return payAnswer(List.of(o), s(o, "payment_method"));
			}
			case "/Mobile_Cart/PaymentStatus": {
				JsonObject t = trades.get(opt("trade_id"));
				if (t == null) return fail("交易不存在", obj("status", "failed", "total_price", "0.00", "payment_time", "0", "reason", "交易不存在"));
				return ok("", obj("status", s(t, "status"), "total_price", s(t, "total_price"), "payment_time", s(t, "payment_time"), "reason", s(t, "reason")));
			}
			case "/Mobile_Order/List": {
				if (uid == null) return fail("请先登录", page(new ArrayList<>(), false));
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject o : myOrders(opt("status"))) rows.add(orderRow(o));
				return ok("", page(rows, false));
			}
			case "/Mobile_Order/ConfirmOrder": {
				JsonObject o = myOrder();
				if (o == null) return fail("订单不存在");
				if (!"shipped".equals(s(o, "status"))) return fail("只有已发货的订单可以确认收货");
				o.addProperty("status", "completed");
				return ok("确认成功", null);
			}
			case "/Mobile_Order/DeleteOrder": {
				JsonObject o = myOrder();
				if (o == null) return fail("订单不存在");
				orders.remove(o);
				return ok("删除成功", null);
			}
			case "/Mobile_Order/Express": {
				JsonObject o = myOrder();
				return o == null ? fail("订单不存在") : ok("", new JsonPrimitive(base + "express/" + s(o, "order_id")));
			}
			default:
				return fail("未知接口 " + route);
		}
	}

	// ---------------------------------------------------------------- pages outside the API

	private synchronized String payPage(String base, String tradeId, String action) {
		JsonObject t = trades.get(tradeId);
		if (t == null) return "<html><body><p>交易不存在: " + tradeId + "</p></body></html>";
		if ("new".equals(s(t, "status")) && action.equals("fail")) put(t, "status", "failed", "reason", "用户取消了付款");
		if ("new".equals(s(t, "status")) && action.equals("done")) {
			put(t, "status", "paid", "payment_time", now());
			for (JsonObject o : orders)
				if (t.getAsJsonArray("orders").contains(o.get("order_id")) && "new".equals(s(o, "status"))) put(o, "status", "paid", "payment_time", now());
		}
		String link = base + "pay/" + tradeId;
		return "<html><body><h3>支付页 (stand-in)</h3><p>交易号: " + tradeId + "</p><p>订单: " + t.getAsJsonArray("orders")
				+ "</p><p>金额: ￥" + s(t, "total_price") + "</p><p>状态: " + s(t, "status") + "</p>"
				+ ("new".equals(s(t, "status")) ? "<p><a href=\"" + link + "/done\">确认付款</a> <a href=\"" + link + "/fail\">取消付款</a></p>" : "")
				+ "</body></html>";
	}

	private synchronized String expressPage(String orderId) {
		JsonObject o = find(orders, "order_id", orderId);
		if (o == null) return "<html><body><p>订单不存在: " + orderId + "</p></body></html>";
		return "<html><body><h3>物流跟踪 订单 " + orderId + "</h3><ul><li>" + s(o, "create_time") + " 已下单</li>"
				+ ("0".equals(s(o, "payment_time")) ? "" : "<li>" + s(o, "payment_time") + " 已付款</li>")
				+ ("0".equals(s(o, "delivery_time")) ? "" : "<li>" + s(o, "delivery_time") + " 已发货</li>")
				+ ("completed".equals(s(o, "status")) ? "<li>已签收</li>" : "")
				+ "</ul><p>收货地址: " + s(o.getAsJsonObject("address"), "address") + "</p></body></html>";
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject product(JsonObject x, int level) { // 0 list row, 1 shop detail item, 2 product detail
		String id = s(x, "product_id");
		long price = cents(s(x, "price")), orig = cents(s(x, "original_price"));
		JsonObject o = obj("product_id", id, "product_name", s(x, "product_name"), "product_short_name", s(x, "product_short_name"),
				"price", s(x, "price"), "discount", orig == 0 ? "10" : BigDecimal.valueOf(price * 100 / orig, 1).stripTrailingZeros().toPlainString(),
				"image", img("product", id), "product_mark_count", String.valueOf(count("product", id)), "is_discount_price", price < orig ? "1" : "0");
		if (level == 0) return o;
		float sum = 0;
		int n = 0;
		for (JsonObject c : comments)
			if (id.equals(s(c, "product_id"))) {
				sum += Float.parseFloat(s(c, "rating"));
				n++;
			}
		String rating = n == 0 ? "" : String.format(Locale.ROOT, "%.1f", sum / n);
		copy(x, o, "shop_id", "buyer_number", "stock", "size", "desc", "oid", "create_time");
		put(o, "category_id_1", s(find(cats, "category_id", s(x, "category_id")), "parent_id"), "category_id_2", s(x, "category_id"),
				"origin_name", s(find(origins, "oid", s(x, "oid")), "origin_name"), "comment_number", String.valueOf(n), "status", "1", "raiting", rating);
		if (level == 1) return o;
		JsonObject sh = find(shops, "shop_id", s(x, "shop_id"));
		copy(sh, o, "shop_name", "shop_short_name", "tel", "pid", "description");
		put(o, "original_price", s(x, "original_price"), "rating", rating, "mid", mid("product", id), "logo", img("logo", s(sh, "shop_id")), "banner", img("banner", s(sh, "shop_id")));
		JsonArray pics = new JsonArray(), group = new JsonArray();
		for (int i = 1; i <= 2; i++) pics.add(obj("id", String.valueOf(i), "url", img("product", id + "-" + i)));
		for (JsonObject v : products)
			if (!s(x, "group").isEmpty() && s(x, "group").equals(s(v, "group"))) group.add(obj("product_id", s(v, "product_id"), "size_name", s(v, "size")));
		o.add("image", pics);
		o.add("group", group);
		return o;
	}

	private JsonObject shop(JsonObject x) {
		return put(copy(x, new JsonObject(), "shop_id", "shop_name", "shop_short_name", "description", "tel", "pid", "create_time"), "logo", img("logo", s(x, "shop_id")), "banner", img("banner", s(x, "shop_id")), "status", "1",
				"shop_mark_count", String.valueOf(count("shop", s(x, "shop_id"))));
	}

	private JsonObject region(JsonObject a) { // by aid, or by cid for a city without areas
		return !s(a, "aid").isEmpty() && !"null".equals(s(a, "aid")) ? regions.get("a" + s(a, "aid")) : regions.get("c" + s(a, "cid"));
	}

	private static JsonObject address(String id, String uid, JsonObject region, JsonObject from) {
		return copy(from, copy(region, obj("address_id", id, "uid", uid), "pid", "pname", "cid", "cname", "aid", "aname"), "address", "uname", "mobile");
	}

	/** Completes an order (seed or new): ids, prices, shop, delivery price, totals, address copy. */
	private JsonObject addOrder(JsonObject o) {
		long sum = 0;
		for (JsonObject i : list(o.getAsJsonArray("items"))) {
			JsonObject x = find(products, "product_id", s(i, "product_id"));
			put(i, "id", next(), "price", s(x, "price"), "is_commented", "0");
			sum += cents(s(x, "price")) * Long.parseLong(s(i, "quantity"));
			o.addProperty("shop_id", s(x, "shop_id"));
		}
		String delivery = s(find(shops, "shop_id", s(o, "shop_id")), "delivery_price");
		long t = Long.parseLong(s(o, "create_time"));
		String st = s(o, "status");
		put(o, "delivery_price", delivery, "total_price", money(sum + cents(delivery)), "reduce_price", "0.00", "coupon_price", "0.00",
				"payment_time", st.equals("new") ? "0" : String.valueOf(t + 600), "delivery_time", st.equals("new") || st.equals("paid") ? "0" : String.valueOf(t + 86400));
		for (String k : new String[]{"content", "invoice_type", "invoice_title", "remark"}) if (!o.has(k)) o.addProperty(k, k.equals("content") ? "工作日、双休日与假日均可送货" : "");
		o.add("address", find(addresses, "address_id", s(o, "address_id")).deepCopy());
		orders.add(o);
		return o;
	}

	private JsonObject orderRow(JsonObject o) {
		JsonObject r = o.deepCopy(), sh = find(shops, "shop_id", s(o, "shop_id"));
		r.addProperty("shop_short_name", s(sh, "shop_short_name"));
		for (JsonObject i : list(r.getAsJsonArray("items")))
			put(i, "order_id", s(o, "order_id"), "shop_id", s(o, "shop_id"), "shop_short_name", s(sh, "shop_short_name"),
					"product_short_name", s(find(products, "product_id", s(i, "product_id")), "product_short_name"), "image", img("product", s(i, "product_id")));
		return r;
	}

	private JsonObject payAnswer(List<JsonObject> os, String method) {
		String tid = "T" + next();
		JsonArray ids = new JsonArray(), rows = new JsonArray();
		long sum = 0;
		for (JsonObject o : os) {
			ids.add(s(o, "order_id"));
			rows.add(obj("order_id", s(o, "order_id"), "total_price", s(o, "total_price")));
			sum += cents(s(o, "total_price"));
		}
		JsonObject t = obj("trade_id", tid, "status", "new", "total_price", money(sum), "payment_time", "0", "reason", "");
		t.add("orders", ids);
		trades.put(tid, t);
		boolean wap = "alipay_wap".equals(method);
		JsonObject d = obj("trade_id", tid, "pay_url", wap ? base + "pay/" + tid : "");
		d.add("orders", rows);
		d.add("pay_data", obj("tn", wap ? "" : String.format("%s%08d", now(), seq)));
		return ok("", d);
	}

	private void login(HttpExchange ex, String userId) {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + userId;
		sessions.put(token, userId);
		ex.getResponseHeaders().add("Set-Cookie", "u=" + token + "; Path=/");
		Map<String, Integer> guest = carts.remove("s" + sid);
		uid = userId;
		if (guest != null) cart().putAll(guest);
	}

	private Map<String, Integer> cart() {
		return carts.computeIfAbsent(uid != null ? "u" + uid : "s" + sid, k -> new LinkedHashMap<>());
	}

	private Map<String, Map<String, Integer>> byShop(Map<String, Integer> cart) {
		Map<String, Map<String, Integer>> m = new LinkedHashMap<>();
		cart.forEach((id, q) -> m.computeIfAbsent(s(find(products, "product_id", id), "shop_id"), k -> new LinkedHashMap<>()).put(id, q));
		return m;
	}

	private List<JsonObject> myOrders(String status) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : orders) if (uid.equals(s(o, "uid")) && s(o, "status").equals(status)) l.add(0, o);
		return l;
	}

	private JsonObject myOrder() {
		JsonObject o = find(orders, "order_id", opt("order_id"));
		return o != null && uid != null && uid.equals(s(o, "uid")) ? o : null;
	}

	private int count(String type, String id) {
		int n = 0;
		for (JsonObject m : marks) if (type.equals(s(m, "type")) && id.equals(s(m, "other_id"))) n++;
		return n;
	}

	private String mid(String type, String id) {
		for (JsonObject m : marks) if (type.equals(s(m, "type")) && id.equals(s(m, "other_id")) && s(m, "uid").equals(uid)) return s(m, "mid");
		return "0";
	}

	private JsonObject page(List<JsonObject> rows, boolean all) {
		int n = rows.size(), per = all ? Math.max(ROWS, n) : ROWS, pages = Math.max(1, (n + per - 1) / per);
		int pg = all ? 1 : Math.max(1, (int) num(opt("page"), 1));
		JsonObject d = new JsonObject();
		d.addProperty("pageCount", pages);
		d.addProperty("rowCount", n);
		d.addProperty("rowsPerPage", per);
		d.addProperty("pageIndex", pg - 1);
		d.addProperty("pageNumber", pg);
		JsonArray a = new JsonArray();
		rows.subList(Math.min(n, (pg - 1) * per), Math.min(n, pg * per)).forEach(a::add);
		d.add("rows", a);
		return d;
	}

	private String img(String kind, String key) {
		return base + "img/" + kind + ".png?k=" + key;
	}

	/** A parameter, or null when missing, empty or the text "null". */
	private String p(String k) {
		String v = params.get(k);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	private String opt(String k) {
		String v = p(k);
		return v == null ? "" : v;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Double.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	private static double num(String s, double otherwise) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static long cents(String money) {
		return new BigDecimal(money.isEmpty() ? "0" : money).movePointRight(2).longValueExact();
	}

	private static String money(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	private static JsonObject ok(String message, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.addProperty("message", message);
		if (data != null) o.add("data", data);
		return o;
	}

	private static JsonObject fail(String message) {
		return fail(message, null);
	}

	private static JsonObject fail(String message, JsonElement data) {
		JsonObject o = ok(message, data);
		o.addProperty("status", 0);
		return o;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject obj(String... kv) {
		return put(new JsonObject(), kv);
	}

	private static JsonObject put(JsonObject o, String... kv) {
		for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) to.addProperty(k, s(from, k));
		return to;
	}

	private static JsonObject find(List<JsonObject> l, String key, String value) {
		for (JsonObject o : l) if (s(o, key).equals(value)) return o;
		return null;
	}

	private List<JsonObject> list(String key) {
		return list(seed.getAsJsonArray(key).deepCopy());
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}

	private static InputStream resource(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name);
		if (in == null) throw new IOException("missing /stubdata/" + name);
		return in;
	}
}
