// Stand-in of the app's back end for runs and tests: its data (seeded from seed.json, kept in memory) and the rules of every call.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * What the back end knows and the rules of its calls. Every call after the login names the user and
 * carries the token the login handed out; a token that is not the user's current one gets -101 (the app
 * shows "signed in on another device"). Error codes are the app's: 0 done, -1 refused, -5/-6/-7 phone,
 * e-mail, user name taken, -9 no such transaction, -12 unknown e-mail, -14 unknown merchant. Status codes
 * are the history's: 0 pending, 7 void, 8 success, 9 failed, 22 pre-authorised, 23 released.
 */
public class State {

    public static final int PENDING = 0, VOID = 7, SUCCESS = 8, FAILED = 9, PRE_AUTH = 22, RELEASED = 23;

    /** Path under which stored pictures are served (GET), on any of the app's hosts. */
    static final String IMAGES = "/MobilePayApi/Images/";
    private static final String IMAGE_URL = "https://qrpay.example" + IMAGES;
    private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    List<Merchant> merchants = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    /** Reference numbers handed out by DirectPayCreateRefNo and not yet used by an order. */
    List<String> openRefNos = new ArrayList<>();
    /** E-mails for which a password reset was requested. */
    List<String> passwordResets = new ArrayList<>();
    /** Stored pictures: file name to Base64. */
    Map<String, String> images = new LinkedHashMap<>();
    /** The Realtime Database tree (node "version": dpp_code, pin). */
    JsonObject database = new JsonObject();
    long lastConfirmId;
    long lastProductId;
    int lastRefNo;
    int lastImage;
    long lastTimestamp;

    public static class Merchant {
        public String code, name, currency, country, countryCode, key, xfield1, backendUrl, responseUrl;
        public List<PaymentMethod> paymentMethods = new ArrayList<>();
        public GooglePay googlePay;
    }

    public static class PaymentMethod {
        public int id;
        public String currency, instrument;
    }

    public static class GooglePay {
        public String processorName, gatewayMerchantId, environment, responseDomain;
        public List<String> cardNetworks = new ArrayList<>();
        public boolean requireCvc2;
    }

    public static class User {
        public String userName, password, fullName, email, phone, merchantCode, dateOfBirth, type, agentCode,
                description, imagePath = "", pin, authentication, deviceId, deviceToken;
    }

    public static class Category {
        public int id;
        public String name, merchantCode;
    }

    public static class Product {
        public String id, code, name, merchantCode, currency, description, imagePath = "";
        public BigDecimal price;
        public List<Integer> categories = new ArrayList<>();
    }

    /** An order and, once paid (or tried), its payment: the history shows the orders a user made. */
    public static class Order {
        public String confirmId, refNo, merchantCode, userName, orderType, currency, paymentType, prodDesc,
                customerName, customerEmail, customerContact, customerPostCode, remark, description, transId,
                discount, createDate, paymentDate;
        public BigDecimal amount;
        public int status, voidStatus, paymentId;
        /** Seconds; unique, the app keys its history rows by it. */
        public long timestamp;
        /** Confirm ids of the orders this one pays together (over-counter QR). */
        public List<String> parts = new ArrayList<>();
        public List<Line> lines = new ArrayList<>();
    }

    public static class Line {
        public String productId;
        public int quantity;
        public BigDecimal price, discount;
    }

    public static State seed() {
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            State state = GSON.fromJson(in, State.class);
            for (Order o : state.orders) {
                if (o.timestamp == 0) {
                    o.timestamp = Math.max(LocalDateTime.parse(o.createDate, DATE).toEpochSecond(ZONE), state.lastTimestamp + 1);
                    state.lastTimestamp = o.timestamp;
                }
            }
            return state;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static State fromJson(String json) {
        return GSON.fromJson(json, State.class);
    }

    String toJson() {
        return GSON.toJson(this);
    }

    // ---- what tests may look at

    public User user(String userName) {
        for (User u : users) {
            if (u.userName.equalsIgnoreCase(userName)) return u;
        }
        return null;
    }

    public Merchant merchant(String code) {
        for (Merchant m : merchants) {
            if (m.code.equalsIgnoreCase(code)) return m;
        }
        return null;
    }

    public Order order(String confirmId) {
        for (Order o : orders) {
            if (o.confirmId.equals(confirmId)) return o;
        }
        return null;
    }

    public Order orderByRefNo(String refNo) {
        for (Order o : orders) {
            if (o.refNo.equals(refNo)) return o;
        }
        return null;
    }

    public Product product(String id) {
        for (Product p : products) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    public List<Category> categories() { return categories; }
    public List<Product> products() { return products; }
    public List<Order> orders() { return orders; }
    public List<String> openRefNos() { return openRefNos; }
    public List<String> passwordResets() { return passwordResets; }

    /** Sets the database node "version" that the dashboard reads. */
    public void setVersion(int dppCode, int pin) {
        JsonObject version = new JsonObject();
        version.addProperty("dpp_code", dppCode);
        version.addProperty("pin", pin);
        database.add("version", version);
    }

    /** A stored picture (the name is the last part of its URL), or null. */
    public byte[] image(String name) {
        String base64 = images.get(name);
        return base64 == null ? null : Base64.getDecoder().decode(base64);
    }

    /** GET /qr/<reference>.png: a PNG of a QR code that encodes the reference. */
    public byte[] qrImage(String reference) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(reference, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage picture = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET <path>.json of the Realtime Database REST: the node, or null when there is none. */
    public JsonElement database(String path) {
        JsonElement node = database;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node == null ? JsonNull.INSTANCE : node;
    }

    // ---- account

    Map<String, Object> login(Map<String, String> p) {
        User u = user(p.get("UserName"));
        String merchantCode = p.getOrDefault("MerchantCode", "");
        if (u == null || !u.password.equals(p.get("UserPass"))
                || (!merchantCode.isEmpty() && !merchantCode.equalsIgnoreCase(u.merchantCode)))
            return reply(-1, "Wrong user name or password");
        Merchant m = merchant(u.merchantCode);
        u.authentication = token();
        u.deviceId = p.get("DeviceId");
        u.deviceToken = p.get("DeviceTokenId");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("MerchantCode", m.code);
        d.put("ImagePath", u.imagePath);
        d.put("UserName", u.userName);
        d.put("Authentication", u.authentication);
        d.put("Currency", m.currency);
        d.put("Description", u.fullName);
        d.put("CountryCode", m.countryCode);
        d.put("CountryCode2", m.country);
        d.put("xfield1", m.xfield1);
        return reply(0, "", d);
    }

    Map<String, Object> register(Map<String, String> p) {
        String userName = p.getOrDefault("UserName", "").trim();
        String email = p.getOrDefault("Email", "").trim();
        String phone = p.getOrDefault("MobilePhone", "").trim();
        if (userName.isEmpty() || p.getOrDefault("UserPass", "").isEmpty())
            return reply(-1, "User name and password are required");
        if (user(userName) != null) return reply(-7, "The user name is used by another account");
        for (User u : users) {
            if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) return reply(-6, "The e-mail is used by another account");
        }
        for (User u : users) {
            if (!phone.isEmpty() && phone.equals(u.phone)) return reply(-5, "The phone number is used by another account");
        }
        Merchant m = merchant(p.get("MerchantCode"));
        if (m == null) return reply(-14, "The merchant code does not exist");
        User u = new User();
        u.userName = userName;
        u.password = p.get("UserPass");
        u.fullName = p.get("Fullname");
        u.email = email;
        u.phone = phone;
        u.dateOfBirth = p.get("DateOfBirth");
        u.type = p.get("IorM");
        u.merchantCode = m.code;
        u.agentCode = p.get("AgentCode");
        u.description = p.get("Description");
        users.add(u);
        return reply(0, "The account has been created");
    }

    Map<String, Object> resetPassword(Map<String, String> p) {
        String email = p.getOrDefault("eMailReset", "").trim();
        for (User u : users) {
            if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) {
                // Nothing is sent although the reply says so: the address is only added to
                // passwordResets, where tests read it.
                passwordResets.add(u.email);
                return reply(0, "A link to reset the password has been sent to " + u.email);
            }
        }
        return reply(-12, "The e-mail does not belong to any account");
    }

    /** One form field, ChangeInput: JSON with UserName, Authentication, OldPwd, NewPwd. */
    Map<String, Object> changePassword(Map<String, String> p) {
        JsonObject in;
        try {
            in = new JsonParser().parse(p.getOrDefault("ChangeInput", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(-1, "ChangeInput is not a JSON object");
        }
        User u = signedIn(str(in, "UserName"), str(in, "Authentication"));
        if (u == null) return signedOut();
        if (!u.password.equals(str(in, "OldPwd"))) return reply(-1, "The old password is not correct");
        String newPassword = str(in, "NewPwd");
        if (newPassword == null || newPassword.isEmpty()) return reply(-1, "The new password is empty");
        u.password = newPassword;
        return reply(0, "The password has been changed");
    }

    /** Stores the picture; its URL comes back as ErrorMessage and is the user's ImagePath from now on. */
    Map<String, Object> uploadProfileImage(Map<String, String> p) {
        User u = signedIn(p.get("userName"), p.get("Authentication"));
        if (u == null) return signedOut();
        String name = storeImage("profile_" + u.userName.replaceAll("[^A-Za-z0-9]", "_"), p.get("imgStr"));
        if (name == null) return reply(-1, "No valid image");
        u.imagePath = IMAGE_URL + name;
        return reply(0, u.imagePath);
    }

    Map<String, Object> requestPinReset(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        String merchantCode = p.getOrDefault("MerchantCode", "");
        if (!merchantCode.isEmpty() && !merchantCode.equalsIgnoreCase(u.merchantCode))
            return reply(-14, "The merchant code does not exist");
        // The new PIN, six digits with leading zeros (e.g. 4217 becomes 004217), is only stored on
        // the user and not sent, though the reply says it was.
        u.pin = String.format("%06d", RANDOM.nextInt(1000000));
        return reply(0, "A new PIN has been sent to " + u.email);
    }

    Map<String, Object> changePin(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        if (u.pin == null || !u.pin.equals(p.get("OldPin"))) return reply(-1, "The old PIN is not correct");
        String newPin = p.getOrDefault("NewPin", "");
        if (!newPin.matches("[0-9]{4,6}")) return reply(-1, "The new PIN must have 4 to 6 digits");
        u.pin = newPin;
        return reply(0, "The PIN has been changed");
    }

    Map<String, Object> updateDeviceToken(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        u.deviceId = p.get("DeviceId");
        u.deviceToken = p.get("DeviceTokenId");
        return reply(0, "The device token has been updated");
    }

    // ---- payments (m = authentication|user name|merchant code or confirm id)

    Map<String, Object> paymentMethods(Map<String, String> p) {
        String[] m = parts(p.get("m"));
        User u = signedIn(m[1], m[0]);
        if (u == null) return signedOut();
        Merchant merchant = merchant(m[2]);
        if (merchant == null || !merchant.code.equals(u.merchantCode))
            return reply(-14, "The merchant code does not exist", new ArrayList<>());
        List<Object> data = new ArrayList<>();
        for (PaymentMethod pm : merchant.paymentMethods) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("PM_Id", pm.id);
            d.put("PM_CurrencyCode", pm.currency);
            d.put("PM_Instrument", pm.instrument);
            data.add(d);
        }
        return reply(0, "", data);
    }

    Map<String, Object> merchantKey(Map<String, String> p) {
        String[] m = parts(p.get("m"));
        User u = signedIn(m[1], m[0]);
        if (u == null) return signedOut();
        Merchant merchant = merchant(m[2]);
        if (merchant == null || !merchant.code.equals(u.merchantCode)) return reply(-14, "The merchant code does not exist");
        return reply(0, "", merchant.key);
    }

    Map<String, Object> transactionStatus(Map<String, String> p) {
        String[] m = parts(p.get("m"));
        User u = signedIn(m[1], m[0]);
        if (u == null) return signedOut();
        Order o = orderOf(u, m[2]);
        if (o == null) return reply(-9, "The transaction does not exist");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ConfirmID", o.confirmId);
        d.put("RefNo", o.refNo);
        d.put("TransId", o.transId);
        d.put("Amount", money(o.amount));
        d.put("Currency", o.currency);
        d.put("Status", o.status);
        return reply(0, "", d);
    }

    /**
     * Pay options (Retrofit): a new order of Amount; a reference number from DirectPayCreateRefNo is taken
     * over, and an order already made under the reference number is paid as it is.
     */
    Map<String, Object> createOrder(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        BigDecimal amount = amount(p.get("Amount"));
        if (amount == null || amount.signum() <= 0) return reply(-1, "Invalid amount");
        String refNo = null;
        for (String key : new String[]{"OrderId", "MerchantCode"}) {
            if (p.get(key) != null && openRefNos.remove(p.get(key))) {
                refNo = p.get(key);
                break;
            }
        }
        Order made = refNo == null ? orderByRefNo(p.get("MerchantCode")) : null;
        if (made != null && made.status == PENDING && u.merchantCode.equals(made.merchantCode)) {
            // An order the server made already (Mini POS, over-counter QR) is the one that is paid.
            made.paymentType = p.get("PaymentType");
            made.paymentId = number(p.get("PaymentId"), 0);
            return reply(0, "", orderData(made));
        }
        Merchant m = merchant(u.merchantCode);
        // The app's order (directpay PaymentOrder) puts the product/service in OrderId, the remark in
        // Currency and the e-mail in ProductName; the currency is the merchant's (MerchantCurrency).
        Order o = newOrder(u, "DRP", amount, currency(p.get("MerchantCurrency"), m.currency), refNo);
        o.prodDesc = nonEmpty(p.get("OrderId"), p.get("ProductName"));
        o.customerName = p.get("CustomerName");
        o.customerEmail = p.get("ProductName");
        o.paymentType = p.get("PaymentType");
        o.remark = nonEmpty(p.get("Remark"), p.get("Currency"));
        o.paymentId = number(p.get("PaymentId"), 0);
        return reply(0, "", orderData(o));
    }

    /** Its reader takes a reply only with both ErrorCode and Data, the signed-out one too. */
    Map<String, Object> createRefNo(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return reply(-101, "The account has signed in on another device", "");
        String refNo = newRefNo(merchant(u.merchantCode));
        openRefNos.add(refNo);
        return reply(0, "", refNo);
    }

    /** The payment's outcome: status (8 success, 9 failed, 22 pre-authorised, 7 void), type, TransId, Discount. */
    Map<String, Object> doPayment(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        Order o = orderOf(u, p.get("ConfirmID"));
        if (o == null) return reply(-9, "The transaction does not exist");
        if (o.status == SUCCESS) return reply(-1, "The transaction has been paid already");
        int status;
        try {
            status = Integer.parseInt(p.get("status"));
        } catch (NumberFormatException e) {
            return reply(-1, "Unknown status");
        }
        if (p.containsKey("paymentType")) o.paymentType = p.get("paymentType");
        if (p.containsKey("description")) o.description = p.get("description");
        if (p.containsKey("TransId")) o.transId = p.get("TransId");
        if (p.containsKey("Discount")) o.discount = p.get("Discount");
        if (o.userName == null) o.userName = u.userName;
        o.paymentDate = now();
        setStatus(o, status);
        return reply(0, "");
    }

    /** A scanned QR code: the order with that confirm id (status 8 once paid). */
    Map<String, Object> paymentInfo(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        Order o = orderOf(u, p.get("ConfirmID"));
        if (o == null) return reply(-9, "The transaction does not exist");
        return reply(0, "", orderData(o));
    }

    /** Over the counter: one new order paying the orders of listId ("id|id|") together. */
    Map<String, Object> combineOrders(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        Set<String> ids = options(p.get("listId"));
        if (ids.isEmpty()) return reply(-1, "No order to pay");
        BigDecimal total = BigDecimal.ZERO;
        String currency = null;
        StringBuilder desc = new StringBuilder();
        for (String id : ids) {
            Order part = orderOf(u, id);
            if (part == null) return reply(-9, "The transaction " + id + " does not exist");
            if (part.status == SUCCESS) return reply(-1, "The order " + id + " has been paid already");
            if (currency != null && !currency.equals(part.currency)) return reply(-1, "The orders have different currencies");
            currency = part.currency;
            total = total.add(part.amount);
            desc.append(desc.length() > 0 ? ", " : "").append(nonEmpty(part.prodDesc, part.confirmId));
        }
        Order o = newOrder(u, "OTC", total, currency, null);
        o.parts.addAll(ids);
        o.prodDesc = desc.toString();
        return reply(0, "", orderData(o));
    }

    /** Pages of the user's orders, newest first; PaymentType and OrderType filter by "a|b" lists when not empty. */
    Map<String, Object> history(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        int page = number(p.get("pageNumber"), 1);
        int size = number(p.get("pageSize"), 15);
        Set<String> paymentTypes = options(p.get("PaymentType"));
        Set<String> orderTypes = options(p.get("OrderType"));
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) {
            if (u.userName.equalsIgnoreCase(o.userName)
                    && (paymentTypes.isEmpty() || paymentTypes.contains(o.paymentType))
                    && (orderTypes.isEmpty() || orderTypes.contains(o.orderType)))
                mine.add(o);
        }
        mine.sort(Comparator.comparingLong((Order o) -> o.timestamp).reversed());
        List<Object> data = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(mine.size(), page * size); i++) {
            data.add(record(mine.get(i)));
        }
        Map<String, Object> r = reply(0, "", data);
        r.put("TotalRecord", mine.size());
        return r;
    }

    // ---- Mini POS

    /** The merchant's products; category "id1|id2" keeps those in any of the categories, productName filters by name. */
    Map<String, Object> productList(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        Set<String> wanted = options(p.get("category"));
        String name = p.getOrDefault("productName", "").trim().toLowerCase(Locale.ROOT);
        List<Object> data = new ArrayList<>();
        for (Product pr : products) {
            boolean inCategory = wanted.isEmpty();
            for (Integer c : pr.categories) inCategory |= wanted.contains(String.valueOf(c));
            if (pr.merchantCode.equals(u.merchantCode) && inCategory
                    && (name.isEmpty() || pr.name.toLowerCase(Locale.ROOT).contains(name)))
                data.add(productData(pr));
        }
        return reply(0, "", data);
    }

    Map<String, Object> categoryList(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        List<Object> data = new ArrayList<>();
        for (Category c : categories) {
            if (!c.merchantCode.equals(u.merchantCode)) continue;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("CategoryId", c.id);
            d.put("CategoryName", c.name);
            data.add(d);
        }
        return reply(0, "", data);
    }

    /** New product, or (edit) the product productId changed; an image given as Base64 is stored. */
    Map<String, Object> saveProduct(Map<String, String> p, boolean edit) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        Product pr = edit ? product(p.get("productId")) : new Product();
        if (pr == null || (edit && !pr.merchantCode.equals(u.merchantCode))) return reply(-1, "The product does not exist");
        String name = p.getOrDefault("productName", "").trim();
        if (name.isEmpty()) return reply(-1, "The product name is required");
        BigDecimal price = amount(p.get("price"));
        if (price == null || price.signum() < 0) return reply(-1, "Invalid price");
        String image = null;
        if (!p.getOrDefault("ImageBase64", "").trim().isEmpty()) {
            image = storeImage("product", p.get("ImageBase64"));
            if (image == null) return reply(-1, "No valid image");
        }
        if (!edit) {
            pr.id = String.valueOf(++lastProductId);
            pr.merchantCode = u.merchantCode;
            products.add(pr);
        }
        pr.name = name;
        pr.price = price.setScale(2, RoundingMode.HALF_UP);
        pr.currency = currency(p.get("currency"), merchant(u.merchantCode).currency);
        pr.description = p.get("description");
        pr.code = p.get("productCode");
        Set<String> categoryIds = options(p.get("productCategory"));
        if (!categoryIds.isEmpty()) {
            pr.categories = new ArrayList<>();
            for (String id : categoryIds) {
                int c = number(id, -1);
                if (c >= 0) pr.categories.add(c);
            }
        }
        if (image != null) pr.imagePath = IMAGE_URL + image;
        return reply(0, "", productData(pr));
    }

    /** An order of the cart lines in lstOrder (JSON array: ProductId, ProductQuantity, DiscountAmount), at the server's prices. */
    Map<String, Object> miniPosOrder(Map<String, String> p) {
        User u = signedIn(p.get("UserName"), p.get("Authentication"));
        if (u == null) return signedOut();
        List<Line> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        StringBuilder desc = new StringBuilder();
        try {
            JsonArray in = new JsonParser().parse(p.getOrDefault("lstOrder", "")).getAsJsonArray();
            for (JsonElement e : in) {
                JsonObject l = e.getAsJsonObject();
                Product pr = product(str(l, "ProductId"));
                if (pr == null || !pr.merchantCode.equals(u.merchantCode)) return reply(-1, "Unknown product " + str(l, "ProductId"));
                Line line = new Line();
                line.productId = pr.id;
                line.quantity = number(str(l, "ProductQuantity"), 0);
                line.price = pr.price;
                line.discount = amount(str(l, "DiscountAmount")) == null ? BigDecimal.ZERO : amount(str(l, "DiscountAmount"));
                if (line.quantity <= 0) return reply(-1, "Invalid quantity of " + pr.name);
                lines.add(line);
                total = total.add(pr.price.multiply(BigDecimal.valueOf(line.quantity))).subtract(line.discount);
                desc.append(desc.length() > 0 ? ", " : "").append(line.quantity).append(" x ").append(pr.name);
            }
        } catch (RuntimeException e) {
            return reply(-1, "lstOrder is not a list of order lines");
        }
        if (lines.isEmpty()) return reply(-1, "The order has no item");
        if (total.signum() < 0) return reply(-1, "The discount is larger than the amount");
        Order o = newOrder(u, "MNP", total, currency(p.get("Currency"), merchant(u.merchantCode).currency), null);
        o.lines = lines;
        o.prodDesc = desc.toString();
        o.description = p.get("description");
        o.customerName = p.get("customerName");
        o.customerEmail = p.get("customerEmail");
        o.customerContact = p.get("mobilePhone");
        o.customerPostCode = p.get("postCode");
        return reply(0, "", orderData(o));
    }

    // ---- the SDK's gateway (JSON bodies)

    /** Capture (pre-authorised → success, for the amount captured) or VoidAuth (pre-authorised → released) of the payment TransId / RefNo. */
    Map<String, Object> capture(JsonObject b, boolean capture) {
        String code = str(b, "MerchantCode"), transId = str(b, "TransId"), refNo = str(b, "RefNo");
        String amount = str(b, "Amount"), currency = str(b, "Currency");
        Merchant m = merchant(code);
        Order o = null;
        for (Order candidate : orders) {
            if (m == null || !m.code.equals(candidate.merchantCode)) continue;
            if (transId != null && !transId.isEmpty() && transId.equals(candidate.transId)) {
                o = candidate;
                break;
            }
            if (o == null && refNo != null && refNo.equals(candidate.refNo)) o = candidate;
        }
        BigDecimal value = amount(amount == null ? null : amount.replace(',', '.'));
        String error = m == null || !m.key.equals(str(b, "MerchantKey")) ? "Invalid merchant"
                : o == null ? "Transaction not found"
                : o.status != PRE_AUTH ? "The transaction is not pre-authorised"
                : value == null || value.signum() <= 0 || value.compareTo(o.amount) > 0 ? "Invalid amount" : null;
        if (error == null) setStatus(o, capture ? SUCCESS : RELEASED);
        if (error == null && capture) o.amount = value;
        String status = error == null ? "1" : "0";
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Signature", m == null ? "" : sha256(m.key + m.code + refNo + String.valueOf(amount).replaceAll("[.,]", "") + currency + status));
        r.put("Status", status);
        r.put("TransId", transId);
        r.put("MerchantCode", code);
        r.put("Amount", amount);
        r.put("Currency", currency);
        r.put("Version", str(b, "Version"));
        r.put("ErrDesc", error == null ? "" : error);
        r.put("RefNo", refNo);
        r.put("ErrMsg", error == null ? "" : error);
        r.put("HttpCode", "200");
        return r;
    }

    /**
     * The gateway's void page (web checkout type V), for a run that plays the page: it takes the form the SDK posts
     * (MerchantCode, MerchantKey, CCTransId, Amount, Currency, PIN, UserName) and gives the answer the page hands to
     * ActivateNextScreen. A successful payment of the merchant becomes void (result_code 0); a PIN that is given must
     * be the user's. Codes as the SDK's messages: 1002 merchant, 1007 not found, 1009 not voidable, 1003 amount, 63 PIN.
     */
    public String voidPage(Map<String, String> form) {
        Merchant m = merchant(String.valueOf(form.get("MerchantCode")));
        Order o = null;
        for (Order candidate : orders) {
            if (m != null && m.code.equals(candidate.merchantCode) && candidate.transId != null
                    && candidate.transId.equals(form.get("CCTransId"))) o = candidate;
        }
        String pin = form.get("PIN");
        User u = user(String.valueOf(form.get("UserName")));
        BigDecimal value = amount(String.valueOf(form.get("Amount")));
        String code = m == null || !m.key.equals(form.get("MerchantKey")) ? "1002"
                : o == null ? "1007"
                : o.status != SUCCESS ? "1009"
                : value == null || value.signum() <= 0 || value.compareTo(o.amount) > 0 || !o.currency.equals(form.get("Currency")) ? "1003"
                : pin != null && !pin.isEmpty() && !"null".equals(pin) && (u == null || !pin.equals(u.pin)) ? "63"
                : "0";
        if (code.equals("0")) setStatus(o, VOID);
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", code);
        return answer.toString();
    }

    /** Google Pay parameters of the merchant, when Hash is HMAC-SHA256 of MerchantCode+Currency with the merchant key. */
    Map<String, Object> gpayInfo(JsonObject b) {
        String code = str(b, "MerchantCode"), currency = str(b, "Currency");
        Merchant m = merchant(code);
        Map<String, Object> r = new LinkedHashMap<>();
        if (m == null || m.googlePay == null || currency == null || !hmacSha256(code + currency, m.key).equalsIgnoreCase(str(b, "Hash"))) {
            r.put("ErrorCode", "-1");
            return r;
        }
        GooglePay g = m.googlePay;
        r.put("GPProcessorName", g.processorName);
        r.put("GPMerchantId", g.gatewayMerchantId);
        r.put("InstanceEnvironment", g.environment);
        r.put("ApiVersion", 2);
        r.put("ApiVersionMinor", 0);
        r.put("AllowedCardNetworks", g.cardNetworks);
        r.put("MerchantCode", m.code);
        r.put("Currency", currency);
        r.put("ErrorCode", "0");
        r.put("RequireCVC2", g.requireCvc2);
        r.put("MerchantName", m.name);
        r.put("MerchantResponseDomain", g.responseDomain);
        return r;
    }

    // ---- helpers

    private User signedIn(String userName, String authentication) {
        User u = user(userName);
        return u != null && u.authentication != null && u.authentication.equals(authentication) ? u : null;
    }

    private static Map<String, Object> signedOut() {
        return reply(-101, "The account has signed in on another device");
    }

    private static Map<String, Object> reply(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ErrorCode", code);
        r.put("ErrorMessage", message);
        return r;
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> r = reply(code, message);
        r.put("Data", data);
        return r;
    }

    /** The order of the user's merchant with that confirm id. */
    private Order orderOf(User u, String confirmId) {
        Order o = order(confirmId);
        return o != null && o.merchantCode.equals(u.merchantCode) ? o : null;
    }

    private Order newOrder(User u, String orderType, BigDecimal amount, String currency, String refNo) {
        Merchant m = merchant(u.merchantCode);
        Order o = new Order();
        o.confirmId = String.valueOf(++lastConfirmId);
        o.refNo = refNo != null ? refNo : newRefNo(m);
        o.merchantCode = m.code;
        o.userName = u.userName;
        o.orderType = orderType;
        o.amount = amount.setScale(2, RoundingMode.HALF_UP);
        o.currency = currency;
        o.status = PENDING;
        o.createDate = now();
        o.timestamp = lastTimestamp = Math.max(Instant.now().getEpochSecond(), lastTimestamp + 1);
        orders.add(o);
        return o;
    }

    private String newRefNo(Merchant m) {
        return String.format("%s-%06d", m.code, ++lastRefNo);
    }

    /** A successful payment also pays the orders it pays together. */
    private void setStatus(Order o, int status) {
        o.status = status;
        if (status != SUCCESS) return;
        for (String id : o.parts) {
            Order part = order(id);
            if (part != null) {
                part.status = SUCCESS;
                part.paymentDate = o.paymentDate;
            }
        }
    }

    /** The order as the app's PaymentRequest readers take it. */
    private Map<String, Object> orderData(Order o) {
        Merchant m = merchant(o.merchantCode);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ConfirmID", o.confirmId);
        d.put("RefNo", o.refNo);
        d.put("MerchantCode", o.merchantCode);
        d.put("Amount", money(o.amount));
        d.put("Currency", o.currency);
        d.put("ProdDesc", o.prodDesc);
        d.put("CustomerName", o.customerName);
        d.put("CustomerEmail", o.customerEmail);
        d.put("CustomerContact", o.customerContact);
        d.put("CustomerMobile", o.customerContact);
        d.put("CustomerPostCode", o.customerPostCode);
        d.put("Remark", o.remark);
        d.put("Lang", "UTF-8");
        d.put("Signature", sha256(m.key + m.code + o.refNo + money(o.amount).replace(".", "") + o.currency));
        d.put("BackendURL", m.backendUrl);
        d.put("ResponseURL", m.responseUrl);
        d.put("CreateDate", o.createDate);
        d.put("PaymentId", o.paymentId);
        d.put("PaymentType", o.paymentType);
        d.put("OrderType", o.orderType);
        d.put("Status", o.status);
        d.put("xfield1", m.xfield1);
        return d;
    }

    /** A history record, with the fields of both history readers (the sync service and the Mini POS list). */
    private Map<String, Object> record(Order o) {
        Merchant m = merchant(o.merchantCode);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("PayId", o.confirmId);
        r.put("PaymentId", o.paymentId);
        r.put("Status", o.status);
        r.put("VoidStatus", o.voidStatus);
        r.put("RefNo", o.refNo);
        r.put("TransId", o.transId);
        r.put("TransactID", o.transId);
        r.put("Amount", money(o.amount));
        r.put("Discount", o.discount == null ? "0.00" : o.discount);
        r.put("Currency", o.currency);
        r.put("PaymentType", o.paymentType);
        r.put("OrderType", o.orderType);
        r.put("CreateDate", o.createDate);
        r.put("OrderDate", o.createDate);
        r.put("PaymentDate", o.paymentDate != null ? o.paymentDate : o.createDate);
        r.put("ProdDesc", o.prodDesc);
        r.put("CustomerName", o.customerName);
        r.put("CustomerEmail", o.customerEmail);
        r.put("Remark", o.remark);
        r.put("Description", o.description);
        r.put("MerchantCode", o.merchantCode);
        r.put("AgencyCode", m.name);
        r.put("TransactTimeMils", o.timestamp);
        r.put("SvrUtcOffset", "+08:00");
        return r;
    }

    private static Map<String, Object> productData(Product pr) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ProductId", pr.id);
        d.put("ProductCode", pr.code);
        d.put("ProductName", pr.name);
        d.put("MerchantCode", pr.merchantCode);
        d.put("ProductPrice", pr.price);
        d.put("Currency", pr.currency);
        d.put("Description", pr.description);
        d.put("ImagesPath", pr.imagePath);
        return d;
    }

    /** Keeps a picture sent as Base64 (line breaks allowed); its file name, or null when it is none. */
    private String storeImage(String prefix, String base64) {
        if (base64 == null) return null;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        String name = prefix + "_" + (++lastImage) + ".jpg";
        images.put(name, Base64.getEncoder().encodeToString(bytes));
        return name;
    }

    private static String[] parts(String m) {
        String[] p = (m == null ? "" : m).split("\\|", 3);
        String[] all = {"", "", ""};
        System.arraycopy(p, 0, all, 0, p.length);
        return all;
    }

    /** "a|b|" → {a, b}. */
    private static Set<String> options(String list) {
        Set<String> set = new LinkedHashSet<>();
        for (String s : (list == null ? "" : list).split("\\|")) {
            if (!s.trim().isEmpty()) set.add(s.trim());
        }
        return set;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String nonEmpty(String value, String fallback) {
        return value != null && !value.isEmpty() ? value : fallback;
    }

    private static String currency(String value, String fallback) {
        return value != null && value.matches("[A-Z]{3}") ? value : fallback;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static BigDecimal amount(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(BigDecimal amount) {
        return amount == null ? null : amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now(ZONE).format(DATE);
    }

    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    /** As the SDK's HmacSigner: key = Base64 of the salt, data = Base64 of the text, lowercase hex. */
    static String hmacSha256(String text, String salt) {
        try {
            Base64.Encoder b64 = Base64.getEncoder();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(b64.encodeToString(salt.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(b64.encodeToString(text.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
