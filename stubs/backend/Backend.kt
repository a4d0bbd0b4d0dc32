/**
 * Stand-in for the app's backend: every path the app calls, answered from state kept in memory
 * (users, sessions, SMS codes, listings, orders, payments, coupons, cards, messages, uploads).
 * Seed data (merchant, listings, announcements, areas) comes from data.json beside this file.
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class User(val id: Int, var phone: String, var pwdHash: String, val regtime: Long) {
    var name = ""
    var sex = ""
    var birthday = ""
    var photo = ""
    var balance = 0L // cents
    var fjs = 0 // consumption coupons (消费房券)
    var qdfjs = 0 // check-in coupons (签到房券)
    var rz = 3 // 0 checking, 1 verified, 2 failed, 3 none
    var opinion = ""
    var realName = ""
    var idCard = ""
    var isqw = 0 // agent area: 0 none, 1 signed, 2 under review
    var dlquyu = ""
    var lastSignDay = ""
    var inviter = 0
    val code = UUID.randomUUID().toString().replace("-", "").take(8)
    var zsname = ""
    var zphone = ""
    var address = ""
    var province = 0
    var city = 0
    var district = 0
}

class Listing(val id: Int, val uid: Int, val stype: Int) {
    var title = ""
    var cellName = ""
    var detailAdress = ""
    var developers = ""
    var remarks = ""
    var houseType = "1-0-0"
    var buildArea = 0.0
    var expectPrice = 0.0 // sale: 万 per set; rent: yuan per month
    var cash = 0.0
    var addPrice = ""
    var fitment = 2
    var zjnf = 1
    var province = 0
    var city = 0
    var district = 0
    var longitude = 0.0
    var latitude = 0.0
    var pics = ""
    var pictures = ""
    var video = ""
    var putTime = 0L
    var look = 0
    var zt = 0 // 0 open, 1 deal in progress, 2 done
    var isAgree = 0 // 1 once a deal started: no more changes
}

class Order(val id: Int, val uid: Int, val listing: Listing, val no: String, val money: Long, val way: Int, val time: Long) {
    var zt = if (listing.stype == 1) 1 else 0
    var isAgree = 0 // reservation: 0 reserved, 1 coupons written off
    var moneyfj = 0
}

class RentBill(val id: Int, val order: Order, val time: Long, val rent: Long, val fee: Long) {
    var feePaid = 0 // merchant side (money / isAgree)
    var rentPaid = 1 // tenant side (moneya / isAgreea), paid with the order
}

class Payment(val no: String, val uid: Int, val kind: String, val amount: Long, val way: Int, val listingId: Int, val billId: Int) {
    var paid = false
}

class Entry(val uid: Int, val coupon: Boolean, val title: String, val content: String, val amount: Long, val plus: Boolean, val time: Long)

class Ticket(val oid: String, val uid: Int, val t: Int, val count: Int, val order: Order?) {
    var usedBy = 0
}

class WriteOff(val merchant: Int, val uid: Int, val t: Int, val count: Int, val time: Long)

class Claim(val id: Int, val uid: Int, val stype: Int, val fj: Int, val putTime: Long) {
    var claimed = false
}

class Card(val id: Int, val uid: Int) {
    var bank = ""
    var bankCode = ""
    var bname = ""
    var cnumber = ""
    var stype = ""
}

class Note(val uid: Int, val title: String, val content: String, val time: Long)
class Session(val uid: Int, val ukey: String, val expires: Long)
class Sms(val phone: String, val code: String, val type: String, val yzmg: String, val ukey: String, val expires: Long)

/** data.json */
class SeedData {
    var reserveFee = 200.0
    var couponValue = 10.0
    var rentFeeRate = 0.1
    var dealDays = 30
    var announcements: List<SeedMsg> = listOf()
    var systemMessages: List<SeedMsg> = listOf()
    var banners: List<String> = listOf()
    var update = SeedUpdate()
    var areas: Map<String, String> = mapOf()
    var merchant = SeedMerchant()
    var listings: List<SeedListing> = listOf()
}

class SeedMsg { var title = ""; var content = ""; var time = "" }
class SeedUpdate { var versionCode = 1; var versionName = "1.0.0"; var description = ""; var force = 0; var url = "" }
class SeedMerchant { var phone = ""; var password = ""; var name = ""; var sex = ""; var realName = ""; var idCard = "" }
class SeedListing {
    var stype = 0; var title = ""; var cellName = ""; var detailAdress = ""; var developers = ""; var remarks = ""
    var houseType = "1-0-0"; var buildArea = 0.0; var expectPrice = 0.0; var cash = 0.0; var addPrice = ""
    var fitment = 1; var zjnf = 1; var district = 0; var longitude = 0.0; var latitude = 0.0
    var daysAgo = 0; var look = 0
}

class Backend(private val base: String, private val uploadDir: File) {
    private val zone = ZoneId.of("Asia/Shanghai")
    private val seed: SeedData = Gson().fromJson(loadData(), SeedData::class.java)
    private var nextId = 1
    private val users = LinkedHashMap<Int, User>()
    private val sessions = HashMap<String, Session>()
    private val sms = HashMap<String, Sms>()
    private val listings = LinkedHashMap<Int, Listing>()
    private val orders = mutableListOf<Order>()
    private val bills = mutableListOf<RentBill>()
    private val payments = LinkedHashMap<String, Payment>()
    private val entries = mutableListOf<Entry>()
    private val tickets = HashMap<String, Ticket>()
    private val writeOffs = mutableListOf<WriteOff>()
    private val claims = mutableListOf<Claim>()
    private val cards = mutableListOf<Card>()
    private val notes = mutableListOf<Note>()
    private val favourites = HashMap<Int, LinkedHashSet<Int>>()
    private val routes = HashMap<String, (Req) -> Any?>()

    init {
        seedState()
        publicRoutes()
        userRoutes()
        moneyRoutes()
        merchantRoutes()
    }

    fun smsCode(phone: String): String? = synchronized(this) { sms[phone]?.code }

    fun handle(req: Req): Any {
        val p = req.path
        when {
            p.startsWith("files/") -> return serveFile(p.removePrefix("files/"))
            p.startsWith("img/") -> return Raw(200, "image/png", picture(p.removePrefix("img/")))
            p.startsWith("share/") -> return sharePage(p.removePrefix("share/"))
        }
        val route = routes[p] ?: routes[p.removeSuffix(".html")] ?: throw ApiError(404, "接口不存在: $p")
        val out = synchronized(this) { route(req) }
        return out as? Ok ?: Ok(out)
    }

    // ---------------------------------------------------------------- helpers

    private fun now() = System.currentTimeMillis() / 1000
    private fun newId() = nextId++
    private fun public(path: String, h: (Req) -> Any?) { routes[path] = h }
    private fun auth(path: String, h: (Req, User) -> Any?) { routes[path] = { req -> h(req, login(req)) } }
    private fun done(msg: String) = Ok("", msg)
    private fun fail(msg: String): Nothing = throw ApiError(400, msg)

    private fun login(req: Req): User = loggedIn(req) ?: throw ApiError(
        10097, if (req.str("userauth").isBlank() && req.header("Authorization").isBlank()) "请先登录" else "登录已失效，请重新登录"
    )

    private fun loggedIn(req: Req): User? {
        val auth = req.str("userauth").ifBlank { req.header("Authorization") }
        val ukey = req.str("ukey").ifBlank { req.header("ukey") }
        val s = sessions[auth] ?: return null
        if (s.ukey != ukey || s.expires < now()) return null
        return users[s.uid]
    }

    private fun hash(phone: String, pwd: String) =
        MessageDigest.getInstance("SHA-256").digest("$phone:$pwd".toByteArray()).joinToString("") { "%02x".format(it) }

    private fun token() = UUID.randomUUID().toString().replace("-", "")
    private fun phoneOk(p: String) = Regex("1[3-9]\\d{9}").matches(p)
    private fun yuan(cents: Long) = BigDecimal.valueOf(cents, 2).toPlainString()
    private fun num(d: Double) = BigDecimal.valueOf(d).stripTrailingZeros().toPlainString()
    private fun month(t: Long) = Instant.ofEpochSecond(t).atZone(zone).format(DateTimeFormatter.ofPattern("yyyy-MM"))
    private fun day(t: Long) = Instant.ofEpochSecond(t).atZone(zone).toLocalDate().toString()
    private fun mask(phone: String) = if (phone.length == 11) phone.take(3) + "****" + phone.takeLast(4) else phone

    private fun cents(text: String, what: String): Long {
        val b = text.trim().toBigDecimalOrNull() ?: fail("请输入正确的$what")
        if (b.signum() <= 0 || b.stripTrailingZeros().scale() > 2) fail("请输入正确的$what")
        return b.movePointRight(2).setScale(0, RoundingMode.UNNECESSARY).longValueExact()
    }

    private fun area(code: Int) = seed.areas[code.toString()] ?: ""

    private fun areaText(province: Int, city: Int, district: Int) =
        listOf(province, city, district).filter { it != 0 }.map { area(it) }.distinct().joinToString("")

    private fun <T> page(list: List<T>, req: Req): List<T> {
        val size = req.int("limit", 10).coerceIn(1, 100)
        val page = req.int("page", 1).coerceAtLeast(1)
        return list.drop((page - 1) * size).take(size)
    }

    private fun monthFilter(req: Req): (Long) -> Boolean {
        val t = req.str("t")
        return { time -> t.isBlank() || t == "0" || month(time) == t }
    }

    private fun note(uid: Int, title: String, content: String) = notes.add(Note(uid, title, content, now()))

    private fun entry(u: User, coupon: Boolean, title: String, content: String, amount: Long, plus: Boolean) =
        entries.add(Entry(u.id, coupon, title, content, amount, plus, now()))

    private fun sms(req: Req, type: String, phone: String, codeKey: String = "yzm", ukeyKey: String = "ukey") {
        val s = sms[phone]
        if (s == null || s.type != type || s.expires < now()) fail("验证码已过期，请重新获取")
        if (req.need(codeKey, "请输入验证码") != s.code) fail("验证码错误")
        val yzmg = req.str("yzmg")
        val ukey = req.str(ukeyKey)
        if ((yzmg.isNotBlank() && yzmg != s.yzmg) || (ukey.isNotBlank() && ukey != s.ukey)) fail("验证码错误")
        sms.remove(phone)
    }

    private fun loadData(): String {
        val prop = System.getProperty("backend.data")
        if (!prop.isNullOrBlank()) return File(prop).readText()
        Backend::class.java.getResourceAsStream("/backend/data.json")?.use { return it.readBytes().toString(Charsets.UTF_8) }
        var dir: File? = File(System.getProperty("user.dir")).absoluteFile
        while (dir != null) {
            val f = File(dir, "stubs/backend/data.json")
            if (f.isFile) return f.readText()
            dir = dir.parentFile
        }
        throw IllegalStateException("backend: data.json not found (set -Dbackend.data=<path to stubs/backend/data.json>)")
    }

    private fun time(text: String): Long =
        LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).atZone(zone).toEpochSecond()

    private fun seedState() {
        val m = seed.merchant
        val merchant = User(newId(), m.phone, hash(m.phone, m.password), now() - 90 * 86400).apply {
            name = m.name; sex = m.sex; realName = m.realName; idCard = m.idCard; rz = 1
        }
        users[merchant.id] = merchant
        seed.listings.forEachIndexed { i, s ->
            val l = Listing(newId(), merchant.id, s.stype)
            l.title = s.title; l.cellName = s.cellName; l.detailAdress = s.detailAdress; l.developers = s.developers
            l.remarks = s.remarks; l.houseType = s.houseType; l.buildArea = s.buildArea; l.expectPrice = s.expectPrice
            l.cash = s.cash; l.addPrice = s.addPrice; l.fitment = s.fitment; l.zjnf = s.zjnf; l.district = s.district
            l.city = s.district / 100 * 100; l.province = s.district / 10000 * 10000
            l.longitude = s.longitude; l.latitude = s.latitude; l.look = s.look
            l.putTime = now() - s.daysAgo * 86400L - i * 600
            l.pics = (1..3).joinToString(",") { n -> "${base}img/room-${l.id}-$n.png" }
            listings[l.id] = l
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    private fun userJson(u: User) = linkedMapOf(
        "id" to u.id, "regisnumber" to u.phone, "name" to u.name, "sex" to u.sex, "birthday" to u.birthday,
        "photo" to u.photo, "password" to "", "balance" to yuan(u.balance), "fjs" to u.fjs.toString(),
        "qdfjs" to u.qdfjs.toString(), "qid" to 1, "qrcode" to u.code, "quyu" to u.district, "rand" to 0,
        "regtime" to u.regtime, "sjyqrs" to invited(u), "type" to 0, "wid" to 0, "yqip" to 0, "fys" to invited(u),
        "rz" to u.rz, "dlquyu" to u.dlquyu, "isqw" to u.isqw
    )

    private fun invited(u: User) = users.values.count { it.inviter == u.id }

    private fun detailJson(u: User) = linkedMapOf(
        "id" to u.id, "uid" to u.id, "address" to u.address, "province" to u.province, "city" to u.city,
        "district" to u.district, "sex" to u.sex, "zphone" to u.zphone, "zsname" to u.zsname,
        "provincedza" to area(u.province), "provincedzb" to area(u.city),
        "provincedzc" to areaText(u.province, u.city, u.district), "addressp" to areaText(u.province, u.city, u.district)
    )

    private fun userData(u: User, auth: String, ukey: String) =
        linkedMapOf("user" to userJson(u), "userauth" to auth, "ukey" to ukey, "detail" to detailJson(u))

    /** What a user pays for a listing: the reservation fee (sale) or one month's rent. */
    private fun price(l: Listing): Long =
        if (l.stype == 0) (seed.reserveFee * 100).toLong() else BigDecimal.valueOf(l.expectPrice).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toLong()

    private fun couponsNeeded(l: Listing) = Math.ceil(price(l) / 100.0 / seed.couponValue).toInt()

    private fun listingJson(l: Listing): MutableMap<String, Any?> = linkedMapOf(
        "id" to l.id, "uid" to l.uid, "stype" to l.stype, "title" to l.title, "cellName" to l.cellName,
        "position" to area(l.district), "detailAdress" to l.detailAdress, "developers" to l.developers,
        "remarks" to l.remarks, "houseType" to l.houseType, "buildArea" to num(l.buildArea),
        "expectPrice" to num(l.expectPrice), "cash" to num(l.cash), "addPrice" to l.addPrice, "fitment" to l.fitment,
        "zjnf" to l.zjnf, "province" to l.province, "city" to l.city, "district" to l.district,
        "longitude" to l.longitude.toString(), "latitude" to l.latitude.toString(), "pics" to l.pics,
        "pictures" to l.pictures, "video" to l.video, "putTime" to l.putTime, "look" to l.look,
        "attent" to favourites.values.count { l.id in it }, "zt" to l.zt, "isAgree" to l.isAgree, "isShow" to 0,
        "isDown" to 0, "iszm" to 0, "zftime" to 0, "money" to yuan(price(l)),
        "moneyfj" to orders.filter { it.listing == l }.sumOf { it.moneyfj }.toString(), "yq" to 0
    )

    private fun orderJson(o: Order) = listingJson(o.listing).apply {
        putAll(linkedMapOf("zt" to o.zt, "money" to yuan(o.money), "moneyfj" to o.moneyfj.toString(), "way" to o.way,
            "time" to o.time, "bidNumber" to o.no, "isAgrees" to o.isAgree, "spid" to o.id, "hxid" to 0, "yq" to overdue(o)))
    }

    /**
     * Days a purchase in progress (coupons written off, zt 1) is past its deadline, dealDays after
     * the reservation (-Dbackend.dealDays overrides data.json); 0 while on time.
     */
    private fun overdue(o: Order): Int {
        val days = System.getProperty("backend.dealDays")?.toIntOrNull() ?: seed.dealDays
        val late = now() - o.time - days * 86400L
        return if (o.listing.stype == 0 && o.zt == 1 && late >= 0) (late / 86400 + 1).toInt() else 0
    }

    private fun billJson(b: RentBill) = linkedMapOf(
        "id" to b.id, "time" to b.time, "uid" to b.order.uid, "suid" to b.order.listing.uid, "spid" to b.order.id,
        "money" to yuan(b.fee), "isAgree" to b.feePaid, "bidNumber" to "${b.order.no}-${b.id}",
        "moneya" to yuan(b.rent), "isAgreea" to b.rentPaid, "bidNumbera" to b.order.no, "isShow" to 0
    )

    private fun subscribeJson(o: Order?) =
        if (o == null || o.listing.stype != 0) null
        else linkedMapOf("isAgree" to o.isAgree, "money" to yuan(o.money), "moneyfj" to o.moneyfj.toString())

    private fun claimJson(c: Claim) = linkedMapOf(
        "id" to c.id, "uid" to c.uid, "fj" to c.fj, "stype" to c.stype, "putTime" to c.putTime, "sflq" to 0,
        "ip" to "", "times" to day(c.putTime), "udj" to 0
    )

    private fun msgJson(m: SeedMsg) = linkedMapOf(
        "title" to m.title, "content" to m.content, "description" to "", "icon" to "${base}img/notice.png",
        "url" to "", "time" to time(m.time)
    )

    private fun noteJson(n: Note) = linkedMapOf(
        "title" to n.title, "content" to n.content, "description" to "", "icon" to "${base}img/notice.png", "url" to "", "time" to n.time
    )

    private fun entryJson(e: Entry, i: Int) = linkedMapOf(
        "id" to i, "uid" to e.uid, "title" to e.title, "content" to e.content,
        "money" to if (e.coupon) e.amount.toString() else yuan(e.amount), "fh" to if (e.plus) "+" else "-",
        "type" to if (e.plus) 1 else 2, "time" to e.time, "isShow" to 0, "isLecture" to 0
    )

    private fun cardJson(c: Card) = linkedMapOf(
        "id" to c.id, "bank" to c.bank, "bankCode" to c.bankCode, "bname" to c.bname, "cnumber" to c.cnumber, "stype" to c.stype
    )

    // ---------------------------------------------------------------- listings

    private fun distance(l: Listing, lon: Double, lat: Double): Double {
        val r = 6371000.0
        val dLat = Math.toRadians(l.latitude - lat)
        val dLon = Math.toRadians(l.longitude - lon)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat)) * cos(Math.toRadians(l.latitude)) * sin(dLon / 2).pow(2)
        return 2 * r * asin(sqrt(a))
    }

    private fun filtered(req: Req, stype: Int?): List<Listing> {
        val sou = req.str("sou")
        val rooms = req.int("houseType", 0)
        val code = req.str("district").let { if (it.all(Char::isDigit) && it.length == 6) it else "" }
        val prefix = when {
            code.endsWith("0000") -> code.take(2)
            code.endsWith("00") -> code.take(4)
            else -> code
        }
        return listings.values.filter { l ->
            (stype == null || l.stype == stype) && l.district.toString().startsWith(prefix) &&
                (sou.isBlank() || listOf(l.title, l.cellName, l.detailAdress, area(l.district), l.remarks, l.developers)
                    .any { it.contains(sou, true) }) &&
                (rooms <= 0 || l.houseType.substringBefore('-').toIntOrNull()?.let { if (rooms >= 5) it >= 5 else it == rooms } == true)
        }
    }

    private fun priceBand(l: Listing, f: Int): Boolean {
        val bands = if (l.stype == 0) listOf(0.0, 10.0, 30.0, 50.0, 100.0) else listOf(0.0, 500.0, 1000.0, 2000.0, 3000.0)
        if (f !in 1..5) return true
        val low = bands[f - 1]
        val high = if (f == 5) Double.MAX_VALUE else bands[f]
        return (if (f == 1) l.expectPrice >= low else l.expectPrice > low) && l.expectPrice <= high
    }

    private fun listPage(req: Req, list: List<Listing>) = linkedMapOf(
        "list" to page(list, req).map { listingJson(it) }, "rcount" to list.size,
        "banner" to seed.banners.map { linkedMapOf("icon" to base + it, "url" to "") }
    )

    private fun saleOrRent(req: Req, stype: Int): Any {
        val f = req.int("f", 0)
        val list = filtered(req, stype).filter { priceBand(it, f) }
        val sorted = when (req.int("o", 0)) {
            1 -> list.sortedByDescending { it.look }
            2 -> list.sortedBy { it.expectPrice }
            3 -> list.sortedByDescending { it.expectPrice }
            else -> list.sortedByDescending { it.putTime }
        }
        return listPage(req, sorted)
    }

    private fun myOrder(u: User?, l: Listing) = u?.let { orders.firstOrNull { o -> o.uid == it.id && o.listing == l } }

    private fun listing(req: Req): Listing = listings[req.int("id", -1)] ?: fail("房源不存在")

    private fun ownListing(req: Req, u: User): Listing = listing(req).takeIf { it.uid == u.id } ?: fail("房源不存在")

    // ---------------------------------------------------------------- routes: login, home, lists

    private fun publicRoutes() {
        public("user/login/sendSMS.html") { req ->
            val phone = req.need("tos", "请输入手机号")
            if (!phoneOk(phone)) fail("请输入正确的手机号")
            val type = req.str("type")
            val registered = users.values.any { it.phone == phone }
            when (type) {
                "0" -> if (registered) fail("该手机号已注册")
                "4" -> if (!registered) fail("该手机号未注册")
                "1" -> {}
                else -> fail("短信类型不正确")
            }
            val code = (100000 + java.util.Random().nextInt(900000)).toString()
            val s = Sms(phone, code, type, token(), token(), now() + 600)
            sms[phone] = s
            println("SMS gateway stand-in: to $phone code $code (type $type), valid 10 minutes")
            Ok(linkedMapOf("tos" to phone, "yzmg" to s.yzmg, "ukey" to s.ukey), "验证码已发送")
        }
        public("user/login/register") { req ->
            val phone = req.need("username", "请输入手机号")
            if (!phoneOk(phone)) fail("请输入正确的手机号")
            val pwd = req.need("password", "请输入密码")
            if (pwd.length < 6) fail("密码至少6位")
            if (pwd != req.str("password2")) fail("两次输入的密码不一致")
            if (users.values.any { it.phone == phone }) fail("该手机号已注册")
            if (req.str("tos").isNotBlank() && req.str("tos") != phone) fail("手机号与验证码不匹配")
            sms(req, "0", phone)
            val u = User(newId(), phone, hash(phone, pwd), now())
            u.inviter = users.values.firstOrNull { it.code == req.str("yqm") }?.id ?: 0
            users[u.id] = u
            claims.add(Claim(newId(), u.id, 1, 5, now()))
            note(u.id, "注册成功", "<p>欢迎加入房券网！新人礼5张房券已放入首页，记得领取。</p>")
            Ok(userData(u, "", ""), "注册成功")
        }
        public("user/login/index") { req ->
            val phone = req.need("username", "请输入手机号")
            val pwd = req.need("password", "请输入密码")
            val u = users.values.firstOrNull { it.phone == phone } ?: fail("该手机号未注册")
            if (u.pwdHash != hash(phone, pwd)) fail("账号或密码错误")
            val auth = token()
            val ukey = token()
            sessions[auth] = Session(u.id, ukey, now() + 30 * 86400)
            Ok(userData(u, auth, ukey), "登录成功")
        }
        public("user/login/findpass") { req ->
            val phone = req.need("username", "请输入手机号")
            val u = users.values.firstOrNull { it.phone == phone } ?: fail("该手机号未注册")
            val pwd = req.need("password", "请输入新密码")
            if (pwd.length < 6) fail("密码至少6位")
            if (pwd != req.str("password2")) fail("两次输入的密码不一致")
            if (req.str("tos").isNotBlank() && req.str("tos") != phone) fail("手机号与验证码不匹配")
            sms(req, "4", phone)
            u.pwdHash = hash(phone, pwd)
            done("密码已重置，请重新登录")
        }
        // Newest first; listings posted in the same second by the later id.
        val newest = compareByDescending<Listing> { it.putTime }.thenByDescending { it.id }
        public("home/index/index") { req ->
            val u = loggedIn(req)
            val lon = req.str("longitude").toDoubleOrNull()
            val lat = req.str("latitude").toDoubleOrNull()
            fun recommend(stype: Int) = listings.values.filter { it.stype == stype && it.zt == 0 }
                .sortedWith(compareBy<Listing> { if (lon != null && lat != null) distance(it, lon, lat) else 0.0 }.thenByDescending { it.look })
                .take(5).map { listingJson(it) }
            val open = u?.let { me -> claims.filter { it.uid == me.id && !it.claimed } } ?: emptyList()
            linkedMapOf(
                "zt" to (u?.rz ?: 3),
                "zfj" to ((u?.fjs ?: 0) + (u?.qdfjs ?: 0)).toDouble(),
                "qd" to if (u != null && u.lastSignDay != day(now())) 1 else 0,
                "signiny" to open.filter { it.stype == 1 }.map { claimJson(it) },
                "signins" to open.filter { it.stype == 3 }.map { claimJson(it) },
                "angul" to seed.announcements.map { msgJson(it) },
                "rel_new" to listings.values.sortedWith(newest).take(3).map { listingJson(it) },
                "rel_tj" to recommend(0),
                "rel_tj_z" to recommend(1)
            )
        }
        public("home/pro/index") { req -> saleOrRent(req, 0) }
        public("home/pro/indexz") { req -> saleOrRent(req, 1) }
        public("home/pro/indexfj") { req ->
            val lon = req.str("longitude").toDoubleOrNull()
            val lat = req.str("latitude").toDoubleOrNull()
            val radius = when (req.int("m", 0)) { 1 -> 1000.0; 2 -> 3000.0; 3 -> 5000.0; else -> Double.MAX_VALUE }
            val list = filtered(req, null).filter { lon == null || lat == null || distance(it, lon, lat) <= radius }
            val sorted = if (req.int("o", 0) == 1 || lon == null || lat == null) list.sortedWith(newest)
            else list.sortedBy { distance(it, lon, lat) }
            listPage(req, sorted)
        }
        public("home/pro/indexxf") { req ->
            val list = filtered(req, null)
            listPage(req, if (req.int("o", 0) == 1) list.sortedByDescending { it.look } else list.sortedWith(newest))
        }
        public("home/pro/detail") { req ->
            val u = loggedIn(req)
            val l = listing(req)
            l.look++
            val have = ((u?.fjs ?: 0) + (u?.qdfjs ?: 0)).toDouble()
            val need = couponsNeeded(l).toDouble()
            val taken = l.stype == 1 && l.zt != 0
            linkedMapOf(
                "pro" to listingJson(l),
                "ifyy" to if (myOrder(u, l) != null || taken) 1 else 0,
                "guanzhu" to if (u != null && favourites[u.id]?.contains(l.id) == true) 1 else 0,
                "fjs" to have, "xtfjs" to need, "fjsdq" to minOf(have, need) * seed.couponValue
            )
        }
        public("home/about/xx") { req ->
            val u = loggedIn(req)
            val news = seed.announcements.maxByOrNull { time(it.time) }
            val sys = systemMessages(u).firstOrNull()
            linkedMapOf("about" to listOf(
                linkedMapOf("id" to 1, "icon" to "${base}img/notice.png", "title" to "平台公告",
                    "titlex" to (news?.title ?: ""), "time" to (news?.let { time(it.time) } ?: 0L)),
                linkedMapOf("id" to 2, "icon" to "${base}img/system.png", "title" to "系统消息",
                    "titlex" to (sys?.get("title") ?: ""), "time" to (sys?.get("time") ?: 0L))
            ))
        }
        public("home/about/index") { _ ->
            linkedMapOf("about" to linkedMapOf("data" to seed.announcements.sortedByDescending { time(it.time) }.map { msgJson(it) }))
        }
        public("home/about/xt") { req -> linkedMapOf("about" to linkedMapOf("data" to systemMessages(loggedIn(req)))) }
        public("home/about/zxxt") { _ ->
            val up = seed.update
            Ok(linkedMapOf("about" to linkedMapOf(
                "title" to "版本更新", "content" to up.description, "description" to up.description, "icon" to up.versionName,
                "url" to up.url, "versionCode" to up.versionCode, "force" to up.force, "time" to now()
            )), "当前已是最新版本")
        }
        public("pay/notify") { req ->
            val p = payments[req.need("no", "缺少支付单号")] ?: fail("支付单不存在")
            if (p.paid) fail("该支付单已支付")
            val u = users[p.uid]!!
            p.paid = true
            when (p.kind) {
                "recharge" -> {
                    u.balance += p.amount
                    entry(u, false, "账户充值", if (p.way == 1) "微信支付" else "支付宝支付", p.amount, true)
                }
                "order" -> {
                    val l = listings[p.listingId]!!
                    if (myOrder(u, l) != null || (l.stype == 1 && l.zt != 0)) {
                        u.balance += p.amount
                        entry(u, false, "退款", "房源已不可预约，款项退回余额", p.amount, true)
                    } else {
                        createOrder(u, l, p.amount, p.way, p.no)
                    }
                }
                "fee" -> bills.firstOrNull { it.id == p.billId }?.feePaid = 1
            }
            done("支付成功")
        }
    }

    private fun systemMessages(u: User?): List<Map<String, Any?>> =
        (seed.systemMessages.map { msgJson(it) } + notes.filter { it.uid == u?.id }.map { noteJson(it) })
            .sortedByDescending { it["time"] as Long }

    private fun sharePage(code: String): Raw {
        val u = users.values.firstOrNull { it.code == code }
            ?: return Raw(404, "text/plain; charset=utf-8", "邀请码不存在".toByteArray())
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>房券网邀请</title></head><body>" +
            "<h2>${mask(u.phone)} 邀请您加入房券网</h2><p>邀请码：${u.code}</p><p>下载房券网App，注册即送5张房券。</p></body></html>"
        return Raw(200, "text/html; charset=utf-8", html.toByteArray())
    }

    private fun serveFile(name: String): Raw {
        val f = File(uploadDir, name)
        if (name.contains("..") || !f.isFile) return Raw(404, "text/plain; charset=utf-8", "not found".toByteArray())
        val type = when (f.extension.lowercase()) {
            "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "gif" -> "image/gif"; "webp" -> "image/webp"
            "mp4" -> "video/mp4"; "3gp" -> "video/3gpp"; else -> "application/octet-stream"
        }
        return Raw(200, type, f.readBytes())
    }

    private fun store(file: Upload): String {
        val ext = file.fileName.substringAfterLast('.', "").lowercase().filter { it.isLetterOrDigit() }.take(5)
        val name = token() + if (ext.isEmpty()) "" else ".$ext"
        File(uploadDir, name).writeBytes(file.bytes)
        return "${base}files/$name"
    }

    private fun uploads(req: Req, key: String): List<Upload> =
        req.files[key].orEmpty().filter { it.bytes.isNotEmpty() }.ifEmpty { fail("请选择要上传的文件") }

    // ---------------------------------------------------------------- routes: user side

    private fun userRoutes() {
        auth("user/login/updab") { req, _ -> uploads(req, "file[]").map { store(it) } }
        auth("user/login/updaspa") { req, _ -> Ok(store(uploads(req, "file").first()), "上传成功") }
        auth("file/upload") { req, _ -> Ok(store(uploads(req, "file").first()), "上传成功") }
        auth("userb/index/updat") { req, u ->
            u.photo = store(uploads(req, "file").first())
            Ok(u.photo, "头像已更新")
        }
        auth("userb/index/index") { _, u ->
            linkedMapOf("rcount" to listings.values.count { it.uid == u.id }, "user" to userJson(u), "userdetail" to detailJson(u))
        }
        auth("userb/index/upuser") { req, u ->
            var changed = false
            if ("name" in req.params) {
                val name = req.need("name", "请输入昵称")
                if (name.length > 20) fail("昵称不能超过20个字")
                u.name = name; changed = true
            }
            if ("sex" in req.params) {
                val sex = req.str("sex")
                if (sex != "男" && sex != "女") fail("请选择性别")
                u.sex = sex; changed = true
            }
            if ("birthday" in req.params) {
                val d = try { LocalDate.parse(req.str("birthday")) } catch (e: Exception) { fail("请选择正确的生日") }
                if (d.isAfter(LocalDate.now(zone))) fail("请选择正确的生日")
                u.birthday = d.toString(); changed = true
            }
            val addressKeys = listOf("zsname", "zphone", "address", "province", "city", "district")
            if (addressKeys.any { it in req.params }) {
                val zsname = req.need("zsname", "请输入收货人姓名")
                val zphone = req.need("zphone", "请输入联系电话")
                if (!phoneOk(zphone)) fail("请输入正确的联系电话")
                val district = req.str("district").toIntOrNull()?.takeIf { it in 110000..829999 }
                    ?: fail("请选择所在地区")
                u.zsname = zsname; u.zphone = zphone; u.address = req.need("address", "请输入详细地址")
                u.district = district; u.city = district / 100 * 100; u.province = district / 10000 * 10000
                return@auth done("地址已保存")
            }
            if (!changed) fail("没有要修改的内容")
            done("修改成功")
        }
        auth("userb/index/profile") { req, u ->
            if (u.pwdHash != hash(u.phone, req.need("old", "请输入原密码"))) fail("原密码错误")
            val pwd = req.need("password", "请输入新密码")
            if (pwd.length < 6) fail("密码至少6位")
            if (pwd != req.str("repassword")) fail("两次输入的密码不一致")
            u.pwdHash = hash(u.phone, pwd)
            done("密码修改成功")
        }
        auth("userb/index/phone") { req, u ->
            val phone = req.need("phone", "请输入新手机号")
            if (!phoneOk(phone)) fail("请输入正确的手机号")
            if (users.values.any { it.phone == phone }) fail("该手机号已注册")
            if (req.str("tos").isNotBlank() && req.str("tos") != phone) fail("手机号与验证码不匹配")
            if (u.pwdHash != hash(u.phone, req.need("repassword", "请输入登录密码"))) fail("登录密码错误")
            sms(req, "1", phone, ukeyKey = "ukey2")
            u.pwdHash = hash(phone, req.str("repassword"))
            u.phone = phone
            done("手机号修改成功")
        }
        auth("user/share/index") { _, u -> Ok("${base}share/${u.code}", "邀请链接") }
        auth("user/renzhen/add") { req, u ->
            if (u.rz == 1) fail("您已完成实名认证")
            val name = req.need("name", "请输入真实姓名")
            val id = req.need("idcard", "请输入身份证号").uppercase()
            if (!Regex("\\d{17}[\\dX]").matches(id)) fail("身份证号格式不正确")
            req.need("idcardz", "请上传身份证正面照片")
            req.need("idcardf", "请上传身份证反面照片")
            u.realName = name; u.idCard = id
            if (idCardOk(id)) {
                u.rz = 1; u.opinion = ""
                note(u.id, "实名认证通过", "<p>您的实名认证已通过，可以签到领券和发布房源了。</p>")
                done("实名认证成功")
            } else {
                u.rz = 2; u.opinion = "身份证号码校验未通过，请核对后重新提交"
                note(u.id, "实名认证未通过", "<p>${u.opinion}</p>")
                done("实名认证未通过：身份证号码校验失败")
            }
        }
        auth("user/renzhen/index") { _, u -> linkedMapOf("res" to linkedMapOf("opinion" to u.opinion)) }
        auth("home/index/signin") { req, u ->
            if (u.rz != 1) fail("请先完成实名认证")
            val id = req.int("id", -1)
            if (id == 0) {
                if (u.lastSignDay == day(now())) fail("今天已签到")
                u.lastSignDay = day(now())
                u.qdfjs += 1
                entry(u, true, "签到", "每日签到获得签到房券", 1, true)
                return@auth done("签到成功，获得1张签到房券")
            }
            val c = claims.firstOrNull { it.id == id && it.uid == u.id } ?: fail("房券不存在")
            if (c.claimed) fail("该房券已领取")
            c.claimed = true
            u.fjs += c.fj
            entry(u, true, "领取房券", if (c.stype == 1) "新人礼" else "消费奖励", c.fj.toLong(), true)
            done("领取成功，获得${c.fj}张房券")
        }
        auth("home/pro/follow") { req, u ->
            val l = listing(req)
            if (!favourites.getOrPut(u.id) { LinkedHashSet() }.add(l.id)) fail("已收藏该房源")
            done("收藏成功")
        }
        auth("user/pespoke/remove") { req, u ->
            val ids = req.need("id", "请选择房源").split(',').mapNotNull { it.trim().toIntOrNull() }
            val mine = favourites[u.id] ?: LinkedHashSet()
            if (ids.isEmpty() || ids.none { it in mine }) fail("未收藏该房源")
            mine.removeAll(ids.toSet())
            done("已取消收藏")
        }
        auth("user/pespoke/index") { req, u ->
            val sou = req.str("sou")
            val list = favourites[u.id].orEmpty().reversed().mapNotNull { listings[it] }
                .filter { l -> sou.isBlank() || listOf(l.title, l.cellName, l.detailAdress, area(l.district)).any { it.contains(sou, true) } }
            linkedMapOf("list" to page(list, req).map { listingJson(it) }, "rcount" to list.size)
        }
        auth("user/pro/index") { req, u ->
            val t = req.int("t", 3)
            val list = orders.filter { it.uid == u.id }.reversed().filter {
                when (t) { 3 -> true; 4 -> it.listing.stype == 0 && it.zt == 0 && it.isAgree == 0; else -> it.zt == t }
            }
            linkedMapOf("list" to page(list, req).map { orderJson(it) }, "rcount" to list.size, "uname" to u.name.ifBlank { u.phone })
        }
        auth("user/pro/detail") { req, u ->
            val o = myOrder(u, listing(req)) ?: fail("订单不存在")
            linkedMapOf("release" to orderJson(o), "rent" to bills.filter { it.order == o }.map { billJson(it) },
                "subscribe" to subscribeJson(o))
        }
        auth("user/index/fj") { _, u -> linkedMapOf("fjs" to u.fjs.toDouble(), "qdfjs" to u.qdfjs.toDouble()) }
        auth("user/pro/pay") { req, u ->
            val t = req.int("t", -1)
            if (t != 0 && t != 1) fail("请选择房券类型")
            val count = req.str("money").toIntOrNull()?.takeIf { it > 0 } ?: fail("请输入正确的房券数量")
            if (count > (if (t == 0) u.qdfjs else u.fjs)) fail("房券不足")
            val order = listings[req.int("id", -1)]?.let { myOrder(u, it) }
            if (order != null && (order.listing.stype != 0 || order.zt != 0)) fail("该订单不能使用房券")
            val ticket = Ticket("HX" + token().take(16).uppercase(), u.id, t, count, order)
            tickets[ticket.oid] = ticket
            linkedMapOf("oid" to ticket.oid, "money" to count.toString())
        }
        auth("user/message/index") { req, u ->
            val inMonth = monthFilter(req)
            val mine = entries.filter { it.uid == u.id && it.coupon && inMonth(it.time) }
            val type = req.int("type", 0)
            val list = mine.filter { type == 0 || (type == 1) == it.plus }.reversed()
            linkedMapOf(
                "user" to linkedMapOf("fjs" to u.fjs.toDouble(), "qdfjs" to u.qdfjs.toDouble(), "balance" to yuan(u.balance),
                    "fjssr" to mine.filter { it.plus }.sumOf { it.amount }.toDouble(),
                    "fjszc" to mine.filter { !it.plus }.sumOf { it.amount }.toDouble()),
                "message" to page(list, req).mapIndexed { i, e -> entryJson(e, i + 1) }, "rcount" to list.size
            )
        }
    }

    // ---------------------------------------------------------------- routes: money

    private fun payInfo(p: Payment): String = if (p.way == 1) {
        // Both branches use a random token as "sign", while WeChat Pay and Alipay expect a
        // signature computed over the other fields. Here a payment becomes paid only through
        // pay/notify.
        val wx = linkedMapOf("appid" to "wx-backend-stand-in", "partnerid" to "1900000109", "prepayid" to "wx${p.no}",
            "noncestr" to token().take(16), "timestamp" to now().toString(), "package" to "Sign=WXPay", "sign" to token())
        GsonBuilder().disableHtmlEscaping().create().toJson(wx)
    } else {
        "app_id=backend-stand-in&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=${p.no}" +
            "&total_amount=${yuan(p.amount)}&subject=房券网订单&sign=${token()}"
    }

    private fun newPayment(u: User, kind: String, amount: Long, way: Int, listingId: Int = 0, billId: Int = 0): Payment {
        val no = "P" + LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + newId()
        return Payment(no, u.id, kind, amount, way, listingId, billId).also { payments[no] = it }
    }

    private fun createOrder(u: User, l: Listing, amount: Long, way: Int, no: String) {
        val o = Order(newId(), u.id, l, no, amount, way, now())
        orders.add(o)
        val merchant = users[l.uid]!!
        if (amount > 0) {
            merchant.balance += amount
            entry(merchant, false, if (l.stype == 0) "预约看房收入" else "房租收入", "${l.title}（${mask(u.phone)}）", amount, true)
            claims.add(Claim(newId(), u.id, 3, maxOf(1, (amount / 10000).toInt()), now()))
        }
        if (l.stype == 1) {
            l.zt = 1; l.isAgree = 1
            val fee = BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(seed.rentFeeRate)).setScale(0, RoundingMode.HALF_UP).toLong()
            bills.add(RentBill(newId(), o, now(), amount, fee))
            note(u.id, "租房成功", "<p>您已租下「${l.title}」，首月租金${yuan(amount)}元已支付。</p>")
        } else {
            note(u.id, "预约成功", "<p>您已预约看房「${l.title}」，请按时到场。</p>")
        }
    }

    private fun moneyRoutes() {
        auth("home/pro/pay") { req, u ->
            val l = listing(req)
            val way = req.int("way", 0)
            if (l.uid == u.id) fail("不能预约自己的房源")
            if (myOrder(u, l) != null) fail(if (l.stype == 0) "您已预约该房源" else "您已租下该房源")
            if (l.stype == 1 && l.zt != 0) fail("该房源已出租")
            val amount = price(l)
            when (way) {
                5 -> {
                    if (l.stype != 0) fail("房券仅可用于预约看房")
                    val need = couponsNeeded(l)
                    if (u.qdfjs + u.fjs < need) fail("房券不足")
                    val fromSign = minOf(u.qdfjs, need)
                    u.qdfjs -= fromSign
                    u.fjs -= need - fromSign
                    entry(u, true, "房券预约", l.title, need.toLong(), false)
                    createOrder(u, l, 0, 5, newPayment(u, "order", 0, 5, l.id).apply { paid = true }.no)
                    done("预约成功")
                }
                3 -> {
                    if (u.balance < amount) fail("余额不足")
                    u.balance -= amount
                    entry(u, false, if (l.stype == 0) "预约看房" else "支付房租", l.title, amount, false)
                    val p = newPayment(u, "order", amount, 3, l.id).apply { paid = true }
                    createOrder(u, l, amount, 3, p.no)
                    Ok(linkedMapOf("payinfo" to ""), "支付成功")
                }
                1, 2 -> Ok(linkedMapOf("payinfo" to payInfo(newPayment(u, "order", amount, way, l.id))), "请完成支付")
                else -> fail("请选择支付方式")
            }
        }
        auth("user/message/account") { req, u ->
            val inMonth = monthFilter(req)
            val mine = entries.filter { it.uid == u.id && !it.coupon && inMonth(it.time) }
            val type = req.int("type", 0)
            val list = mine.filter { type == 0 || (type == 1) == it.plus }.reversed()
            linkedMapOf(
                "user" to linkedMapOf("balance" to yuan(u.balance),
                    "srmoney" to mine.filter { it.plus }.sumOf { it.amount } / 100.0,
                    "zcmoney" to mine.filter { !it.plus }.sumOf { it.amount } / 100.0,
                    "fjs" to u.fjs.toDouble(), "qdfjs" to u.qdfjs.toDouble()),
                "message" to page(list, req).mapIndexed { i, e -> entryJson(e, i + 1) }, "rcount" to list.size
            )
        }
        auth("user/account/recharge") { req, u ->
            val amount = cents(req.need("money", "请输入充值金额"), "充值金额")
            val way = req.int("way", 0)
            if (way != 1 && way != 2) fail("请选择充值方式")
            Ok(linkedMapOf("payinfo" to payInfo(newPayment(u, "recharge", amount, way))), "请完成支付")
        }
        auth("user/account/withdraw") { req, u ->
            val amount = cents(req.need("money", "请输入提现金额"), "提现金额")
            if (req.str("tos").isNotBlank() && req.str("tos") != u.phone) fail("请使用本人手机号接收验证码")
            val card = cards.firstOrNull { it.uid == u.id } ?: fail("请先添加银行卡")
            if (amount > u.balance) fail("余额不足")
            sms(req, "1", u.phone, ukeyKey = "ukey2")
            u.balance -= amount
            entry(u, false, "提现", "${card.bank}（尾号${card.cnumber.takeLast(4)}）", amount, false)
            done("申请提现成功")
        }
        auth("userb/index/crad") { _, u ->
            linkedMapOf("user_bankcard" to cards.filter { it.uid == u.id }.map { cardJson(it) },
                "balance" to yuan(u.balance), "regisnumber" to u.phone)
        }
        auth("userb/index/addcrad") { req, u ->
            val bname = req.need("bname", "请输入持卡人姓名")
            val number = req.need("cnumber", "请输入银行卡号").replace(" ", "")
            if (!Regex("\\d{15,19}").matches(number) || !luhn(number)) fail("银行卡号不正确")
            val bank = req.need("bank", "请选择开户银行")
            val stype = req.need("stype", "请选择银行卡类型")
            val id = req.str("id").toIntOrNull()
            val card = if (id != null && id > 0) cards.firstOrNull { it.id == id && it.uid == u.id } ?: fail("银行卡不存在")
            else Card(newId(), u.id)
            if (cards.any { it.uid == u.id && it.cnumber == number && it !== card }) fail("该银行卡已添加")
            card.bname = bname; card.cnumber = number; card.bank = bank; card.stype = stype; card.bankCode = req.str("bankCode")
            if (card !in cards) cards.add(card)
            done(if (id != null && id > 0) "银行卡已修改" else "银行卡添加成功")
        }
        auth("userb/index/delcrad") { req, u ->
            val id = req.int("id", -1)
            if (!cards.removeAll { it.id == id && it.uid == u.id }) fail("银行卡不存在")
            done("银行卡已删除")
        }
    }

    // ---------------------------------------------------------------- routes: merchant side

    private fun post(req: Req, u: User, stype: Int): Any {
        if (u.rz != 1) fail("请先完成实名认证")
        val id = req.str("id").toIntOrNull()?.takeIf { it > 0 }
        val l = if (id != null) listings[id]?.takeIf { it.uid == u.id } ?: fail("房源不存在") else Listing(newId(), u.id, stype)
        if (l.stype != stype) fail("房源类型不正确")
        if (l.zt != 0 || l.isAgree == 1) fail("房源交易中，不能修改")
        val pics = req.need("pics", "请上传房源图片")
        val title = req.need("title", "请输入房源标题")
        val cell = req.need("cellName", "请输入小区名称")
        val area = req.str("buildArea").toDoubleOrNull()?.takeIf { it > 0 } ?: fail("请输入正确的面积")
        val price = req.str("expectPrice").toDoubleOrNull()?.takeIf { it > 0 } ?: fail(if (stype == 0) "请输入正确的售价" else "请输入正确的租金")
        val cash = req.str("cash").toDoubleOrNull() ?: 0.0
        if (stype == 0 && cash <= 0) fail("请输入正确的佣金比例")
        val houseType = req.str("houseType").takeIf { Regex("\\d+-\\d+-\\d+").matches(it) } ?: fail("请选择户型")
        val district = req.str("district").toIntOrNull()?.takeIf { it in 110000..829999 } ?: fail("请选择房源地址")
        val lon = req.str("longitude").toDoubleOrNull() ?: fail("请选择房源地址")
        val lat = req.str("latitude").toDoubleOrNull() ?: fail("请选择房源地址")
        l.pics = pics; l.title = title; l.cellName = cell; l.buildArea = area; l.expectPrice = price; l.cash = cash
        l.houseType = houseType; l.district = district; l.city = district / 100 * 100; l.province = district / 10000 * 10000
        l.longitude = lon; l.latitude = lat
        l.detailAdress = req.need("detailAdress", "请选择房源地址")
        l.addPrice = req.need("addPrice", "请选择付款方式")
        l.zjnf = req.str("zjnf").toIntOrNull()?.takeIf { it > 0 } ?: fail("请输入正确的年限")
        l.fitment = req.int("fitment", 2)
        l.pictures = req.str("pictures"); l.video = req.str("video")
        l.developers = req.str("developers"); l.remarks = req.str("remarks")
        if (id == null) {
            l.putTime = now()
            listings[l.id] = l
            return done("发布成功")
        }
        return done("修改成功")
    }

    private fun merchantRoutes() {
        auth("userb/pro/houseBidsPush") { req, u -> post(req, u, 0) }
        auth("userb/pro/houseBidszf") { req, u -> post(req, u, 1) }
        auth("userb/pro/index") { req, u ->
            val t = req.int("t", 3)
            val list = listings.values.filter { it.uid == u.id && (t == 3 || it.zt == t) }.sortedByDescending { it.putTime }
            linkedMapOf("list" to page(list, req).map { listingJson(it) }, "rcount" to list.size, "uname" to u.name.ifBlank { u.phone })
        }
        auth("userb/pro/detail") { req, u ->
            val l = ownListing(req, u)
            linkedMapOf("release" to listingJson(l), "rent" to bills.filter { it.order.listing == l }.map { billJson(it) },
                "subscribe" to subscribeJson(orders.lastOrNull { it.listing == l }))
        }
        auth("userb/pro/pay") { req, u ->
            val l = ownListing(req, u)
            val bill = bills.firstOrNull { it.id == req.int("rid", -1) && it.order.listing == l } ?: fail("账单不存在")
            if (bill.feePaid == 1) fail("该账单已支付")
            when (val way = req.int("way", 0)) {
                3 -> {
                    if (u.balance < bill.fee) fail("余额不足")
                    u.balance -= bill.fee
                    entry(u, false, "房租服务费", l.title, bill.fee, false)
                    bill.feePaid = 1
                    Ok(linkedMapOf("payinfo" to ""), "支付成功")
                }
                1, 2 -> Ok(linkedMapOf("payinfo" to payInfo(newPayment(u, "fee", bill.fee, way, l.id, bill.id))), "请完成支付")
                else -> fail("请选择支付方式")
            }
        }
        auth("userb/writeoff/hx") { req, u ->
            val ticket = tickets[req.need("oid", "核销码无效")] ?: fail("核销码无效")
            if (ticket.usedBy != 0) fail("该核销码已使用")
            if (ticket.uid == u.id) fail("不能核销自己的房券")
            val order = ticket.order
            if (order != null && order.listing.uid != u.id) fail("该房券不属于您的房源")
            val user = users[ticket.uid]!!
            if (ticket.count > (if (ticket.t == 0) user.qdfjs else user.fjs)) fail("用户房券不足")
            if (ticket.t == 0) user.qdfjs -= ticket.count else user.fjs -= ticket.count
            entry(user, true, "房券核销", if (ticket.t == 0) "签到房券" else "消费房券", ticket.count.toLong(), false)
            ticket.usedBy = u.id
            writeOffs.add(WriteOff(u.id, user.id, ticket.t, ticket.count, now()))
            if (order != null) {
                order.moneyfj += ticket.count; order.isAgree = 1; order.zt = 1
                order.listing.zt = 1; order.listing.isAgree = 1
            }
            done("核销成功")
        }
        auth("userb/writeoff/index") { req, u ->
            val mine = writeOffs.filter { it.merchant == u.id }
            val inMonth = monthFilter(req)
            val type = req.int("type", 0)
            val list = mine.filter { inMonth(it.time) && (type == 0 || it.t == type - 1) }.reversed()
            fun sum(items: List<WriteOff>, t: Int) = items.filter { it.t == t }.sumOf { it.count }.toString()
            linkedMapOf(
                "user" to linkedMapOf("qdfjsa" to sum(mine, 0), "fjsa" to sum(mine, 1),
                    "qdfjsb" to sum(mine.filter { inMonth(it.time) }, 0), "fjsb" to sum(mine.filter { inMonth(it.time) }, 1)),
                "message" to page(list, req).map { w ->
                    linkedMapOf("title" to "核销${if (w.t == 0) "签到" else "消费"}房券（${mask(users[w.uid]?.phone ?: "")}）",
                        "money" to w.count.toString(), "time" to w.time, "fh" to "+")
                },
                "rcount" to list.size
            )
        }
        auth("userb/writeoff/hoist") { req, u ->
            if (u.rz != 1) fail("请先完成实名认证")
            if (u.isqw == 1) fail("您已签约代理区域")
            if (u.isqw == 2) fail("您的申请正在审核中")
            val key = when (req.int("t", 0)) { 4 -> "province"; 3 -> "city"; 2 -> "district"; else -> fail("请选择代理类型") }
            val code = req.str(key).toIntOrNull()?.takeIf { it in 110000..829999 } ?: fail("请选择代理区域")
            u.isqw = 2
            u.dlquyu = areaText(code / 10000 * 10000, code / 100 * 100, code).ifBlank { code.toString() }
            done("申请已提交，请等待审核")
        }
    }

    private fun idCardOk(id: String): Boolean {
        val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (id[it] - '0') * w[it] }
        if (id[17] != "10X98765432"[sum % 11]) return false
        val birth = try { LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) } catch (e: Exception) { return false }
        return birth.year >= 1900 && !birth.isAfter(LocalDate.now(zone))
    }

    private fun luhn(n: String): Boolean = n.reversed().mapIndexed { i, c ->
        val d = (c - '0') * (if (i % 2 == 1) 2 else 1)
        if (d > 9) d - 9 else d
    }.sum() % 10 == 0
}
