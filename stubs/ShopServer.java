/*
 * Stand-in for the two servers the app talks to and that can't be had here: the shop API
 * (HttpUtil.requestJson posts its form to /api, "act" names the call) and the ServerApp update and
 * analytics service (/ServerApp/version, /account, /shoporder, whose body is the envelope of
 * Util.buildPostData). It also serves the images and the update package its answers point at.
 *
 * Catalogue, texts, seed member, prepaid cards and the latest version come from shop-data.json
 * beside this file; users, carts and orders live in memory and are made by the calls themselves.
 * Run alone from the project root: java stubs/ShopServer.java  (serves on 127.0.0.1:8080). Each
 * analytics event is printed on standard output.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ShopServer {

	private final Map<String, Object> data;
	private final Path dir;
	private final String base;
	private final List<Map<String, Object>> users = new ArrayList<>();
	private final Map<String, List<Map<String, Object>>> carts = new HashMap<>();
	private final Map<String, Boolean> freshLogin = new HashMap<>();
	private final List<Map<String, Object>> orders = new ArrayList<>();
	private int orderSeq;

	public static void main(String[] args) throws Exception {
		new ShopServer(Path.of("stubs", "shop-data.json")).start(8080);
		System.out.println("ShopServer listening on 127.0.0.1:8080");
	}

	@SuppressWarnings("unchecked")
	ShopServer(Path file) throws IOException {
		dir = file.toAbsolutePath().getParent();
		data = (Map<String, Object>) Json.parse(Files.readString(file));
		base = str(data.get("baseUrl"));
		for (Object m : list(data.get("members"))) {
			Map<String, Object> user = new LinkedHashMap<>((Map<String, Object>) m);
			user.put("uid", "U" + (users.size() + 1));
			users.add(user);
		}
	}

	void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		server.start();
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.startsWith("/images/")) {
			send(ex, 200, "image/png", image(path.substring(8)));
		} else if (path.equals(str(map(data.get("version")).get("path")))) {
			send(ex, 200, "application/vnd.android.package-archive", new byte[num(map(data.get("version")).get("size")).intValue()]);
		} else if (path.startsWith("/ServerApp/")) {
			Map<String, Object> reply;
			synchronized (this) {
				reply = serverApp(path.substring(11), open(new String(body, StandardCharsets.UTF_8)));
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/api")) {
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			Object reply;
			synchronized (this) {
				reply = api(p.getOrDefault("act", ""), p);
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- shop API ----

	private Object api(String act, Map<String, String> p) throws Exception {
		switch (act) {
		case "recommends": {
			List<Object> l = new ArrayList<>();
			for (Object pid : list(data.get("recommends")))
				l.add(obj("pid", pid, "imageUrl", imageUrl(product(str(pid)))));
			return obj("list", l);
		}
		case "category":
			return obj("categoryList", categories(list(data.get("categories"))));
		case "category2":
			for (Object c : list(data.get("categories")))
				if (str(map(c).get("id")).equals(p.get("categoryId")))
					return obj("categoryList", categories(list(map(c).get("children"))));
			return obj("categoryList", new ArrayList<>());
		case "getProductsByCategory":
			return page(products("category", p.get("categoryId")), p, false);
		case "getProductsByBrand":
			return page(products("brand", p.get("brandId")), p, true);
		case "getSales":
			return page(products("sale", "true"), p, false);
		case "product":
		case "productDetail":
		case "getPictureByProductId": {
			Map<String, Object> pr = product(p.get("pid"));
			if (pr == null)
				return obj("result", "fail", "data", "商品不存在");
			if (act.equals("getPictureByProductId"))
				return obj("imageUrlList", List.of(imageUrl(pr)));
			String intro = act.equals("product") ? str(pr.get("introduction"))
					: "<p>" + str(pr.get("introduction")) + "</p><img src=\"" + imageUrl(pr) + "\"/>";
			return obj("pid", pr.get("pid"), "company", pr.get("company"), "goods_name", pr.get("name"), "introduction", intro,
					"market_price", pr.get("market_price"), "shop_price", pr.get("shop_price"), "number", pr.get("number"),
					"telephone", pr.get("telephone"), "imageUrl", imageUrl(pr));
		}
		case "getBrand": {
			List<Object> l = new ArrayList<>();
			for (Object b : list(data.get("brands")))
				l.add(obj("brandId", map(b).get("brandId"), "name", map(b).get("name"), "picture", base + "/images/brand" + map(b).get("brandId") + ".png"));
			return obj("brandList", l);
		}
		case "help":
		case "about":
			return obj("info", data.get(act));
		case "getRegString":
			return obj("content", data.get("regTip"));
		case "register":
			return register(p);
		case "login":
			return login(p);
		case "shopcartSync":
			return obj("productList", sync(p.get("uid"), list(map(Json.parse(p.get("json"))).get("productList"))));
		case "shopcartFavor":
			return favor(p);
		case "submitOrder":
			return submit(map(Json.parse(p.get("json"))));
		case "orderList": {
			List<Object> l = new ArrayList<>();
			if (tokenOk(p.get("uid"), p.get("token")))
				for (int i = orders.size() - 1; i >= 0; i--)
					if (orders.get(i).get("uid").equals(p.get("uid")))
						l.add(pick(orders.get(i), "code", "status", "time", "totalMoney"));
			for (Object o : l)
				map(o).put("totalMoney", str(map(o).get("totalMoney")));
			return obj("orderList", l);
		}
		case "orderDetail":
			for (Map<String, Object> o : orders)
				if (o.get("code").equals(p.get("code")) && o.get("uid").equals(p.get("uid")) && tokenOk(p.get("uid"), p.get("token")))
					return o;
			return obj("code", "", "username", "", "telephone", "", "address", "", "status", "订单不存在", "payMode", "", "postMode", "",
					"time", "", "remark", "", "proMoney", "0", "shipping_money", "0", "freeMoney", 0, "couponMoney", 0, "cardMoney", 0,
					"useMoney", 0, "totalMoney", 0, "productList", new ArrayList<>());
		default:
			return obj("result", "fail", "data", "未知请求: " + act);
		}
	}

	private List<Object> categories(List<Object> src) {
		List<Object> l = new ArrayList<>();
		for (Object c : src)
			l.add(obj("id", map(c).get("id"), "name", map(c).get("name"), "detail", map(c).getOrDefault("detail", ""), "logo",
					base + "/images/category" + map(c).get("id") + ".png"));
		return l;
	}

	private List<Map<String, Object>> products(String key, String value) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Object pr : list(data.get("products")))
			if (str(map(pr).get(key)).equals(value))
				l.add(map(pr));
		return l;
	}

	/** Items [(pageIndex-1)*pageSize, pageIndex*pageSize), with the exact total; brands answer whole. */
	private Object page(List<Map<String, Object>> all, Map<String, String> p, boolean whole) {
		int size = whole ? Math.max(1, all.size()) : Math.max(1, toInt(p.get("pageSize"), 20));
		int index = whole ? 1 : Math.max(1, toInt(p.get("pageIndex"), 1));
		List<Object> l = new ArrayList<>();
		for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
			Map<String, Object> pr = all.get(i);
			l.add(obj("pid", pr.get("pid"), "goods_name", pr.get("name"), "summary", pr.get("introduction"), "imageUrl", imageUrl(pr),
					"market_price", str(pr.get("market_price")), "shop_price", str(pr.get("shop_price")), "company", pr.get("company")));
		}
		return obj("recordcount", all.size(), "pageCount", (all.size() + size - 1) / size, "pageIndex", index, "productList", l);
	}

	private Object register(Map<String, String> p) throws Exception {
		String nick = p.getOrDefault("nickname", ""), phone = p.getOrDefault("phone", ""), email = p.getOrDefault("email", "");
		String pw = p.getOrDefault("password", "");
		if (!md5(nick + data.get("appKey")).equalsIgnoreCase(p.getOrDefault("token", "")))
			return obj("result", "fail", "data", "校验失败，请重试");
		if (nick.isEmpty() || !phone.matches("1\\d{10}") || !email.contains("@"))
			return obj("result", "fail", "data", "注册信息不完整");
		if (pw.length() < 6 || !pw.equals(p.get("repassword")))
			return obj("result", "fail", "data", "两次输入的密码不一致");
		for (Map<String, Object> u : users) {
			if (u.get("nickname").equals(nick))
				return obj("result", "fail", "data", "该昵称已被注册");
			if (u.get("phone").equals(phone))
				return obj("result", "fail", "data", "该手机号已被注册");
			if (u.get("email").equals(email))
				return obj("result", "fail", "data", "该邮箱已被注册");
		}
		Map<String, Object> user = obj("nickname", nick, "phone", phone, "email", email, "password", pw, "memberLevel", 0,
				"levelName", "普通会员", "memberDiscount", 10, "memberMoney", 0, "coupons", new ArrayList<>());
		user.put("uid", "U" + (users.size() + 1));
		users.add(user);
		return obj("result", "success", "data", "注册成功");
	}

	private Object login(Map<String, String> p) throws Exception {
		String name = p.getOrDefault("username", "");
		if (!md5(name + data.get("appKey")).equalsIgnoreCase(p.getOrDefault("token", "")))
			return obj("result", "fail", "data", "校验失败，请重试");
		for (Map<String, Object> u : users) {
			if (name.equals(u.get("nickname")) || name.equals(u.get("phone")) || name.equals(u.get("email"))) {
				if (!u.get("password").equals(p.get("password")))
					return obj("result", "fail", "data", "密码错误");
				freshLogin.put(str(u.get("uid")), true);
				List<Object> coupons = new ArrayList<>();
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				for (Object c : list(u.get("coupons")))
					if (!Boolean.TRUE.equals(map(c).get("used")) && str(map(c).get("time_limit")).compareTo(today) >= 0)
						coupons.add(pick(map(c), "card", "money", "time_limit"));
				return obj("result", "success", "data", obj("uid", u.get("uid"), "nickName", u.get("nickname"), "memberLevel",
						u.get("memberLevel"), "levelName", u.get("levelName"), "memberDiscount", u.get("memberDiscount"), "memberMoney",
						u.get("memberMoney"), "memberCoupon", coupons));
			}
		}
		return obj("result", "fail", "data", "用户不存在");
	}

	/** The client's list is the whole cart; only the first sync after a login merges the server's cart in. */
	private List<Map<String, Object>> sync(String uid, List<Object> client) {
		List<Map<String, Object>> cart = new ArrayList<>();
		for (Object o : client) {
			Map<String, Object> pr = product(str(map(o).get("pid")));
			if (pr != null)
				cart.add(cartItem(pr, toInt(str(map(o).get("num")), 1)));
		}
		Map<String, Object> user = user(uid);
		if (user == null)
			return cart;
		if (freshLogin.remove(uid) != null)
			for (Map<String, Object> old : carts.getOrDefault(uid, List.of()))
				if (cart.stream().noneMatch(i -> i.get("pid").equals(old.get("pid"))))
					cart.add(old);
		carts.put(uid, cart);
		return cart;
	}

	private Map<String, Object> cartItem(Map<String, Object> pr, int num) {
		return obj("pid", pr.get("pid"), "name", pr.get("name"), "price", pr.get("shop_price"), "mprice", pr.get("market_price"),
				"num", num, "discount", 0, "present", 0, "imageUrl", imageUrl(pr));
	}

	private Object favor(Map<String, String> p) {
		Object priced = price(user(p.get("uid")), toInt(p.get("proMoney"), 0), p.get("province"), p.get("postMode"), p.get("cardCode"),
				p.get("cardPw"), p.get("couponCode"), p.get("useMoney"));
		if (priced instanceof String)
			return obj("result", "fail", "data", priced);
		return obj("result", "success", "data", priced);
	}

	/**
	 * One pricing rule for shopcartFavor and submitOrder: the member discount, shipping by province and
	 * post mode, then card, coupons and balance, never below zero. A refusal is its message.
	 */
	private Object price(Map<String, Object> user, double pro, String province, String postMode, String cardCode, String cardPw,
			String couponCode, String useMoney) {
		double rate = user == null ? 1 : num(user.get("memberDiscount")).doubleValue() / 10;
		double memberFree = pro * (1 - rate);
		Map<String, Object> ship = map(data.get("shipping"));
		double shipping = "上门自提".equals(postMode) ? 0
				: num(map(ship.get("provinces")).getOrDefault(blank(province) ? "" : province, ship.get("default"))).doubleValue()
						+ ("邮政包裹".equals(postMode) ? num(ship.get("邮政包裹")).doubleValue() : 0);
		double cardMoney = 0, couponMoney = 0, use = 0;
		if (!blank(cardCode)) {
			Map<String, Object> card = null;
			for (Object c : list(data.get("cards")))
				if (str(map(c).get("code")).equals(cardCode))
					card = map(c);
			if (card == null)
				return "储值卡不存在";
			if (!str(card.get("password")).equals(cardPw))
				return "储值卡密码错误";
			if (num(card.get("balance")).doubleValue() <= 0)
				return "储值卡余额不足";
			cardMoney = Math.min(num(card.get("balance")).doubleValue(), pro - memberFree + shipping);
		}
		if (!blank(couponCode)) {
			if (user == null)
				return "请先登录";
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (String code : couponCode.split(",")) {
				Map<String, Object> coupon = null;
				for (Object c : list(user.get("coupons")))
					if (str(map(c).get("card")).equals(code))
						coupon = map(c);
				if (coupon == null)
					return "优惠券" + code + "不可用";
				if (Boolean.TRUE.equals(coupon.get("used")))
					return "优惠券" + code + "已使用";
				if (str(coupon.get("time_limit")).compareTo(today) < 0)
					return "优惠券" + code + "已过期";
				couponMoney += num(coupon.get("money")).doubleValue();
			}
		}
		if (!blank(useMoney)) {
			if (user == null)
				return "请先登录";
			use = Double.parseDouble(useMoney);
			if (Double.isNaN(use) || use < 0 || use > num(user.get("memberMoney")).doubleValue())
				return "码内余额不足";
		}
		double applied = Math.min(cardMoney + couponMoney + use, pro - memberFree + shipping);
		return obj("cardMoney", cardMoney, "couponMoney", couponMoney, "useMoney", use, "freeMoney", memberFree + applied,
				"memberDiscount", rate, "memberFree", memberFree, "shipping_money", shipping, "totalMoney",
				Math.max(0, pro - memberFree + shipping - applied));
	}

	private Object submit(Map<String, Object> o) {
		List<Object> items = list(o.get("productList"));
		if (items.isEmpty())
			return obj("result", "fail");
		List<Object> lines = new ArrayList<>();
		int pro = 0;
		for (Object i : items) {
			Map<String, Object> pr = product(str(map(i).get("pid")));
			if (pr == null)
				return obj("result", "fail");
			int n = toInt(str(map(i).get("num")), 1), price = num(pr.get("shop_price")).intValue();
			pro += n * price;
			lines.add(obj("pid", pr.get("pid"), "name", pr.get("name"), "num", n, "price", price, "discount", 0));
		}
		String uid = str(o.get("uid"));
		Map<String, Object> user = user(uid);
		String useMoney = str(o.get("useMoney"));
		if (useMoney.equals("NaN") || toDouble(useMoney) == 0)
			useMoney = "";
		Object priced = price(user, pro, str(o.get("province")), str(o.get("postMode")), str(o.get("cardCode")), str(o.get("cardPw")),
				user == null || toDouble(str(o.get("couponMoney"))) <= 0 ? "" : str(o.get("couponCode")), user == null ? "" : useMoney);
		if (priced instanceof String)
			return obj("result", "fail");
		Map<String, Object> f = map(priced);
		for (Object c : list(data.get("cards")))
			if (str(map(c).get("code")).equals(str(o.get("cardCode"))))
				map(c).put("balance", num(map(c).get("balance")).doubleValue() - num(f.get("cardMoney")).doubleValue());
		if (user != null) {
			user.put("memberMoney", num(user.get("memberMoney")).doubleValue() - num(f.get("useMoney")).doubleValue());
			for (String code : str(o.get("couponCode")).split(","))
				for (Object c : list(user.get("coupons")))
					if (num(f.get("couponMoney")).doubleValue() > 0 && str(map(c).get("card")).equals(code))
						map(c).put("used", true);
			carts.remove(uid);
		}
		String code = "XA" + new SimpleDateFormat("yyMMddHHmm").format(new Date()) + String.format("%02d", ++orderSeq % 100);
		Map<String, Object> order = obj("uid", uid, "code", code, "username", str(o.get("username")), "telephone",
				str(o.get("telephone")), "address", str(o.get("address")), "status", "已受理", "payMode", str(o.get("payMode")),
				"postMode", str(o.get("postMode")), "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "remark",
				str(o.get("remark")), "proMoney", String.valueOf(pro), "shipping_money", str(f.get("shipping_money")));
		for (String k : new String[] { "freeMoney", "couponMoney", "cardMoney", "useMoney", "totalMoney" })
			order.put(k, f.get(k));
		order.put("productList", lines);
		orders.add(order);
		return obj("result", "success", "data", obj("code", code, "totalMoney", f.get("totalMoney")));
	}

	// ---- ServerApp ----

	@SuppressWarnings("unchecked")
	private Map<String, Object> open(String body) throws Exception {
		Map<String, Object> env = (Map<String, Object>) Json.parse(body);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(dir.resolve("private_key.der")))));
		byte[] key = rsa.doFinal(Base64.getDecoder().decode(str(env.get("key"))));
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return (Map<String, Object>) Json.parse(new String(aes.doFinal(Base64.getDecoder().decode(str(env.get("content")))), StandardCharsets.UTF_8));
	}

	private Map<String, Object> serverApp(String call, Map<String, Object> in) {
		System.out.println(call + " " + Json.write(in));
		System.out.flush();
		if (call.equals("version")) {
			Map<String, Object> v = map(data.get("version"));
			return obj("code", 0, "info", v.get("info"), "url", base + v.get("path"), "ver", str(v.get("ver")));
		}
		if (call.equals("account") && blank(str(in.get("appId"))))
			return obj("code", 1, "msg", "appId missing");
		return obj("code", 0);
	}

	// ---- helpers ----

	private Map<String, Object> product(String pid) {
		for (Object pr : list(data.get("products")))
			if (str(map(pr).get("pid")).equals(pid))
				return map(pr);
		return null;
	}

	private String imageUrl(Map<String, Object> pr) {
		return pr == null ? "" : base + "/images/product" + pr.get("pid") + ".png";
	}

	private Map<String, Object> user(String uid) {
		for (Map<String, Object> u : users)
			if (u.get("uid").equals(uid))
				return u;
		return null;
	}

	private boolean tokenOk(String uid, String token) {
		return user(uid) != null && md5(uid + data.get("appKey")).equalsIgnoreCase(token == null ? "" : token);
	}

	/** A plain square whose colour follows the name, so different images tell apart. */
	private static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
		g.fillRect(0, 0, 120, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			m.put(k, v.equals("null") ? "" : v);
		}
		return m;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> pick(Map<String, Object> src, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys)
			m.put(k, src.get(k));
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	private static String str(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o))
			return String.valueOf(((Double) o).longValue());
		return o == null ? "" : String.valueOf(o);
	}

	private static Number num(Object o) {
		return o instanceof Number ? (Number) o : toDouble(str(o));
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	private static int toInt(String s, int dflt) {
		try {
			return (int) Double.parseDouble(s);
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A small JSON reader and writer; the reader lets control characters stand inside strings. */
	static class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			Json j = new Json(s == null ? "null" : s);
			Object v = j.value();
			return v;
		}

		private Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					skip();
					String k = (String) value();
					skip();
					i++; // ':'
					m.put(k, value());
					skip();
				} while (s.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					skip();
				} while (s.charAt(i++) == ',');
				return l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else if (ch == 'n')
							ch = '\n';
						else if (ch == 't')
							ch = '\t';
						else if (ch == 'r')
							ch = '\r';
					}
					sb.append(ch);
				}
				i++;
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0)
				i++;
			String t = s.substring(start, i);
			if (t.equals("true") || t.equals("false"))
				return Boolean.valueOf(t);
			if (t.equals("null"))
				return null;
			return t.matches("-?\\d+") ? (Object) Integer.valueOf(t) : (Object) Double.valueOf(t);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			write(o, sb);
			return sb.toString();
		}

		private static void write(Object o, StringBuilder sb) {
			if (o instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					sb.append(sep);
					write(String.valueOf(e.getKey()), sb);
					sb.append(':');
					write(e.getValue(), sb);
					sep = ",";
				}
				sb.append('}');
			} else if (o instanceof List) {
				sb.append('[');
				String sep = "";
				for (Object v : (List<?>) o) {
					sb.append(sep);
					write(v, sb);
					sep = ",";
				}
				sb.append(']');
			} else if (o instanceof Number || o instanceof Boolean) {
				sb.append(o);
			} else if (o == null) {
				sb.append("\"\"");
			} else {
				sb.append('"');
				for (char c : o.toString().toCharArray()) {
					if (c == '"' || c == '\\')
						sb.append('\\').append(c);
					else if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
				sb.append('"');
			}
		}
	}
}
