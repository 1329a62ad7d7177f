/*
 * Local stand-in for the app's HTTP server, written from the app's request classes (request/*,
 * net/upload/PhotoUploader) and from the cn.solvavan recharge and agreement screens. It runs in the
 * same JVM on 127.0.0.1 and a free port and keeps its state in memory, seeded from seed.json. It is
 * also a billing stand-in: an order, deposit, offence or top-up paid through WeChat, Alipay or
 * UnionPay stays unpaid until a test's own call to markPaid; paying from the balance is real.
 */
package localserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * JSON POST endpoints under /service (the app's ServerConfig base), static pages, uploaded photos
 * and the cn.solvavan path /rentsvc/consumption/payBalance at the root.
 * <p>
 * Replies carry a string "status", "0" for success (/getToken: int status, /submitCheck: int
 * resultCode, /getVerificationCode: int resultCode, 3 for a number that can't be registered).
 * Codes used: 1001 no such order, 1002 order
 * not in a state for this, 1004 wrong verification code, 1005 order not awaiting payment, 1007
 * order already paid, 1012 paid from the balance, 1013/1014 bad payment parameters, 1016 unpaid
 * order, 1017 no such car, 1018 car reserved, 1019 car in use, 1021 deposit already paid, 1022 no
 * deposit, 1023 deposit refunding, 1024 user has a running order, 1025 user has an unpaid order,
 * 1026 no verification record, 1035 identity not verified, 1036 identity under audit, 1040
 * balance too low, 1 payment still pending, 1006 car outside every return area, 1049 no notice, 1052
 * offence must be paid first, 1053 order can no longer be cancelled, 1055 account under manual
 * review, 1060 blacklisted. An Authorization token the server does not
 * know gets HTTP 401.
 */
public class LocalServer {

    /** Order states, as OrderDetail.status: reserved, in use, cancelled, returned unpaid, paid. */
    private static final int RESERVED = 1, IN_USE = 2, CANCELLED = 3, UNPAID = 4, PAID = 5;
    private static final int PAGE_SIZE = 10;
    /** Endpoints the app calls without an Authorization header. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/getVerificationCode",
            "/getToken", "/carParking", "/queryReturnAreas", "/updateNotification"));

    /** A point on the map; cars and parking lots are places too. */
    static class Point { double lat, lng; }
    static class Area { int areaId; List<Point> coordinates; }
    static class Lot extends Point { int id, radius; String name, address; }
    static class Payment { int paymentId; float amount, paymentAmount; String desc; }
    static class Coupon { String kind, title, condition, expiry, amount, unit; }
    static class Offence { String orderId, bookTime, endTime, detailInfo; }

    /**
     * A car; status 0 idle, 1 reserved, 2 in use; xkm is the range left, mileage the odometer; a
     * reservation of an autoCharging car starts charging when it runs out (orderType 1).
     */
    static class Car extends Point {
        int carId, xkm, mileage, status;
        boolean autoCharging;
        String sn, brand, model, plateNumber, seatNumber, picture, address;
        double permin, perkm;
    }

    /**
     * userStatus 0/1/4 not verified (a new user 1), 2 under audit, 3 verified; depositStatus 0 none, 1
     * paid, 2 refunding; offenceStatus 1 offences unpaid, 2 a fine that must be paid first.
     */
    static class User {
        String phone, name = "";
        int userStatus = 1, depositStatus, offenceStatus, isBlacklistUser, manualReview;
        float deposit, balance;
        List<Offence> offences = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        transient String token;
        transient int userId;
        transient long registerTime;
        transient JsonObject check;
        transient List<JsonObject> trades = new ArrayList<>();
    }

    static class Order {
        String orderId;
        User user;
        Car car;
        int status, payType = -1, beginKm, mileage;
        long bookTime, beginTime, endTime, costTime;
        float fee, perkm, permin;
    }

    /** A payment; kind is "order", "deposit", "topup" or "offence"; amount is what a top-up credits. */
    static class Pay { String outTradeNo, kind; User user; Order order; float fee, amount; int payType; boolean paid; }

    static class Seed {
        float depositFee;
        int reserveMinutes, pollSeconds, autoChargingMinutes;
        String autoChargingNotice;
        List<Car> cars;
        List<Lot> lots;
        List<Area> areas;
        List<Payment> payments;
        List<Coupon> welcomeCoupons;
        List<User> users;
        /** Phone numbers the server won't register. */
        List<String> unregistrablePhones;
        JsonObject notice;
        Map<String, String> pages;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Car> cars = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Pay> pays = new LinkedHashMap<>();
    private final List<byte[]> photos = new ArrayList<>();
    private HttpServer server;
    private int sequence = 1000;

    private LocalServer() throws IOException {
        try (Reader in = new InputStreamReader(LocalServer.class.getResourceAsStream("/localserver/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        for (Car car : seed.cars) {
            cars.put(car.carId, car);
        }
        for (User user : seed.users) {
            addUser(user, user.phone);
        }
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static LocalServer start() {
        try {
            LocalServer local = new LocalServer();
            local.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            local.server.createContext("/", local::handle);
            local.server.start();
            return local;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's API base: the value for the system property youcab.server.url. */
    public String url() {
        return rootUrl() + "/service";
    }

    /** The host root, which also serves the cn.solvavan paths: the value for solvavan.server.url. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- test hooks: only a test's own call uses them ----

    /** The verification code last "sent" to this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Marks a WeChat/Alipay/UnionPay payment as paid and applies it; false when unknown or paid. */
    public synchronized boolean markPaid(String outTradeNo) {
        Pay pay = pays.get(outTradeNo);
        if (pay == null || pay.paid) {
            return false;
        }
        settle(pay);
        return true;
    }

    /** The trade number of the user's latest unpaid payment, or null. */
    public synchronized String lastTradeNo(String phone) {
        return pays.values().stream().filter(pay -> !pay.paid && pay.user.phone.equals(phone))
                .map(pay -> pay.outTradeNo).reduce((first, second) -> second).orElse(null);
    }

    /** Signs a user in as /getToken does after a right code, and returns the new token. */
    public synchronized String signIn(String phone) {
        User user = users.containsKey(phone) ? users.get(phone) : addUser(new User(), phone);
        tokens.remove(user.token);
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, user);
        return user.token;
    }

    /** The update notice /updateNotification announces; a null prompt withdraws it. */
    public synchronized void announce(int noticeId, int noticeType, String prompt, String downloadUrl) {
        seed.notice = prompt == null ? null
                : obj("noticeId", noticeId, "noticeType", noticeType, "prompt", prompt, "downloadUrl", downloadUrl);
    }

    /** The operator's review of a submitted identity check. */
    public synchronized void approve(String phone, boolean passed) {
        User user = users.get(phone);
        user.userStatus = passed ? 3 : 4;
        if (user.check != null) {
            user.check.addProperty("checkStatus", passed ? 1 : 2);
        }
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        Object reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                expireBookings();
                reply = route(exchange, body);
            }
        } catch (JsonParseException | IllegalStateException | IndexOutOfBoundsException | NumberFormatException e) {
            reply = 400;
        } catch (Exception e) {
            e.printStackTrace();
            reply = 500;
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply
                : reply instanceof Integer ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg"
                : reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply instanceof Integer ? (Integer) reply : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Returns a JsonObject (JSON reply), a String (HTML page), bytes (a photo) or an HTTP error code. */
    private Object route(HttpExchange exchange, byte[] in) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (seed.pages.containsKey(path)) {
            return seed.pages.get(path);
        } else if (path.matches("/service/photo/\\d+")) {
            int index = Integer.parseInt(path.substring(15));
            return index < photos.size() ? photos.get(index) : 404;
        } else if (path.equals("/rentsvc/consumption/payBalance")) {
            return payBalance(form(exchange.getRequestURI().getRawQuery(), in));
        } else if (path.equals("/service/uploadPhoto")) {
            return upload(exchange.getRequestHeaders().getFirst("Content-Type"), in);
        } else if (!path.startsWith("/service/")) {
            return 404;
        }
        String name = path.substring(8);
        JsonObject b = in.length == 0 ? new JsonObject()
                : new JsonParser().parse(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.isEmpty()) {
            token = str(b, "ticket");
        }
        User u = tokens.get(token);
        if (u == null && !OPEN.contains(name) && !(name.equals("/queryCarStatus") && token.isEmpty())) {
            return 401;
        }
        Order o = u == null ? null : order(u, str(b, "orderId"));
        Car car = cars.get((int) num(b, "carId"));
        switch (name) {
            case "/getVerificationCode": return verificationCode(b);
            case "/getToken": return token(b);
            case "/getUserInfo": return obj("status", "0", "name", u.name, "deposit", u.deposit,
                    "depositStatus", u.depositStatus, "userStatus", u.userStatus, "balance", u.balance,
                    "offenceStatus", u.offenceStatus, "isBlacklistUser", u.isBlacklistUser);
            case "/getMyCheckRecord": return u.check == null ? st("1026") : obj("status", "0", "data", u.check);
            case "/submitCheck": return submitCheck(u, b);
            case "/carParking": return carParking(b);
            case "/carBooking": return carBooking(u, car);
            case "/cancelCarBooking": return cancelBooking(o);
            case "/userOrderStatus": return userOrderStatus(active(u));
            case "/queryCarStatus": return carStatus(u, car);
            case "/rentCar": return rentCar(u, car);
            case "/remoteControl": return remoteControl(u, b, o, car);
            case "/realTimeCost": return realTimeCost(o);
            case "/checkout": return checkout(o);
            case "/getOrderInfoById": return orderInfo(o);
            case "/payOrder": return payOrder(u, b, o);
            case "/payResult": return payResult(u, b);
            case "/getPaymentList": return obj("status", "0", "data", gson.toJsonTree(seed.payments));
            case "/submitPaymentOrder": return submitPayment(u, b);
            case "/deposit": return deposit(u, b);
            case "/getDeposit": return obj("status", "0", "deposit", seed.depositFee);
            case "/refundDeposit": return refundDeposit(u);
            case "/queryTradeRecords": return page("tradeRecords", u.trades, b, trade -> trade);
            case "/queryOrderList": return page("orderList", ordersOf(u), b, this::orderJson);
            case "/queryOffenceRecord": return obj("status", "0", "peccancyList", gson.toJsonTree(u.offences));
            case "/payOffence": return payOffence(u, b);
            case "/nearbyParking": return nearbyParking(b);
            case "/queryReturnAreas": return obj("status", "0", "returnAreas", gson.toJsonTree(seed.areas));
            case "/updateNotification": return seed.notice == null ? st("1049") : merge(st("0"), seed.notice);
            case "/getCouponList": return coupons(u);
            default: return 404;
        }
    }

    // ---- account ----

    private User addUser(User user, String phone) {
        user.phone = phone;
        user.userId = users.size() + 1;
        user.registerTime = now();
        if (user.coupons.isEmpty()) {
            user.coupons.addAll(seed.welcomeCoupons);
        }
        users.put(phone, user);
        return user;
    }

    private JsonObject verificationCode(JsonObject b) {
        String phone = str(b, "phoneNum");
        if (!phone.matches("1\\d{10}")) {
            return obj("resultCode", 1, "resultMessage", "invalid phone number");
        }
        if (seed.unregistrablePhones.contains(phone)) {
            return obj("resultCode", 3, "resultMessage", "this number cannot be registered");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[LocalServer] verification code for " + phone + ": " + code);
        return obj("resultCode", 0, "resultMessage", "sent");
    }

    /** Checks the code; a new phone becomes a new user; a new token ends the user's old session. */
    private JsonObject token(JsonObject b) {
        String phone = str(b, "phoneNum");
        if (!str(b, "verifyCode").equals(codes.get(phone))) {
            return obj("status", 1004);
        }
        codes.remove(phone);
        return obj("status", 0, "accessToken", signIn(phone));
    }

    /** Takes the four uploaded photo URLs; the user is then under audit until approve(). */
    private JsonObject submitCheck(User u, JsonObject b) {
        if (u.userStatus == 3) {
            return obj("resultCode", 2);
        }
        JsonObject check = obj("checkId", ++sequence, "checkStatus", 0, "phoneNumber", u.phone, "submitTime", now());
        for (String key : new String[] {"mainDrivingLicense", "viceDrivingLicense", "mainIdCardLicense", "groupDrivingLicense"}) {
            if (str(b, key).isEmpty()) {
                return obj("resultCode", 1);
            }
            check.addProperty(key, str(b, key));
        }
        u.check = check;
        u.userStatus = 2;
        return obj("resultCode", 0);
    }

    /** The code that keeps this user from taking a car, or null. */
    private String refusal(User u) {
        Order o = active(u);
        return u.isBlacklistUser == 1 ? "1060" : u.manualReview == 1 ? "1055" : u.userStatus == 2 ? "1036" : u.userStatus != 3 ? "1035"
                : u.depositStatus != 1 ? (u.depositStatus == 2 ? "1023" : "1022") : u.offenceStatus == 2 ? "1052"
                : o != null ? (o.status == UNPAID ? "1025" : "1024") : null;
    }

    // ---- cars and orders ----

    /** Idle cars within distance km of lat/lng, nearest first. */
    private JsonObject carParking(JsonObject b) {
        JsonArray list = new JsonArray();
        for (Car car : near(cars.values(), b, num(b, "distance") * 1000)) {
            if (car.status == 0) {
                list.add(carJson(car, distance(b, car)));
            }
        }
        return obj("status", "0", "carParking", list);
    }

    /** meters is the distance from the asker in metres, or negative when unknown. */
    private static JsonObject carJson(Car c, double meters) {
        return obj("address", c.address, "brand", c.brand, "carId", c.carId,
                "distance", meters < 0 ? "" : String.valueOf(Math.round(meters)), "lat", c.lat, "lng", c.lng,
                "model", c.model, "picture", c.picture, "plateNumber", c.plateNumber, "seatNumber", c.seatNumber,
                "sn", c.sn, "xkm", String.valueOf(c.xkm), "permin", c.permin, "perkm", c.perkm);
    }

    private JsonObject carBooking(User u, Car car) {
        String refused = refusal(u);
        if (refused != null || car == null || car.status != 0) {
            return st(refused != null ? refused : car == null ? "1017" : car.status == RESERVED ? "1018" : "1019");
        }
        Order o = newOrder(u, car);
        return obj("status", "0", "carBook", merge(obj("bookStatus", 0, "orderId", o.orderId,
                "countdown", reserveMillis()), charging(car)));
    }

    private JsonObject cancelBooking(Order o) {
        if (o == null || o.status != RESERVED) {
            return o == null || o.status == CANCELLED ? st("1001") : obj("status", "0", "cancelStatus", 1053);
        }
        o.status = CANCELLED;
        o.endTime = now();
        o.car.status = 0;
        return obj("status", "0", "cancelStatus", 0, "surveyPageUrl", url() + "/survey.html");
    }

    /** orderType 1 and when to give the charge notice for a reservation of an auto-charging car, else 0. */
    private JsonObject charging(Car car) {
        return !car.autoCharging ? obj("orderType", 0) : obj("orderType", 1,
                "autoChargingCountdown", seed.autoChargingMinutes * 60000L, "autoChargingNotice", seed.autoChargingNotice);
    }

    /** isBook "3" no order, "4" reserved, "5" in use, "6" returned and unpaid. */
    private JsonObject userOrderStatus(Order o) {
        if (o == null) {
            return obj("status", "0", "userBookCar", obj("isBook", "3"));
        }
        JsonObject book = obj("isBook", o.status == RESERVED ? "4" : o.status == IN_USE ? "5" : "6",
                "orderId", o.orderId, "bookTime", format(o.bookTime),
                "countdown", o.status == RESERVED ? o.bookTime + reserveMillis() - now() : 0, "orderSource", 1,
                "flushFrequency", seed.pollSeconds, "carParkingInfo", carJson(o.car, -1));
        merge(book, o.status == RESERVED ? charging(o.car) : obj("orderType", 0));
        return obj("status", "0", "userBookCar", o.status == UNPAID ? merge(book, costJson(o)) : book);
    }

    /** The car, and the asking user when logged in (a scanned car may be looked at logged out). */
    private JsonObject carStatus(User u, Car c) {
        if (c == null) {
            return st("1017");
        }
        JsonObject reply = obj("status", "0", "carInfo", obj("brand", c.brand, "carId", c.carId,
                "kmPrice", String.valueOf(c.perkm), "mileage", String.valueOf(c.mileage), "model", c.model,
                "picture", c.picture, "plateNumber", c.plateNumber, "seatNumber", c.seatNumber, "status", c.status,
                "timePrice", String.valueOf(c.permin)));
        if (u != null) {
            reply.add("userInfo", obj("balance", u.balance, "deposit", u.deposit, "depositStatus", u.depositStatus,
                    "phoneNumber", u.phone, "registerTime", u.registerTime, "status", u.userStatus,
                    "userId", u.userId, "userName", u.name));
        }
        return reply;
    }

    /** Starts the ride on the user's reservation of this car, or on an idle car (scan), and unlocks it. */
    private JsonObject rentCar(User u, Car car) {
        Order o = active(u);
        if (o == null || o.car != car || o.status == UNPAID) {
            String refused = car == null ? "1017" : refusal(u);
            if (refused != null || car.status != 0) {
                return st(refused != null ? (refused.equals("1025") ? "1016" : refused) : car.status == RESERVED ? "1018" : "1019");
            }
            o = newOrder(u, car);
        }
        unlock(o);
        return obj("status", "0", "orderId", o.orderId);
    }

    /** Whistle works on an idle car or the user's own; the doors only on the user's reserved or running order. */
    private JsonObject remoteControl(User u, JsonObject b, Order o, Car car) {
        String command = str(b, "order");
        Order mine = active(u);
        if (car == null || command.equals("Whistle")) {
            boolean busy = car != null && car.status != 0 && (mine == null || mine.car != car);
            if (car != null && !busy) {
                System.out.println("[LocalServer] car " + car.plateNumber + " whistles");
            }
            return st(car == null ? "1017" : busy ? (car.status == RESERVED ? "1018" : "1019") : "0");
        } else if (o == null || o.car != car || o.status == CANCELLED || o.status == UNPAID || o.status == PAID) {
            return st(o == null || o.car != car || o.status == CANCELLED ? "1001" : o.status == UNPAID ? "1016" : "1007");
        } else if (command.equals("UnlockDoor")) {
            unlock(o);
            return obj("status", "0", "frequence", seed.pollSeconds);
        }
        return st(command.equals("LockDoor") && o.status == IN_USE ? "0" : "1002");
    }

    private JsonObject realTimeCost(Order o) {
        if (o == null || o.status != IN_USE) {
            return st("1002");
        }
        price(o);
        return obj("status", "0", "totalPrice", o.fee, "perkm", o.perkm, "permin", o.permin, "useKm", o.mileage,
                "useTime", o.costTime, "xkm", String.valueOf(o.car.xkm), "lat", o.car.lat, "lng", o.car.lng);
    }

    /** Ends the ride where the car stands, which must be in a return area; paid is "0" only when nothing is owed. */
    private JsonObject checkout(Order o) {
        if (o == null || o.status != IN_USE) {
            return st(o == null ? "1001" : o.status == UNPAID ? "1016" : o.status == PAID ? "1007" : "1002");
        } else if (seed.areas.stream().noneMatch(area -> inside(area, o.car))) {
            return st("1006");
        }
        o.endTime = now();
        price(o);
        o.car.status = 0;
        o.status = o.fee > 0 ? UNPAID : PAID;
        o.payType = o.status == PAID ? 2 : -1;
        JsonObject reply = merge(obj("status", "0", "paid", o.status == PAID ? "0" : "1"), costJson(o));
        return o.status == PAID ? merge(reply, obj("payType", 2)) : reply;
    }

    private JsonObject orderInfo(Order o) {
        if (o == null) {
            return st("1001");
        }
        price(o);
        return obj("status", "0", "questionnaireURL", url() + "/questionnaire.html", "data", obj("costTime", o.costTime, "mileage", o.mileage, "payType", o.payType,
                "beginKm", o.beginKm, "endKm", o.beginKm + o.mileage, "totalPrice", o.fee, "perkm", o.perkm,
                "permin", o.permin, "beginTime", format(o.beginTime), "endTime", format(o.endTime), "status", o.status));
    }

    private JsonElement orderJson(Order o) {
        return obj("orderId", o.orderId, "status", o.status, "bookTime", o.bookTime, "beginTime", o.beginTime,
                "endTime", o.endTime, "mileage", o.mileage, "costTime", o.costTime,
                "mileagePrice", money(o.mileage * o.perkm), "minutesPrice", money(minutes(o) * o.permin),
                "price", o.fee, "perkm", o.perkm, "permin", o.permin, "payType", o.payType,
                "brand", o.car.brand, "model", o.car.model, "plateNumber", o.car.plateNumber);
    }

    private JsonObject costJson(Order o) {
        return obj("costTime", o.costTime, "fee", o.fee, "perkm", o.perkm, "permin", o.permin, "mileage", o.mileage,
                "questionnaireURL", url() + "/questionnaire.html");
    }

    /** Whether the point lies in the area's polygon (a ray from it crosses the edges an odd number of times). */
    private static boolean inside(Area area, Point p) {
        boolean in = false;
        for (int i = 0, j = area.coordinates.size() - 1; i < area.coordinates.size(); j = i++) {
            Point a = area.coordinates.get(i), b = area.coordinates.get(j);
            if ((a.lat > p.lat) != (b.lat > p.lat) && p.lng < (b.lng - a.lng) * (p.lat - a.lat) / (b.lat - a.lat) + a.lng) {
                in = !in;
            }
        }
        return in;
    }

    private Order newOrder(User u, Car car) {
        Order o = new Order();
        o.orderId = "O" + (++sequence);
        o.user = u;
        o.car = car;
        o.status = RESERVED;
        o.bookTime = now();
        o.perkm = (float) car.perkm;
        o.permin = (float) car.permin;
        car.status = RESERVED;
        orders.add(o);
        return o;
    }

    /** Unlocking a reserved car starts the ride. */
    private static void unlock(Order o) {
        if (o.status == RESERVED) {
            o.status = IN_USE;
            o.beginTime = now();
            o.beginKm = o.car.mileage;
            o.car.status = IN_USE;
        }
    }

    /** Fee of a running ride: every begun minute at permin plus every km at perkm. */
    private static void price(Order o) {
        if (o.beginTime > 0) {
            o.costTime = (o.endTime > 0 ? o.endTime : now()) - o.beginTime;
            if (o.status == IN_USE) {
                o.fee = money(minutes(o) * o.permin + o.mileage * o.perkm);
            }
        }
    }

    private static long minutes(Order o) {
        return (long) Math.ceil(o.costTime / 60000.0);
    }

    private long reserveMillis() {
        return seed.reserveMinutes * 60000L;
    }

    /** A reservation not taken up in time is cancelled and frees its car. */
    private void expireBookings() {
        for (Order o : orders) {
            if (o.status == RESERVED && now() - o.bookTime >= reserveMillis()) {
                o.status = CANCELLED;
                o.endTime = now();
                o.car.status = 0;
            }
        }
    }

    /** The user's latest reserved, running or unpaid order, or null. */
    private Order active(User u) {
        return ordersOf(u).stream().filter(o -> o.status == RESERVED || o.status == IN_USE || o.status == UNPAID)
                .reduce((first, second) -> second).orElse(null);
    }

    private Order order(User u, String orderId) {
        return ordersOf(u).stream().filter(o -> o.orderId.equals(orderId)).findFirst().orElse(null);
    }

    private List<Order> ordersOf(User u) {
        return orders.stream().filter(o -> o.user == u).collect(Collectors.toList());
    }

    // ---- payments ----

    private JsonObject payOrder(User u, JsonObject b, Order o) {
        if (o == null || o.status != UNPAID) {
            return st(o == null ? "1001" : o.status == PAID ? "1007" : "1005");
        }
        int payType = (int) num(b, "payType");
        return bill(merge(costJson(o), obj("payType", payType)), u, "order", o, o.fee, o.fee, payType);
    }

    private JsonObject payResult(User u, JsonObject b) {
        Pay pay = pays.get(str(b, "outTradeNo"));
        return st(pay == null || pay.user != u ? "1013" : pay.paid ? "0" : "1");
    }

    private JsonObject submitPayment(User u, JsonObject b) {
        int payType = (int) num(b, "payType");
        for (Payment p : seed.payments) {
            if (p.paymentId == (int) num(b, "paymentId") && payType != 2) {
                return bill(obj("fee", p.paymentAmount), u, "topup", null, p.paymentAmount, p.amount, payType);
            }
        }
        return st(payType == 2 ? "1014" : "1013");
    }

    private JsonObject deposit(User u, JsonObject b) {
        float fee = (float) num(b, "fee");
        if (u.depositStatus != 0 || money(fee) != money(seed.depositFee)) {
            return st(u.depositStatus == 1 ? "1021" : u.depositStatus == 2 ? "1023" : "1013");
        }
        return bill(obj("fee", fee), u, "deposit", null, fee, fee, (int) num(b, "payType"));
    }

    /** The deposit goes back through the channel it came by: the user stays "refunding". */
    private JsonObject refundDeposit(User u) {
        Order o = active(u);
        if (u.depositStatus != 1 || o != null) {
            return st(u.depositStatus == 2 ? "1023" : u.depositStatus != 1 ? "1022" : o.status == UNPAID ? "1025" : "1024");
        }
        u.depositStatus = 2;
        return obj("status", "0", "refundResultPageUrl", url() + "/refund_result.html");
    }

    private JsonObject payOffence(User u, JsonObject b) {
        float fee = (float) num(b, "fee");
        int payType = (int) num(b, "payType");
        return fee <= 0 ? st("1013") : bill(obj("fee", fee, "payType", payType), u, "offence", null, fee, fee, payType);
    }

    private Pay newPay(User u, String kind, Order o, float fee, float amount, int payType) {
        Pay pay = new Pay();
        pay.outTradeNo = "T" + now() + (++sequence);
        pay.kind = kind;
        pay.user = u;
        pay.order = o;
        pay.fee = fee;
        pay.amount = amount;
        pay.payType = payType;
        pays.put(pay.outTradeNo, pay);
        return pay;
    }

    /**
     * Adds the status to the reply: payType 2 pays from the balance at once ("1012", or "1040" when
     * it is too low); 1 WeChat, 3 UnionPay and 4 Alipay add the payInfo and the Alipay orderInfo
     * string and stay unpaid ("0").
     */
    private JsonObject bill(JsonObject reply, User u, String kind, Order o, float fee, float amount, int payType) {
        if (payType == 2 && u.balance >= fee) {
            u.balance = money(u.balance - fee);
            settle(newPay(u, kind, o, fee, amount, payType));
            return merge(reply, st("1012"));
        } else if (payType != 1 && payType != 3 && payType != 4) {
            return merge(reply, st(payType == 2 ? "1040" : "1013"));
        }
        Pay pay = newPay(u, kind, o, fee, amount, payType);
        long seconds = now() / 1000;
        String nonce = Long.toHexString(random.nextLong());
        reply.add("payInfo", obj("appid", "localserver", "partnerId", "localserver", "prepayId", "wx" + pay.outTradeNo,
                "nonceStr", nonce, "timeStamp", seconds, "packageData", "Sign=WXPay", "signType", "MD5",
                "paySign", sign(pay.outTradeNo, nonce, seconds), "type", payType, "outTradeNo", pay.outTradeNo));
        reply.addProperty("orderInfo", "out_trade_no=" + pay.outTradeNo + "&total_amount=" + fee);
        return merge(reply, st("0"));
    }

    private static String sign(String tradeNo, String nonce, long seconds) {
        return String.format("%08X", (tradeNo + nonce + seconds).hashCode());
    }

    /** Applies a payment; one made twice for the same order or deposit changes nothing more. */
    private void settle(Pay pay) {
        User u = pay.user;
        pay.paid = true;
        if (pay.kind.equals("order") ? pay.order.status == PAID : pay.kind.equals("deposit") && u.depositStatus == 1) {
            return;
        } else if (pay.kind.equals("order")) {
            pay.order.status = PAID;
            pay.order.payType = pay.payType;
        } else if (pay.kind.equals("deposit")) {
            u.depositStatus = 1;
            u.deposit = pay.fee;
        } else if (pay.kind.equals("offence")) {
            u.offenceStatus = 0;
        } else {
            u.balance = money(u.balance + pay.amount);
        }
        int tradeType = pay.kind.equals("order") ? 3 : pay.kind.equals("deposit") ? 4 : pay.kind.equals("offence") ? 6 : 1;
        trade(u, tradeType, pay.payType, pay.fee);
        if (pay.amount > pay.fee) {
            trade(u, 10, pay.payType, money(pay.amount - pay.fee));
        }
    }

    /** tradeType 1 recharge, 3 ride, 4 deposit, 6 offence, 10 recharge bonus; payType 1 WeChat, 2 balance, 4 Alipay, 5 online. */
    private static void trade(User u, int tradeType, int payType, double amount) {
        u.trades.add(obj("payType", payType, "tradeType", tradeType, "tradeAmount", amount, "tradeDate", now()));
    }

    /**
     * cn.solvavan top-up: form fields customerId (the user id or phone), orderPrice, paymentType 2
     * WeChat / 3 UnionPay. Code "10000" with the WeChat fields or the UnionPay tn in data.
     */
    private JsonObject payBalance(Map<String, String> f) {
        String customer = f.get("customerId"), type = f.get("paymentType");
        User u = users.values().stream().filter(x -> String.valueOf(x.userId).equals(customer) || x.phone.equals(customer))
                .findFirst().orElse(null);
        float amount = money(f.containsKey("orderPrice") ? Float.parseFloat(f.get("orderPrice")) : -1);
        if (u == null || amount <= 0 || !("2".equals(type) || "3".equals(type))) {
            return obj("code", u == null ? "10001" : "10002", "message", u == null ? "unknown customer" : "invalid amount or type");
        }
        Pay pay = newPay(u, "topup", null, amount, amount, "2".equals(type) ? 1 : 5);
        String nonce = Long.toHexString(random.nextLong());
        long seconds = now() / 1000;
        return obj("code", "10000", "message", "ok", "data", "3".equals(type) ? obj("tn", pay.outTradeNo)
                : obj("appid", "localserver", "partnerid", "localserver", "prepayid", "wx" + pay.outTradeNo,
                "noncestr", nonce, "timestamp", String.valueOf(seconds), "sign", sign(pay.outTradeNo, nonce, seconds),
                "wx_package", "Sign=WXPay", "amount", String.valueOf(amount), "orderId", pay.outTradeNo,
                "orderSn", pay.outTradeNo));
    }

    // ---- places, coupons, uploads ----

    /** Parking lots within distance metres of lat/lng, nearest first. */
    private JsonObject nearbyParking(JsonObject b) {
        JsonArray list = new JsonArray();
        for (Lot lot : near(seed.lots, b, num(b, "distance"))) {
            list.add(obj("address", lot.address, "distance", distance(b, lot), "id", lot.id,
                    "lat", lot.lat, "lng", lot.lng, "name", lot.name, "radius", lot.radius));
        }
        return obj("status", "0", "parkingList", list);
    }

    /** The places within maxMeters of the body's lat/lng, nearest first. */
    private static <T extends Point> List<T> near(Collection<T> all, JsonObject b, double maxMeters) {
        return all.stream().filter(place -> distance(b, place) <= maxMeters)
                .sorted(Comparator.comparingDouble(place -> distance(b, place))).collect(Collectors.toList());
    }

    private JsonObject coupons(User u) {
        JsonArray cash = new JsonArray(), special = new JsonArray();
        for (Coupon c : u.coupons) {
            ("special".equals(c.kind) ? special : cash).add(gson.toJsonTree(c));
        }
        return obj("status", "0", "cashCoupons", cash, "specialCoupons", special);
    }

    /** Keeps the file part of a multipart upload in memory and answers its URL. */
    private JsonObject upload(String contentType, byte[] in) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String text = new String(in, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        photos.add(Arrays.copyOfRange(in, start, text.lastIndexOf("\r\n" + boundary)));
        return obj("photoUrl", url() + "/photo/" + (photos.size() - 1));
    }

    // ---- helpers ----

    /** Page pageNum (from 0) of a list, newest first. */
    private <T> JsonObject page(String key, List<T> all, JsonObject b, Function<T, JsonElement> toJson) {
        int page = Math.max(0, (int) num(b, "pageNum"));
        List<T> newestFirst = new ArrayList<>(all);
        Collections.reverse(newestFirst);
        JsonArray list = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(newestFirst.size(), (page + 1) * PAGE_SIZE); i++) {
            list.add(toJson.apply(newestFirst.get(i)));
        }
        return obj("status", "0", "pageNum", page, "hasMore", newestFirst.size() > (page + 1) * PAGE_SIZE ? 1 : 0, key, list);
    }

    /** Key/value pairs to a JSON object; null values are left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) pairs[i], v.toString());
            }
        }
        return o;
    }

    private static JsonObject st(String status) {
        return obj("status", status);
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A number from the body; -1 when absent or not a number. */
    private static double num(JsonObject b, String key) {
        try {
            return b.get(key).getAsDouble();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static float money(double value) {
        return Math.round(value * 100) / 100f;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String format(long time) {
        return time <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** Great-circle distance in metres from the body's lat/lng to a place. */
    private static double distance(JsonObject b, Point p) {
        double rad = Math.PI / 180, lat = num(b, "lat"), a = Math.sin((p.lat - lat) * rad / 2);
        double c = Math.sin((p.lng - num(b, "lng")) * rad / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat * rad) * Math.cos(p.lat * rad) * c * c));
    }

    /** Fields from the query and a form-encoded body. */
    private static Map<String, String> form(String query, byte[] in) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : (query + "&" + new String(in, StandardCharsets.UTF_8).trim()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
