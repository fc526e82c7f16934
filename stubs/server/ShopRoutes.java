/*
 * Part of the stand-in for the app's HTTP server: the shop. A small catalogue kept as plain data
 * (categories, filter conditions, goods with price, postage, stock, images and flags), the cart
 * per user, order fees the server sums from goods, quantities and the city, orders bought now or
 * from the cart and moved through their states (unpaid, paid, shipped, received, evaluated,
 * cancelled, refund asked), payment through Store.payable, shipment traces, reviews shown on the
 * goods' pages, refunds, the goods' description pages and the shop's customer-service users.
 * The shop's own side (shipping) is not in the app: a test or run calls ship(...).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Registers the shop's GET and POST routes on the server and keeps all shop state in Store tables
 * created on first use, so goods, orders, carts, reviews, pay records and refunds last as long as
 * that Store. A purchase builds checked Order objects, and place() takes their stock and files
 * them. payRecord() then groups the orders under one pay id passed to store.payable; its callback
 * paid() marks the still-unpaid orders paid and counts their sales. Cancelling an order, or paying
 * it on its own, calls repay() to shrink or drop the old record. The public static helpers lock on
 * the store before reading its tables.
 */
public class ShopRoutes implements XbsServer.Routes {

    /** Primary categories: id, name, then its minor categories as id:name. */
    private static final String[][] CATEGORIES = {
            {"1", "监控设备", "11:网络摄像机", "12:硬盘录像机"},
            {"2", "显示设备", "21:液晶拼接屏", "22:监视器"},
            {"3", "配件耗材", "31:线材", "32:电源"},
    };
    /** Goods: id, name, minor category, price, postage, stock, sold, flags (New Hot Recommended
     *  Title/banner), conditions as name:value;... */
    private static final String[][] GOODS = {
            {"101", "海康 400万网络摄像机", "11", "399.00", "8.00", "50", "120", "NHRT", "品牌:海康;分辨率:400万"},
            {"102", "大华 200万网络摄像机", "11", "259.00", "8.00", "80", "260", "HR", "品牌:大华;分辨率:200万"},
            {"103", "海康 200万半球摄像机", "11", "219.00", "8.00", "3", "40", "N", "品牌:海康;分辨率:200万"},
            {"104", "海康 8路硬盘录像机", "12", "699.00", "12.00", "20", "90", "HRT", "品牌:海康;路数:8路"},
            {"105", "大华 16路硬盘录像机", "12", "1099.00", "12.00", "10", "15", "NR", "品牌:大华;路数:16路"},
            {"106", "55寸液晶拼接屏", "21", "4999.00", "80.00", "6", "12", "HT", "尺寸:55寸;拼缝:3.5mm"},
            {"107", "46寸液晶拼接屏", "21", "3599.00", "80.00", "0", "8", "N", "尺寸:46寸;拼缝:1.8mm"},
            {"108", "22寸监视器", "22", "699.00", "15.00", "30", "33", "R", "尺寸:22寸"},
            {"109", "超五类网线 305米", "31", "329.00", "10.00", "100", "210", "NHR", "类型:超五类"},
            {"110", "12V 2A 电源适配器", "32", "19.90", "6.00", "500", "980", "HR", "功率:24W"},
            {"111", "HDMI 高清线 5米", "31", "39.00", "6.00", "200", "150", "NR", "类型:HDMI"},
            {"112", "12V 10A 集中供电电源", "32", "129.00", "8.00", "40", "70", "H", "功率:120W"},
    };
    /** Customer-service users of the shop per city id: id, name. */
    private static final String[][] SERVICE = {
            {"320100", "kf320100", "商城客服(南京)"}, {"320500", "kf320500", "商城客服(苏州)"},
            {"310100", "kf310100", "商城客服(上海)"},
    };
    /** Orders from this sum on ship free; cities outside the shop's province (32) pay extra. */
    static final BigDecimal FREE_FROM = new BigDecimal("199.00");
    static final BigDecimal REMOTE_EXTRA = new BigDecimal("6.00");
    static final String[] STATES = {"", "待付款", "待发货", "待收货", "待评价", "已完成", "已取消", "退款中"};

    static class Goods {
        String id, name, classifyId, flags, memo;
        BigDecimal price, postage;
        int stock, sold;
        Map<String, String> conditions = new LinkedHashMap<>();
    }

    static class Order {
        String id, code, userId, goodsId, payId, linkMan, tel, cityId, address, houseNum;
        String createDate, buyTime, deliverTime, arrivedTime, expressCo, expressNo;
        BigDecimal price, orderFee, postageFee;
        int unit, state = 1;
        final List<JsonObject> traces = new ArrayList<>();

        BigDecimal total() {
            return orderFee.add(postageFee);
        }
    }

    private Store store;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        String p = "/a/commodity/", u = "/a/u/commodity/";
        s.route("GET", p + "getTitleCommodityList", c -> c.ok(goodsWhere(g -> g.flags.contains("T"))
                .stream().map(g -> info(c, g, false)).collect(Collectors.toList())));
        s.route("POST", p + "getCommodityInfoList/{type}/{p}/{s}", this::goodsList);
        s.route("GET", p + "findPrimaryCatalogs", c -> c.ok(primaries(c)));
        s.route("GET", p + "findPrimaryCatalogs/{id}", c -> c.ok(minors(c, c.param("id"))));
        s.route("POST", p + "findConditionClassify", this::conditionClassify);
        s.route("GET", p + "findConditions/{id}", c -> c.ok(conditionHeads(c.param("id"))));
        s.route("GET", p + "getCommodityInfo/{id}", c -> c.ok(info(c, goods(c, c.param("id")), true)));
        s.route("GET", p + "findEvaluates/{id}/{p}/{s}", this::evaluates);
        s.route("GET", "/commodity/memo/{id}", this::memo);
        s.route("GET", "/shop/img/{name}", this::image);
        s.route("GET", "/a/u/im/user/getShopCustomerServiceUser/{city}", this::serviceUser);

        s.route("POST", u + "cart/addToCart", this::addToCart);
        s.route("GET", u + "cart/myCart/{p}/{s}", this::myCart);
        s.route("POST", u + "cart/editMyCarts", this::editCarts);
        s.route("POST", u + "cart/removeMyCartByIds", c -> ids(c).forEach(cart(c.userId)::remove));
        s.route("POST", u + "cart/getMutiOrderFeeInCart/{city}", this::cartFees);
        s.route("GET", u + "getOrderFee/{id}/{city}/{count}", c -> c.ok(fee(null,
                goods(c, c.param("id")), count(c, c.param("count")), city(c, c.param("city")))));
        s.route("POST", u + "buyCommodity", this::buyNow);
        s.route("POST", u + "buyCommodityInCart", this::buyCart);
        s.route("GET", u + "getOrderStateCode", c -> c.ok(stateCodes()));
        s.route("POST", u + "myOrderList/{p}/{s}", this::myOrders);
        s.route("GET", u + "getOrder/{id}", c -> c.ok(orderJson(c, order(c, c.param("id")))));
        s.route("GET", u + "cancelOrder/{id}", this::cancel);
        s.route("GET", u + "confirmOrder/{id}", this::confirm);
        s.route("POST", u + "payOrder", c -> payOrder(c, c.str("id")));
        s.route("POST", u + "payOrder/{id}", c -> payOrder(c, c.param("id")));
        s.route("GET", u + "getExpressInfo/{id}", this::express);
        s.route("POST", u + "evaluateOrder/{id}", this::evaluate);
        s.route("POST", u + "applyRefund", this::refund);
    }

    // ---- the shop's side, called by a test or a run

    /** Ships a paid order: sets the carrier, its number and the first trace step. */
    public static void ship(XbsServer s, String orderId) {
        synchronized (s.store()) {
            Order o = orders(s.store()).get(orderId);
            if (o == null || o.state != 2) throw new IllegalStateException("not a paid order: " + orderId);
            o.state = 3;
            o.expressCo = "顺丰速运";
            o.expressNo = "SF" + (1000000000L + Long.parseLong(o.id));
            o.deliverTime = String.valueOf(System.currentTimeMillis());
            trace(o, "【仓库】已发货，快递单号 " + o.expressNo);
        }
    }

    /** Adds a step to a shipped order's trace (the carrier's report). */
    public static void trace(XbsServer s, String orderId, String station) {
        synchronized (s.store()) {
            trace(orders(s.store()).get(orderId), station);
        }
    }

    /** The orders of a user, newest first (for a test to find the one it made). */
    public static List<String> orderIds(XbsServer s, String userId) {
        synchronized (s.store()) {
            return orders(s.store()).values().stream().filter(o -> o.userId.equals(userId))
                    .sorted(Comparator.comparing((Order o) -> Long.parseLong(o.id)).reversed())
                    .map(o -> o.id).collect(Collectors.toList());
        }
    }

    /** An order's state code (1 unpaid ... 7 refund asked), its stock and the goods' stock. */
    public static int state(XbsServer s, String orderId) {
        synchronized (s.store()) {
            return orders(s.store()).get(orderId).state;
        }
    }

    public static int stock(XbsServer s, String goodsId) {
        synchronized (s.store()) {
            return catalogue(s.store()).get(goodsId).stock;
        }
    }

    private static void trace(Order o, String station) {
        JsonObject t = new JsonObject();
        t.addProperty("AcceptTime", now());
        t.addProperty("AcceptStation", station);
        o.traces.add(0, t);
    }

    // ---- tables

    private static Map<String, Goods> catalogue(Store store) {
        return store.table("shop.goods", () -> {
            Map<String, Goods> m = new LinkedHashMap<>();
            for (String[] r : GOODS) {
                Goods g = new Goods();
                g.id = r[0];
                g.name = r[1];
                g.classifyId = r[2];
                g.price = new BigDecimal(r[3]);
                g.postage = new BigDecimal(r[4]);
                g.stock = Integer.parseInt(r[5]);
                g.sold = Integer.parseInt(r[6]);
                g.flags = r[7];
                for (String kv : r[8].split(";")) g.conditions.put(kv.split(":")[0], kv.split(":")[1]);
                g.memo = "<p>" + g.name + "</p><p>" + r[8].replace(";", "，") + "</p><p>正品行货，全国联保，支持七天无理由退货。</p>";
                m.put(g.id, g);
            }
            return m;
        });
    }

    private static Map<String, Order> orders(Store store) {
        return store.table("shop.orders", LinkedHashMap::new);
    }

    /** cart line id -> {id, goodsId, amount} of the user, in the order added. */
    private Map<String, JsonObject> cart(String userId) {
        return store.<Map<String, Map<String, JsonObject>>>table("shop.carts", HashMap::new)
                .computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private List<JsonObject> evaluations(String goodsId) {
        return store.<Map<String, List<JsonObject>>>table("shop.evaluations", HashMap::new)
                .computeIfAbsent(goodsId, k -> new ArrayList<>());
    }

    /** pay id -> the ids of the orders it pays. */
    private Map<String, List<String>> pays() {
        return store.table("shop.pays", HashMap::new);
    }

    // ---- catalogue

    private List<Goods> goodsWhere(Predicate<Goods> p) {
        return catalogue(store).values().stream().filter(p).collect(Collectors.toList());
    }

    private Goods goods(Ctx c, String id) {
        Goods g = id == null ? null : catalogue(store).get(id);
        c.require(g != null, "商品不存在");
        return g;
    }

    private static String img(Ctx c, String name) {
        return "http://" + c.header("Host") + "/shop/img/" + name + ".png";
    }

    private static JsonObject file(String url) {
        JsonObject f = new JsonObject();
        f.addProperty("fileContent", url);
        return f;
    }

    private static String minorName(String id) {
        for (String[] p : CATEGORIES) {
            for (int i = 2; i < p.length; i++) if (p[i].startsWith(id + ":")) return p[i].substring(id.length() + 1);
        }
        return null;
    }

    /** The goods as CommodityInfo; full adds the picture list and the service text. */
    private static JsonObject info(Ctx c, Goods g, boolean full) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.add("titleImg", file(img(c, "g" + g.id)));
        o.addProperty("marketingPrice", g.price);
        o.addProperty("classifyId", g.classifyId);
        o.addProperty("classifyName", minorName(g.classifyId));
        if (full) {
            o.addProperty("serviceMemo", g.stock > 0 ? "现货，库存 " + g.stock + " 件" : "暂时缺货");
            JsonArray imgs = new JsonArray();
            for (int i = 1; i <= 3; i++) imgs.add(file(img(c, "g" + g.id + "_" + i)));
            o.add("commodityImgList", imgs);
        }
        return o;
    }

    /** Sort / section types of getCommodityInfoList: 1 all, 2 price up, 3 hot (by sales),
     *  4 price down, 5 recommended, 6 new (newest first). */
    private void goodsList(Ctx c) {
        JsonObject b = c.obj();
        String type = c.param("type");
        String search = c.str("search"), classifyId = c.str("classifyId");
        Map<String, List<String>> wanted = new HashMap<>();
        if (b.has("commodityConditionHeads") && b.get("commodityConditionHeads").isJsonArray()) {
            for (JsonElement h : b.getAsJsonArray("commodityConditionHeads")) {
                List<String> names = wanted.computeIfAbsent(h.getAsJsonObject().get("name").getAsString(), k -> new ArrayList<>());
                for (JsonElement v : h.getAsJsonObject().getAsJsonArray("commodityConditions")) {
                    names.add(v.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        List<Goods> list = goodsWhere(g -> (search == null || g.name.toLowerCase().contains(search.toLowerCase()))
                && (classifyId == null || classifyId.isEmpty() || g.classifyId.equals(classifyId) || g.classifyId.startsWith(classifyId) && classifyId.length() == 1)
                && wanted.entrySet().stream().allMatch(e -> e.getValue().contains(g.conditions.get(e.getKey())))
                && (!type.equals("3") || g.flags.contains("H")) && (!type.equals("5") || g.flags.contains("R"))
                && (!type.equals("6") || g.flags.contains("N")));
        Comparator<Goods> byId = Comparator.comparing(g -> Integer.parseInt(g.id));
        switch (type) {
            case "2": list.sort(Comparator.comparing((Goods g) -> g.price).thenComparing(byId)); break;
            case "3": list.sort(Comparator.comparing((Goods g) -> -g.sold).thenComparing(byId)); break;
            case "4": list.sort(Comparator.comparing((Goods g) -> g.price).reversed().thenComparing(byId)); break;
            case "6": list.sort(byId.reversed()); break;
            default: list.sort(byId);
        }
        JsonArray out = new JsonArray();
        for (Goods g : page(c, list)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("marketingPrice", g.price);
            o.addProperty("titleImg", img(c, "g" + g.id));
            o.addProperty("classifyId", g.classifyId);
            o.addProperty("evaluationCount", evaluations(g.id).size());
            out.add(o);
        }
        c.ok(out);
    }

    private static <T> List<T> page(Ctx c, List<T> all) {
        int p = Integer.parseInt(c.param("p")), s = Integer.parseInt(c.param("s"));
        c.require(p >= 1 && s >= 1, "分页参数错误");
        int from = Math.min(all.size(), (p - 1) * s);
        return all.subList(from, Math.min(all.size(), from + s));
    }

    private static JsonArray minors(Ctx c, String primaryId) {
        JsonArray list = new JsonArray();
        for (String[] p : CATEGORIES) {
            if (!p[0].equals(primaryId)) continue;
            for (int i = 2; i < p.length; i++) list.add(minor(c, p[i].split(":")[0], p[i].split(":")[1]));
        }
        return list;
    }

    private static JsonObject minor(Ctx c, String id, String name) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("name", name);
        m.add("img", file(img(c, "c" + id)));
        return m;
    }

    private static JsonArray primaries(Ctx c) {
        JsonArray list = new JsonArray();
        for (String[] p : CATEGORIES) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p[0]);
            o.addProperty("name", p[1]);
            o.add("commodityMinorCategoryList", minors(c, p[0]));
            list.add(o);
        }
        return list;
    }

    /** The minor categories holding goods that match the search word (and the category asked). */
    private void conditionClassify(Ctx c) {
        String search = c.str("search"), classifyId = c.str("classifyId");
        JsonArray list = new JsonArray();
        for (String[] p : CATEGORIES) {
            for (int i = 2; i < p.length; i++) {
                String id = p[i].split(":")[0];
                boolean any = !goodsWhere(g -> g.classifyId.equals(id)
                        && (search == null || g.name.toLowerCase().contains(search.toLowerCase()))).isEmpty();
                if (any && (classifyId == null || classifyId.isEmpty() || classifyId.equals(id) || classifyId.equals(p[0]))) {
                    list.add(minor(c, id, p[i].split(":")[1]));
                }
            }
        }
        c.ok(list);
    }

    /** The condition heads of a minor category with the values its goods have. */
    private JsonArray conditionHeads(String categoryId) {
        Map<String, List<String>> heads = new LinkedHashMap<>();
        for (Goods g : goodsWhere(g -> g.classifyId.equals(categoryId))) {
            g.conditions.forEach((k, v) -> {
                List<String> vs = heads.computeIfAbsent(k, x -> new ArrayList<>());
                if (!vs.contains(v)) vs.add(v);
            });
        }
        JsonArray list = new JsonArray();
        heads.forEach((k, vs) -> {
            JsonObject h = new JsonObject();
            h.addProperty("id", categoryId + "_" + list.size());
            h.addProperty("name", k);
            JsonArray cs = new JsonArray();
            for (String v : vs) {
                JsonObject o = new JsonObject();
                o.addProperty("id", h.get("id").getAsString() + "_" + cs.size());
                o.addProperty("name", v);
                o.addProperty("searchName", k + ":" + v);
                cs.add(o);
            }
            h.add("commodityConditions", cs);
            list.add(h);
        });
        return list;
    }

    private void evaluates(Ctx c) {
        List<JsonObject> all = evaluations(goods(c, c.param("id")).id);
        JsonObject o = new JsonObject();
        o.addProperty("evalCount", all.size());
        long good = all.stream().filter(e -> e.get("commodityStar").getAsInt() >= 8).count();
        if (!all.isEmpty()) o.addProperty("praiseRate", (double) good / all.size());
        JsonArray list = new JsonArray();
        page(c, all).forEach(list::add);
        o.add("evalList", list);
        c.ok(o);
    }

    private void memo(Ctx c) {
        Goods g = goods(c, c.param("id"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + g.name + "</title></head><body>" + g.memo + "</body></html>";
        c.raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A picture of the goods or category: a small square in a colour taken from its name. */
    private void image(Ctx c) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D gr = img.createGraphics();
        gr.setColor(new Color(c.param("name").hashCode() & 0xffffff));
        gr.fillRect(0, 0, 64, 64);
        gr.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        c.raw("image/png", out.toByteArray());
    }

    private void serviceUser(Ctx c) {
        for (String[] s : SERVICE) {
            if (s[0].equals(c.param("city"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s[1]);
                o.addProperty("code", s[1]);
                o.addProperty("name", s[2]);
                o.addProperty("photo", img(c, s[1]));
                c.ok(o);
                return;
            }
        }
        throw c.fail("该城市暂无商城客服");
    }

    // ---- cart and fees

    private static int count(Ctx c, String s) {
        int n;
        try {
            n = Integer.parseInt(s);
        } catch (RuntimeException e) {
            n = 0;
        }
        c.require(n >= 1, "购买数量至少为1");
        return n;
    }

    private static String city(Ctx c, String cityId) {
        c.require(cityId != null && cityId.matches("\\d{6}"), "请选择收货地址");
        return cityId;
    }

    /** Fees of buying n of the goods into the city: the goods' sum, the postage (free from
     *  FREE_FROM, extra outside the shop's province) and their total. */
    private static JsonObject fee(String id, Goods g, int n, String cityId) {
        BigDecimal order = g.price.multiply(BigDecimal.valueOf(n));
        BigDecimal postage = order.compareTo(FREE_FROM) >= 0 ? new BigDecimal("0.00")
                : cityId.startsWith("32") ? g.postage : g.postage.add(REMOTE_EXTRA);
        JsonObject f = new JsonObject();
        if (id != null) f.addProperty("id", id);
        f.addProperty("orderFee", order);
        f.addProperty("postageFee", postage);
        f.addProperty("totalFee", order.add(postage));
        return f;
    }

    private void checkStock(Ctx c, Goods g, int n) {
        c.require(g.stock > 0, g.name + " 已售罄");
        c.require(n <= g.stock, g.name + " 库存不足，仅剩 " + g.stock + " 件");
    }

    private void addToCart(Ctx c) {
        JsonObject b = c.obj();
        String goodsId = b.has("commodity") && b.get("commodity").isJsonObject()
                && b.getAsJsonObject("commodity").has("id") ? b.getAsJsonObject("commodity").get("id").getAsString() : null;
        Goods g = goods(c, goodsId);
        int n = b.has("purchaseAmount") && !b.get("purchaseAmount").isJsonNull() ? count(c, b.get("purchaseAmount").getAsString()) : 1;
        Map<String, JsonObject> cart = cart(c.userId);
        JsonObject line = cart.values().stream().filter(l -> l.get("goodsId").getAsString().equals(g.id)).findFirst().orElse(null);
        int total = n + (line == null ? 0 : line.get("amount").getAsInt());
        checkStock(c, g, total);
        if (line == null) {
            line = new JsonObject();
            line.addProperty("id", store.nextId());
            line.addProperty("goodsId", g.id);
            cart.put(line.get("id").getAsString(), line);
        }
        line.addProperty("amount", total);
    }

    private JsonObject cartLine(Ctx c, JsonObject line) {
        JsonObject o = new JsonObject();
        o.addProperty("id", line.get("id").getAsString());
        o.add("commodity", info(c, catalogue(store).get(line.get("goodsId").getAsString()), false));
        o.addProperty("purchaseAmount", line.get("amount").getAsInt());
        return o;
    }

    /** The cart newest first; an empty cart answers no data (the screen's "empty" state). */
    private void myCart(Ctx c) {
        List<JsonObject> lines = new ArrayList<>(cart(c.userId).values());
        if (lines.isEmpty()) {
            c.ok(null);
            return;
        }
        java.util.Collections.reverse(lines);
        JsonArray out = new JsonArray();
        for (JsonObject l : page(c, lines)) out.add(cartLine(c, l));
        c.ok(out);
    }

    private void editCarts(Ctx c) {
        JsonArray list = c.obj().has("commodityShoppingCarts") ? c.obj().getAsJsonArray("commodityShoppingCarts") : new JsonArray();
        Map<String, JsonObject> cart = cart(c.userId);
        Map<String, Integer> amounts = new LinkedHashMap<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            JsonObject line = cart.get(o.get("id").getAsString());
            c.require(line != null, "购物车中没有该商品");
            int n = count(c, o.has("purchaseAmount") ? o.get("purchaseAmount").getAsString() : null);
            checkStock(c, catalogue(store).get(line.get("goodsId").getAsString()), n);
            amounts.put(o.get("id").getAsString(), n);
        }
        amounts.forEach((id, n) -> cart.get(id).addProperty("amount", n));
    }

    private List<String> ids(Ctx c) {
        List<String> ids = new ArrayList<>();
        if (c.obj().has("commodityCartIds") && c.obj().get("commodityCartIds").isJsonArray()) {
            c.obj().getAsJsonArray("commodityCartIds").forEach(e -> ids.add(e.getAsString()));
        }
        return ids;
    }

    /** The user's cart lines of the ids sent; fails when none or one is not in the cart. */
    private List<JsonObject> lines(Ctx c) {
        List<String> ids = ids(c);
        c.require(!ids.isEmpty(), "请选择要提交的商品");
        List<JsonObject> lines = new ArrayList<>();
        for (String id : ids) {
            JsonObject line = cart(c.userId).get(id);
            c.require(line != null, "购物车中没有该商品");
            lines.add(line);
        }
        return lines;
    }

    private void cartFees(Ctx c) {
        String city = city(c, c.param("city"));
        JsonArray out = new JsonArray();
        for (JsonObject l : lines(c)) {
            JsonObject f = fee(l.get("id").getAsString(), catalogue(store).get(l.get("goodsId").getAsString()), l.get("amount").getAsInt(), city);
            f.addProperty("purchaseAmount", l.get("amount").getAsInt());
            out.add(f);
        }
        c.ok(out);
    }

    // ---- orders

    /** The delivery fields of a buy request, checked. */
    private Order newOrder(Ctx c, Goods g, int n) {
        JsonObject b = c.obj();
        Order o = new Order();
        o.linkMan = c.str("linkMan");
        o.tel = c.str("tel");
        o.address = c.str("address");
        o.houseNum = c.str("houseNum");
        c.require(o.linkMan != null && !o.linkMan.isEmpty(), "联系人不能为空");
        c.require(o.tel != null && !o.tel.isEmpty(), "联系人电话不能为空");
        c.require(o.address != null && !o.address.isEmpty(), "联系地址不能为空");
        c.require(o.houseNum != null && !o.houseNum.isEmpty(), "地址门牌号不能为空");
        o.cityId = city(c, b.has("city") && b.get("city").isJsonObject() && b.getAsJsonObject("city").has("id")
                ? b.getAsJsonObject("city").get("id").getAsString() : null);
        checkStock(c, g, n);
        o.userId = c.userId;
        o.goodsId = g.id;
        o.unit = n;
        o.price = g.price;
        JsonObject f = fee(null, g, n, o.cityId);
        o.orderFee = f.get("orderFee").getAsBigDecimal();
        o.postageFee = f.get("postageFee").getAsBigDecimal();
        return o;
    }

    /** Files the orders (taking their stock) and makes them payable under one pay record. */
    private void place(Ctx c, List<Order> list) {
        for (Order o : list) {
            o.id = store.nextId();
            o.code = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
            o.createDate = now();
            catalogue(store).get(o.goodsId).stock -= o.unit;
            orders(store).put(o.id, o);
        }
        c.ok(payRecord(list));
    }

    /** A new pay record for the unpaid orders: paying it marks them paid. */
    private JsonObject payRecord(List<Order> list) {
        String payId = store.nextId();
        BigDecimal order = BigDecimal.ZERO, postage = BigDecimal.ZERO;
        List<String> ids = new ArrayList<>();
        for (Order o : list) {
            String old = o.payId;
            o.payId = payId;
            if (old != null) repay(old);
            order = order.add(o.orderFee);
            postage = postage.add(o.postageFee);
            ids.add(o.id);
        }
        pays().put(payId, ids);
        String userId = list.get(0).userId;
        store.payable(payId, userId, null, order.add(postage), () -> paid(payId));
        JsonObject r = new JsonObject();
        r.addProperty("id", payId);
        r.addProperty("payRecordCode", "P" + payId);
        r.addProperty("orderFee", order);
        r.addProperty("postageFee", postage);
        r.addProperty("totalFee", order.add(postage));
        return r;
    }

    private List<Order> unpaidOf(String payId) {
        return pays().getOrDefault(payId, List.of()).stream().map(orders(store)::get)
                .filter(o -> o.state == 1 && payId.equals(o.payId)).collect(Collectors.toList());
    }

    /** After an order left a pay record (cancelled or paid on its own): the record pays the rest. */
    private void repay(String payId) {
        List<Order> rest = unpaidOf(payId);
        Map<String, Store.Payable> payments = store.table("payments", LinkedHashMap::new);
        Store.Payable p = payments.get(payId);
        if (p == null || p.paid) return;
        if (rest.isEmpty()) {
            payments.remove(payId);
        } else {
            BigDecimal sum = rest.stream().map(Order::total).reduce(BigDecimal.ZERO, BigDecimal::add);
            store.payable(payId, p.userId, null, sum, p.onPaid);
        }
    }

    private void paid(String payId) {
        for (Order o : unpaidOf(payId)) {
            o.state = 2;
            o.buyTime = now();
            catalogue(store).get(o.goodsId).sold += o.unit;
        }
    }

    private void buyNow(Ctx c) {
        JsonObject b = c.obj();
        Goods g = goods(c, b.has("commodity") && b.get("commodity").isJsonObject() && b.getAsJsonObject("commodity").has("id")
                ? b.getAsJsonObject("commodity").get("id").getAsString() : null);
        place(c, List.of(newOrder(c, g, count(c, c.str("buyUnit")))));
    }

    private void buyCart(Ctx c) {
        List<JsonObject> lines = lines(c);
        List<Order> list = new ArrayList<>();
        Map<String, Integer> need = new HashMap<>();
        for (JsonObject l : lines) {
            Goods g = catalogue(store).get(l.get("goodsId").getAsString());
            int n = l.get("amount").getAsInt();
            checkStock(c, g, need.merge(g.id, n, Integer::sum));
            list.add(newOrder(c, g, n));
        }
        place(c, list);
        for (JsonObject l : lines) cart(c.userId).remove(l.get("id").getAsString());
    }

    private static JsonArray stateCodes() {
        JsonArray list = new JsonArray();
        String[][] tabs = {{"全部", ""}, {"待付款", "1"}, {"待发货", "2"}, {"待收货", "3"}, {"待评价", "4"}, {"退款", "7"}};
        for (String[] t : tabs) {
            JsonObject d = new JsonObject();
            d.addProperty("label", t[0]);
            d.addProperty("value", t[1]);
            list.add(d);
        }
        return list;
    }

    private Order order(Ctx c, String id) {
        Order o = id == null ? null : orders(store).get(id);
        c.require(o != null && o.userId.equals(c.userId), "订单不存在");
        return o;
    }

    /** The order as CommodityPurchaseRecord. */
    private JsonObject orderJson(Ctx c, Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("id", o.id);
        r.addProperty("purchaseRecordCode", o.code);
        r.addProperty("createDate", o.createDate);
        r.addProperty("buyTime", o.buyTime);
        r.addProperty("deliverTime", o.deliverTime);
        r.addProperty("arrivedTime", o.arrivedTime);
        r.addProperty("transactionStatus", String.valueOf(o.state));
        r.addProperty("statusLabel", STATES[o.state]);
        r.addProperty("refundAble", o.state >= 2 && o.state <= 4);
        r.addProperty("expressNumber", o.expressNo);
        r.add("commodity", info(c, catalogue(store).get(o.goodsId), false));
        r.addProperty("linkMan", o.linkMan);
        r.addProperty("tel", o.tel);
        JsonObject city = new JsonObject();
        city.addProperty("id", o.cityId);
        r.add("city", city);
        r.addProperty("address", o.address);
        r.addProperty("houseNum", o.houseNum);
        r.addProperty("buyPrice", o.price);
        r.addProperty("buyUnit", o.unit);
        r.addProperty("postage", o.postageFee.toPlainString());
        return r;
    }

    private void myOrders(Ctx c) {
        String status = c.str("transactionStatus");
        List<Order> mine = orders(store).values().stream()
                .filter(o -> o.userId.equals(c.userId) && (status == null || status.isEmpty() || status.equals(String.valueOf(o.state))))
                .sorted(Comparator.comparing((Order o) -> Long.parseLong(o.id)).reversed()).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (Order o : page(c, mine)) out.add(orderJson(c, o));
        c.ok(out);
    }

    private void cancel(Ctx c) {
        Order o = order(c, c.param("id"));
        c.require(o.state == 1, "只有待付款的订单可以取消");
        o.state = 6;
        catalogue(store).get(o.goodsId).stock += o.unit;
        repay(o.payId);
    }

    private void confirm(Ctx c) {
        Order o = order(c, c.param("id"));
        c.require(o.state == 3, "订单尚未发货");
        o.state = 4;
        o.arrivedTime = now();
        trace(o, "【收件人】已签收");
    }

    private void payOrder(Ctx c, String id) {
        Order o = order(c, id);
        c.require(o.state == 1, "订单不是待付款状态");
        c.ok(payRecord(List.of(o)));
    }

    private void express(Ctx c) {
        Order o = order(c, c.param("id"));
        c.require(o.expressNo != null, "订单尚未发货");
        JsonObject r = new JsonObject();
        r.addProperty("orderCode", o.code);
        r.addProperty("expressCoName", o.expressCo);
        r.addProperty("expressNo", o.expressNo);
        JsonArray traces = new JsonArray();
        o.traces.forEach(traces::add);
        r.add("traces", traces);
        c.ok(r);
    }

    private static int star(Ctx c, String key) {
        JsonElement e = c.obj().get(key);
        int s = e == null || e.isJsonNull() ? 0 : e.getAsInt();
        c.require(s >= 2 && s <= 10, "请为商品、服务和物流打分");
        return s;
    }

    /** Reviews a shipped or received order; the review shows on the goods' page. */
    private void evaluate(Ctx c) {
        Order o = order(c, c.param("id"));
        c.require(o.state == 3 || o.state == 4, o.state == 5 ? "订单已评价" : "该订单不能评价");
        String comment = c.str("comment");
        c.require(comment != null && !comment.isEmpty(), "请输入您的评价！");
        JsonObject e = new JsonObject();
        e.addProperty("id", store.nextId());
        e.addProperty("comment", comment);
        e.addProperty("commodityStar", star(c, "commodityStar"));
        e.addProperty("serviceStar", star(c, "serviceStar"));
        e.addProperty("expressStar", star(c, "expressStar"));
        e.addProperty("createDate", now());
        JsonArray files = new JsonArray();
        JsonElement sent = c.obj().get("commodityEvaluateAttachments");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement a : sent.getAsJsonArray()) {
                JsonElement url = a.getAsJsonObject().get("fileContent");
                if (url != null && !url.isJsonNull()) files.add(file(url.getAsString()));
            }
        }
        c.require(files.size() <= 9, "最多上传9张照片");
        e.add("commodityEvaluateAttachments", files);
        JsonObject user = new JsonObject();
        user.addProperty("id", c.userId);
        user.add("userExtendInfo", c.user.get("userExtendInfo"));
        e.add("user", user);
        evaluations(o.goodsId).add(0, e);
        if (o.state == 3) o.arrivedTime = now();
        o.state = 5;
    }

    private void refund(Ctx c) {
        JsonObject b = c.obj();
        JsonElement rec = b.get("commodityPurchaseRecord");
        Order o = order(c, rec != null && rec.isJsonObject() && rec.getAsJsonObject().has("id")
                ? rec.getAsJsonObject().get("id").getAsString() : null);
        c.require(o.state >= 2 && o.state <= 4, "该订单不能申请退款");
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.str("refundPrice"));
        } catch (RuntimeException e) {
            throw c.fail("退款金额不合法");
        }
        c.require(amount.signum() > 0, "退款金额不能为0");
        c.require(amount.compareTo(o.total()) <= 0, "退款金额不能超过实付金额 " + o.total());
        String reason = c.str("refundReason");
        c.require(reason != null && !reason.isEmpty(), "退款理由不能为空");
        c.require("1".equals(c.str("commodityStatus")) || "2".equals(c.str("commodityStatus")), "货物状态不能为空");
        JsonObject r = new JsonObject();
        r.addProperty("id", store.nextId());
        r.addProperty("refundPrice", amount.toPlainString());
        r.addProperty("refundReason", reason);
        r.addProperty("commodityStatus", c.str("commodityStatus"));
        r.addProperty("status", "1");
        r.addProperty("orderId", o.id);
        r.add("commodityRefundAttachments", b.has("commodityRefundAttachments") ? b.get("commodityRefundAttachments") : new JsonArray());
        store.<List<JsonObject>>table("shop.refunds", ArrayList::new).add(r);
        o.state = 7;
    }

    /** The refunds asked (for a test or a run to read). */
    public static List<JsonObject> refunds(XbsServer s) {
        synchronized (s.store()) {
            return new ArrayList<>(s.store().<List<JsonObject>>table("shop.refunds", ArrayList::new));
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
