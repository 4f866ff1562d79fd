/* Stand-in for the app's backend (not served here): a loopback HTTP server answering every endpoint the
   app calls, from the seed data in server-data/ and the state the calls build up. */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class BackendServer implements HttpHandler {

    /** Shops and apartments farther than this from the asked point are not "near". */
    public static final int NEAR_METRES = 10000;

    public static class Category { public String categoryId, categoryName, googleCategory; }
    public static class Item { public int itemId; public String name; public double price; }
    public static class Product { public String name; public List<String> categoryIds; public List<Item> items; }
    public static class Apartment { public String name, address, block_id; public double lat, lng; }
    public static class Subcat { public int SubCategoryId; public String SubCategoryName, categoryId; }

    public static class Shop {
        public String shopId, shopName, shopPhone, address, source, Review;
        public double latitude, longitude, price;
        public int distance, Rating;
        public boolean isIndicativePrice, isRemoved;
        public List<String> categoryIds = new ArrayList<>();
        public Map<Integer, Double> sells = new HashMap<>();
    }

    public static class Address {
        public String locationTag, apartment_name, house_number, address, delivery_block_id;
        public double latitude, longitude;
    }

    public static class Message {
        public String subject, message, date;
        public int messageId, userId, readStatus;
    }

    public static class Searched {
        public final String text;
        public final Date time;
        Searched(String text, Date time) { this.text = text; this.time = time; }
    }

    public static class User {
        public String uid, email, password, fname, lname, dob, gender, maritalStatus, source, token, temppass;
        public final List<Address> addresses = new ArrayList<>();
        public final Set<String> favorites = new LinkedHashSet<>(), removed = new LinkedHashSet<>();
        public final List<Searched> history = new ArrayList<>();
        public final List<Message> inbox = new ArrayList<>();
    }

    public static class Order {
        public int orderId, quantity;
        public String userId, shopId, itemName, paymentId, status;
        public double unitPrice, total;
        public Date time;
    }

    // Seed data
    public final List<Category> categories;
    public final List<Product> products;
    public final List<Apartment> apartments;
    public final List<Subcat> subcategories;
    private final List<Message> welcome;
    // Seed shops plus the checked-in ones
    public final List<Shop> shops;

    // State built up by the calls
    public final Map<String, User> users = new LinkedHashMap<>();   // by email
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final List<Map<String, String>> userMessages = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    public final List<Map<String, String>> checkins = new ArrayList<>();
    public final List<Map<String, Object>> suggestions = new ArrayList<>();
    /** Pushes the backend would send through FCM: "token", "type", "status" or "message", and the "default" envelope. */
    public final List<Map<String, String>> pushes = new ArrayList<>();
    /** Paths answered with HTTP 500, as a failing backend answers (a test sets them while the server threads read). */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private int nextUid = 1, nextOrderId = 1001, nextMessageId = 1, nextCheckin = 1;
    private HttpServer http;

    public BackendServer() {
        categories = load("categories", new TypeToken<List<Category>>() {}.getType());
        products = load("products", new TypeToken<List<Product>>() {}.getType());
        apartments = load("apartments", new TypeToken<List<Apartment>>() {}.getType());
        subcategories = load("subcategories", new TypeToken<List<Subcat>>() {}.getType());
        welcome = load("messages", new TypeToken<List<Message>>() {}.getType());
        shops = load("shops", new TypeToken<List<Shop>>() {}.getType());
        for (Shop s : shops) s.source = "ann";
    }

    private <T> T load(String name, Type type) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/server-data/" + name + ".json")) {
            if (in == null) throw new IllegalStateException("missing /server-data/" + name + ".json");
            return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ---- what the shop side does ----

    public synchronized void setOrderStatus(int orderId, String status) {
        Order o = orders.get(orderId);
        o.status = status;
        push(o.userId, "type", "order status", "status", status);
    }

    /** The shop offers alternates for an order; the app then asks sendAlternates.php for them. */
    public synchronized void suggestAlternates(int orderId) {
        push(orders.get(orderId).userId, "type", "alternates suggested");
    }

    public synchronized User userById(String uid) {
        for (User u : users.values()) if (u.uid.equals(uid)) return u;
        return null;
    }

    private void push(String uid, String... kv) {
        Map<String, String> p = new LinkedHashMap<>();
        User u = userById(uid);
        p.put("token", u == null ? null : u.token);
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        p.putAll(data);
        // the envelope the app's messaging service reads first: {"GCM": "{\"data\": {...}}"}
        Map<String, String> gcm = Collections.singletonMap("GCM", gson.toJson(Collections.singletonMap("data", data)));
        p.put("default", gson.toJson(gcm));
        pushes.add(p);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (failing.contains(path)) throw new IllegalStateException("failing " + path);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject b = new JsonObject();
            String body = read(ex.getRequestBody());
            if (!body.trim().isEmpty()) b = new JsonParser().parse(body).getAsJsonObject();
            Object answer;
            synchronized (this) {
                answer = route(path, b, q);
            }
            if (answer == null) {
                code = 404;
                out = "{\"error\":\"not found\"}";
            } else out = gson.toJson(answer);
        } catch (Exception e) {
            code = 500;
            out = gson.toJson(map("error", String.valueOf(e)));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object route(String path, JsonObject b, Map<String, String> q) throws ParseException {
        switch (path) {
            case "userlogin": return userlogin(b);
            case "getapartments": return map("apartments", nearApartments(d(b, "lat"), d(b, "lng")));
            case "insertaddress": return insertAddress(b);
            case "editsaveuser": return editUser(b);
            case "insertfavoriteshop": return markShop(b, true);
            case "removeshopuser": return markShop(b, false);
            case "getfavoriteshops": return userShops(s(b, "userid"), true);
            case "getremovedshops": return userShops(s(b, "userid"), false);
            case "itemautocomplete": return map("items", autocomplete(s(b, "text")));
            case "getshops": return getShops(b);
            case "getsearchhistory": return searchHistory(b);
            case "itemsforproduct": return map("items", itemsForProduct(s(b, "shopid"), s(b, "productname")));
            case "getprodsfromcat": return productsFromCategory(s(b, "category"));
            case "checkinautocomplete": return checkinAutocomplete(s(b, "searchtxt"));
            case "insertorder": return insertOrder(b);
            case "checkexistingorder": return map("orderExists", pendingOrder(s(b, "userId")) != null);
            case "getorderhistory": return orderHistory(b);
            case "saveshopcheckin": return checkin(strings(b));
            case "callInboxShowAll.php": return inbox(q);
            case "saveUserMessage.php": return saveUserMessage(q);
            case "sendAlternates.php": return map("itemList", alternates(Integer.parseInt(q.get("orderid"))));
            case "acceptAlternate.php": return acceptAlternate(q);
            case "SaveUserFeedback.php": return saveFeedback(q);
            case "anncheckin.php": return map("kar", subcategories);
            case "saveCheckinlocation.php": return checkin(q);
            default: return null;
        }
    }

    // ---- users ----

    private Object userlogin(JsonObject b) {
        String type = s(b, "type"), email = s(b, "email");
        User u = email == null ? null : users.get(email);
        switch (type) {
            case "sign in":
                if (u == null) return status("user does not exist");
                if (!s(b, "password").equals(u.password)) return status("password incorrect");
                u.token = s(b, "token");
                return loggedIn(u);
            case "sign up":
                String source = s(b, "source");
                if (u != null && !"google".equals(source) && !"fb".equals(source)) return status("user already exists");
                if (u == null) u = newUser(email, b);
                u.token = s(b, "token");
                return loggedIn(u);
            case "mail temporary password":
                if (u == null) return status("user does not exist");
                u.temppass = String.format("%08d", random.nextInt(100000000));
                return status("success");
            case "forgotpass":
                if (u == null) return status("user does not exist");
                if (u.temppass == null || !u.temppass.equals(s(b, "temppass"))) return status("invalid token");
                u.temppass = null;
                u.password = s(b, "password");
                return status("success");
            default:
                return status("failed");
        }
    }

    private User newUser(String email, JsonObject b) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.email = email;
        u.fname = s(b, "fname");
        u.lname = s(b, "lname");
        u.password = s(b, "password");
        u.source = s(b, "source");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Message w : welcome) {
            Message m = new Message();
            m.subject = w.subject;
            m.message = w.message;
            m.date = now;
            m.messageId = nextMessageId++;
            m.userId = Integer.parseInt(u.uid);
            u.inbox.add(m);
        }
        users.put(email, u);
        return u;
    }

    private Map<String, Object> loggedIn(User u) {
        return map("status", "success", "uid", u.uid, "addresses", u.addresses);
    }

    private Object insertAddress(JsonObject b) {
        User u = userById(s(b, "user_id"));
        if (u == null) return status("failed");
        Address a = new Address();
        a.locationTag = s(b, "location_tag");
        a.apartment_name = s(b, "apartment_name");
        a.house_number = s(b, "house_number");
        a.address = s(b, "address");
        a.latitude = d(b, "lat");
        a.longitude = d(b, "lng");
        a.delivery_block_id = s(b, "delivery_block_id");
        u.addresses.add(a);
        return status("success");
    }

    private Object editUser(JsonObject b) {
        User u = userById(s(b, "userid"));
        if (u == null) return status("failed");
        u.fname = s(b, "firstName");
        u.lname = s(b, "lastName");
        u.dob = s(b, "dob");
        u.gender = s(b, "gender");
        u.maritalStatus = s(b, "maritalStatus");
        return status("success");
    }

    /** insertfavoriteshop (favourite) and removeshopuser (removed), with the statuses each caller matches. */
    private Object markShop(JsonObject b, boolean favourite) {
        User u = userById(s(b, "userid"));
        String shopId = s(b, "shopid");
        if (u == null || shop(shopId) == null) return status("failed");
        Set<String> set = favourite ? u.favorites : u.removed;
        if (!set.add(shopId)) return status("alreadyExists");
        return status(favourite ? "success" : "succcess");
    }

    private Object userShops(String uid, boolean favourite) {
        User u = userById(uid);
        List<Shop> list = new ArrayList<>();
        if (u != null)
            for (String id : favourite ? u.favorites : u.removed) {
                Shop c = copy(shop(id), null);
                c.isRemoved = u.removed.contains(id);
                list.add(c);
            }
        return map("shops", list);
    }

    // ---- catalogue and search ----

    private List<Map<String, Object>> autocomplete(String text) {
        String t = text == null ? "" : text.trim().toLowerCase();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Product p : products) if (p.name.toLowerCase().contains(t)) out.add(map("productName", p.name));
        for (Product p : products)
            for (Item i : p.items)
                if (i.name.toLowerCase().contains(t)) out.add(map("name", i.name, "productName", p.name, "price", i.price));
        return out;
    }

    private Object getShops(JsonObject b) {
        String action = s(b, "action");
        final User u = userById(s(b, "userId"));
        double lat = d(b, "lat"), lng = d(b, "lng");
        int limit = b.has("limit") ? b.get("limit").getAsInt() : 50;
        Map<String, Object> r = new LinkedHashMap<>();
        switch (action) {
            case "getcats":
                r.put("anncats", anncats());
                return r;
            case "getshops":
                r.put("shops", near(lat, lng, limit, u, null, sh -> true));
                return r;
            case "addprod": {
                JsonObject a = b.getAsJsonObject("addprod");
                final Set<String> ids = new LinkedHashSet<>();
                List<String> names = new ArrayList<>();
                JsonElement sel = a.get("seletedCategory");
                // An org.json JSONArray comes through Gson as {"values":[{"nameValuePairs":{...}}]}
                if (sel != null && sel.isJsonObject()) sel = sel.getAsJsonObject().get("values");
                if (sel != null)
                    for (JsonElement e : sel.getAsJsonArray()) {
                        JsonObject c = e.getAsJsonObject();
                        if (c.has("nameValuePairs")) c = c.getAsJsonObject("nameValuePairs");
                        ids.add(s(c, "categoryId"));
                        names.add(s(c, "categoryName"));
                    }
                suggestions.add(map("userId", s(a, "userId"), "productName", s(a, "productName"), "categories", names));
                r.put("shops", near(d(a, "lat"), d(a, "lng"), limit, u, null, sh -> !Collections.disjoint(sh.categoryIds, ids)));
                return r;
            }
            case "search": {
                String text = s(b, "text").trim();
                if (u != null) u.history.add(new Searched(text, new Date()));
                final Item item = item(text);
                final Product p = item != null ? productOf(item) : product(text);
                if (item != null) {
                    r.put("isItem", true);
                    r.put("productName", p.name);
                    r.put("shops", near(lat, lng, limit, u, item, sh -> sh.sells.containsKey(item.itemId)));
                } else if (p != null) {
                    r.put("isProduct", true);
                    r.put("productName", p.name);
                    r.put("shops", near(lat, lng, limit, u, null, sh -> sellsAny(sh, p) || !Collections.disjoint(sh.categoryIds, p.categoryIds)));
                } else if (text.split("\\s+").length > 1) {
                    r.put("splitwords", Arrays.asList(text.split("\\s+")));
                } else {
                    r.put("anncats", anncats());
                }
                return r;
            }
            default:
                return r;
        }
    }

    /** Copies of the matching shops within NEAR_METRES, nearest first, with distance, price and isRemoved set. */
    private List<Shop> near(double lat, double lng, int limit, User u, Item item, Predicate<Shop> match) {
        List<Shop> list = new ArrayList<>();
        for (Shop sh : shops) {
            if (!match.test(sh)) continue;
            Shop c = copy(sh, item);
            c.distance = (int) Math.round(metres(lat, lng, sh.latitude, sh.longitude));
            c.isRemoved = u != null && u.removed.contains(sh.shopId);
            if (c.distance <= NEAR_METRES) list.add(c);
        }
        list.sort(Comparator.comparingInt((Shop c) -> c.distance));
        return list.subList(0, Math.min(limit, list.size()));
    }

    private Shop copy(Shop sh, Item item) {
        Shop c = gson.fromJson(gson.toJson(sh), Shop.class);
        c.price = item == null ? 0 : sh.sells.get(item.itemId);
        c.categoryIds = null;
        c.sells = null;
        return c;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<Map<String, Object>> anncats() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Category c : categories) out.add(map("categoryId", c.categoryId, "categoryName", c.categoryName, "isChecked", false));
        return out;
    }

    private List<Apartment> nearApartments(final double lat, final double lng) {
        List<Apartment> list = new ArrayList<>();
        for (Apartment a : apartments) if (metres(lat, lng, a.lat, a.lng) <= NEAR_METRES) list.add(a);
        list.sort(Comparator.comparingDouble((Apartment a) -> metres(lat, lng, a.lat, a.lng)));
        return list;
    }

    private Item item(String name) {
        for (Product p : products) for (Item i : p.items) if (i.name.equalsIgnoreCase(name)) return i;
        return null;
    }

    private Item itemById(int id) {
        for (Product p : products) for (Item i : p.items) if (i.itemId == id) return i;
        return null;
    }

    private Product product(String name) {
        for (Product p : products) if (p.name.equalsIgnoreCase(name)) return p;
        return null;
    }

    private Product productOf(Item item) {
        for (Product p : products) if (p.items.contains(item)) return p;
        return null;
    }

    private Shop shop(String id) {
        for (Shop sh : shops) if (sh.shopId.equals(id)) return sh;
        return null;
    }

    private static boolean sellsAny(Shop sh, Product p) {
        for (Item i : p.items) if (sh.sells.containsKey(i.itemId)) return true;
        return false;
    }

    /** The items of the product the shop sells at its price; all of them at list price when it sells none. */
    private List<Map<String, Object>> itemsForProduct(String shopId, String productName) {
        List<Map<String, Object>> out = new ArrayList<>();
        Shop sh = shop(shopId);
        Product p = product(productName);
        if (sh == null || p == null) return out;
        boolean any = sellsAny(sh, p);
        for (Item i : p.items)
            if (!any || sh.sells.containsKey(i.itemId))
                out.add(map("name", i.name, "productName", p.name, "price", any ? sh.sells.get(i.itemId) : i.price));
        return out;
    }

    /** Products of the category named in the text (a category name, or "<product> in <category>"). */
    private List<Map<String, Object>> productsFromCategory(String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        String t = text == null ? "" : text.trim().toLowerCase();
        for (Category c : categories)
            if (t.equals(c.categoryName.toLowerCase()) || t.endsWith(" in " + c.categoryName.toLowerCase()))
                for (Product p : products)
                    if (p.categoryIds.contains(c.categoryId)) out.add(map("name", p.name));
        return out;
    }

    private Object checkinAutocomplete(String text) {
        String t = text == null ? "" : text.trim().toLowerCase();
        List<Map<String, Object>> cats = new ArrayList<>(), prods = new ArrayList<>();
        for (Category c : categories) {
            if (c.categoryName.toLowerCase().contains(t))
                cats.add(map("ann_category", c.categoryName, "_id", c.categoryId, "google_category", c.googleCategory));
            List<Map<String, Object>> names = new ArrayList<>();
            for (Product p : products)
                if (p.categoryIds.contains(c.categoryId) && p.name.toLowerCase().contains(t)) names.add(map("name", p.name));
            if (!names.isEmpty())
                prods.add(map("ann_category", c.categoryName, "_id", c.categoryId, "google_category", c.googleCategory, "products", names));
        }
        return map("categories", cats, "products", prods);
    }

    private Object searchHistory(JsonObject b) throws ParseException {
        User u = userById(s(b, "user_id"));
        Date[] range = range(b);
        Map<String, List<Map<String, Object>>> byText = new LinkedHashMap<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        if (u != null)
            for (Searched s : u.history) {
                if (range != null && (s.time.before(range[0]) || !s.time.before(range[1]))) continue;
                if (!byText.containsKey(s.text)) byText.put(s.text, new ArrayList<Map<String, Object>>());
                byText.get(s.text).add(map("time", f.format(s.time) + "000"));
            }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byText.entrySet()) out.add(map("_id", e.getKey(), "all", e.getValue()));
        return map("orders", out);
    }

    /** [from, to + 1 day) from "d-M-yyyy" fromDate/toDate, an empty one no bound; null when getAll is true. */
    private static Date[] range(JsonObject b) throws ParseException {
        if (!b.has("getAll") || b.get("getAll").getAsBoolean()) return null;
        SimpleDateFormat f = new SimpleDateFormat("d-M-yyyy");
        String from = s(b, "fromDate"), to = s(b, "toDate");
        return new Date[]{from.isEmpty() ? new Date(Long.MIN_VALUE) : f.parse(from),
                to.isEmpty() ? new Date(Long.MAX_VALUE) : new Date(f.parse(to).getTime() + 24L * 3600 * 1000)};
    }

    // ---- orders ----

    private Object insertOrder(JsonObject b) {
        Order o = new Order();
        o.orderId = nextOrderId++;
        o.userId = s(b, "userid");
        o.shopId = s(b, "shopid");
        o.itemName = s(b, "itemname");
        o.quantity = (int) d(b, "quantity");
        o.unitPrice = d(b, "unitprice");
        o.total = d(b, "totalprice");
        o.paymentId = s(b, "paymentId");
        o.status = "Order Placed";
        o.time = new Date();
        orders.put(o.orderId, o);
        push(o.userId, "type", "order placed", "message", "Your order #" + o.orderId + " for " + o.itemName + " is placed");
        return map("order_id", String.valueOf(o.orderId));
    }

    private Order pendingOrder(String uid) {
        for (Order o : orders.values())
            if (o.userId.equals(uid) && !o.status.equals("Order Delivered") && !o.status.equals("Order Cancelled")) return o;
        return null;
    }

    private Object orderHistory(JsonObject b) throws ParseException {
        String uid = s(b, "user_Id");
        Date[] range = range(b);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.userId.equals(uid) || (range != null && (o.time.before(range[0]) || !o.time.before(range[1])))) continue;
            out.add(map("orderId", o.orderId, "itemName", o.itemName, "Quantity", o.quantity, "price", o.total));
        }
        return map("GetOrderHistory", out);
    }

    /** The other items of the ordered product, at the shop's price where it sells them. */
    private List<Map<String, Object>> alternates(int orderId) {
        List<Map<String, Object>> out = new ArrayList<>();
        Order o = orders.get(orderId);
        Item ordered = o == null ? null : item(o.itemName);
        if (ordered == null) return out;
        Shop sh = shop(o.shopId);
        for (Item i : productOf(ordered).items) {
            if (i == ordered) continue;
            boolean sold = sh != null && sh.sells.containsKey(i.itemId);
            out.add(map("itemId", i.itemId, "itemName", i.name, "price", sold ? sh.sells.get(i.itemId) : i.price,
                    "isIndicativePrice", sh != null && sh.isIndicativePrice));
        }
        return out;
    }

    private Object acceptAlternate(Map<String, String> q) {
        Order o = orders.get(Integer.parseInt(q.get("orderId")));
        if (o == null) return status("failed");
        if (Boolean.parseBoolean(q.get("accept"))) {
            Item i = itemById(Integer.parseInt(q.get("itemId")));
            if (i == null) return status("failed");
            Shop sh = shop(o.shopId);
            o.itemName = i.name;
            o.unitPrice = sh != null && sh.sells.containsKey(i.itemId) ? sh.sells.get(i.itemId) : i.price;
            o.total = o.unitPrice * o.quantity;
        }
        return status("success");
    }

    private Object saveFeedback(Map<String, String> q) {
        if (!orders.containsKey(Integer.parseInt(q.get("orderId")))) return status("failed");
        feedback.add(q);
        return status("success");
    }

    // ---- messages and check-ins ----

    private Object inbox(Map<String, String> q) {
        User u = userById(q.get("user_Id"));
        List<Message> list = u == null ? new ArrayList<Message>() : u.inbox;
        if ("update".equals(q.get("do")))
            for (Message m : list)
                if (m.messageId == Integer.parseInt(q.get("message_Id"))) m.readStatus = Integer.parseInt(q.get("read_Status"));
        return map("annMessages", list);
    }

    private Object saveUserMessage(Map<String, String> q) {
        userMessages.add(q);
        return map("annMessages", Collections.singletonList(map("message", "success")));
    }

    /** Adds the checked-in shop, in the category of its sub-category, so later searches find it. */
    private Object checkin(Map<String, String> q) {
        checkins.add(q);
        Shop sh = new Shop();
        sh.shopId = "c" + nextCheckin++;
        sh.shopName = q.get("shopName");
        sh.latitude = Double.parseDouble(q.get("Latitude"));
        sh.longitude = Double.parseDouble(q.get("Longitude"));
        sh.shopPhone = q.get("ownerPhone") == null ? "" : q.get("ownerPhone");
        sh.address = "";
        sh.source = "checkin";
        for (Subcat c : subcategories)
            if (c.SubCategoryName.equalsIgnoreCase(q.get("subCategoryName"))) sh.categoryIds.add(c.categoryId);
        shops.add(sh);
        return map("status", "success", "shopId", sh.shopId);
    }

    // ---- helpers ----

    private static Map<String, Object> status(String s) {
        return map("status", s);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String s(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double d(JsonObject b, String key) {
        String v = s(b, key);
        return v == null ? 0 : Double.parseDouble(v);
    }

    private static Map<String, String> strings(JsonObject b) {
        Map<String, String> m = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : b.entrySet())
            if (e.getValue().isJsonPrimitive()) m.put(e.getKey(), e.getValue().getAsString());
        return m;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new TreeMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }
}
