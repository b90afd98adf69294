// Stand-in for the company's SOAP tracking service, which can't be had here: the JDK's HttpServer
// on 127.0.0.1 over one H2 in-memory database made from schema.sql (and seed.sql when asked).
// Each SOAP operation is the method of the same name below: it reads the request's parameters,
// runs parameterized SQL and answers the inner XML of <op>Result, in the element names and string
// layout that the app's callers parse. The app keeps its address: useAsProxy() points the JVM's
// http.proxyHost/http.proxyPort at this server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TrackingService {
    static final String NS = "http://tracking-service.example/";
    private static final AtomicInteger DATABASES = new AtomicInteger();

    private final Connection db;
    private final HttpServer http;

    public TrackingService(int port, boolean seed) throws IOException, SQLException {
        db = DriverManager.getConnection("jdbc:h2:mem:tracking" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        try (Statement st = db.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:/server/schema.sql'");
            if (seed) st.execute("RUNSCRIPT FROM 'classpath:/server/seed.sql'");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public Connection connection() {
        return db;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points HttpURLConnection, and so the app's fixed service address, at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() throws SQLException {
        http.stop(0);
        db.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            byte[] request = exchange.getRequestBody().readAllBytes();
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
            Element operation = firstChild(firstChild(envelope, "Body"), null);
            Map<String, String> params = new HashMap<String, String>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
            }
            String op = operation.getLocalName();
            String result = answer(op, params);
            body = "<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + result + "</" + op + "Result></" + op + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized String answer(String op, Map<String, String> params) throws Exception {
        Method method = TrackingService.class.getDeclaredMethod(op, Map.class);
        try {
            return (String) method.invoke(this, params);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        throw new IllegalArgumentException("no " + localName + " in " + parent.getLocalName());
    }

    // ---- helpers ----

    private List<Object[]> rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                List<Object[]> out = new ArrayList<Object[]>();
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int c = 0; c < n; c++) row[c] = rs.getObject(c + 1);
                    out.add(row);
                }
                return out;
            }
        }
    }

    private Object[] row(String sql, Object... args) throws SQLException {
        List<Object[]> all = rows(sql, args);
        return all.isEmpty() ? null : all.get(0);
    }

    private int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    /** A text column: empty values become one space, since the app's split drops trailing empties. */
    static String col(Object value) {
        String s = value == null ? "" : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        return s.isEmpty() ? " " : s;
    }

    /** The columns of each row joined with '|', the rows with '~'. */
    static String table(List<Object[]> rows) {
        StringBuilder out = new StringBuilder();
        for (Object[] row : rows) {
            if (out.length() > 0) out.append('~');
            for (int c = 0; c < row.length; c++) out.append(c == 0 ? "" : "|").append(col(row[c]));
        }
        return out.toString();
    }

    static String el(String name, Object value) {
        return "<" + name + ">" + xml(value == null ? "" : value.toString()) + "</" + name + ">";
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- operations ----

    String FetchTrackingData(Map<String, String> p) throws SQLException {
        String awb = p.get("AWBNo").trim();
        Object[] b = row("SELECT b.awb_no, f.name, t.name, FORMATDATETIME(b.booked_at, 'dd/MM/yyyy HH:mm'), b.consignee, b.status"
                + " FROM bookings b JOIN centers f ON f.center_id = b.from_center_id JOIN centers t ON t.center_id = b.to_center_id"
                + " WHERE b.awb_no = ?", awb);
        if (b == null) {
            return el("DocNO", awb) + el("DocStatus", "No Record Found") + el("DocBookingData", "")
                    + el("docTrackingData", "") + el("docDrsData", "");
        }
        String tracking = table(rows("SELECT job, route, FORMATDATETIME(event_at, 'dd/MM/yyyy'), FORMATDATETIME(event_at, 'HH:mm')"
                + " FROM tracking WHERE awb_no = ? ORDER BY event_at, id", awb));
        String drs = table(rows("SELECT FORMATDATETIME(i.delivered_at, 'dd/MM/yyyy'), FORMATDATETIME(i.delivered_at, 'HH:mm'), c.name, i.receiver, i.status"
                + " FROM drs_items i JOIN drs d ON d.drs_id = i.drs_id JOIN centers c ON c.center_id = d.center_id"
                + " WHERE i.awb_no = ? ORDER BY d.drs_date, d.drs_id", awb));
        return el("DocNO", b[0]) + el("DocStatus", b[5])
                + el("DocBookingData", col(b[0]) + "|" + col(b[1]) + "|" + col(b[2]) + "|" + col(b[3]) + "|" + col(b[4]))
                + el("docTrackingData", tracking) + el("docDrsData", drs);
    }

    private static final String CENTER_RECORD = "SELECT name, franchisee, address, address1, address2, pin_code, city, state,"
            + " contact_person, phone, phone2, mobile, mgr_phone, email FROM centers WHERE center_id = ?";

    /** A center as NetworkDetail reads it: 13 fields each ended by '|', then the email. */
    private String centerRecord(Object centerId) throws SQLException {
        Object[] c = centerId == null ? null : row(CENTER_RECORD, centerId);
        if (c == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 13; i++) out.append(c[i] == null ? "" : c[i]).append('|');
        return out.append(c[13] == null ? "" : c[13]).toString();
    }

    private String satellitePoints(Object parentId) throws SQLException {
        StringBuilder out = new StringBuilder();
        for (Object[] r : rows("SELECT name FROM centers WHERE kind = 3 AND parent_id = ? ORDER BY name", parentId)) {
            out.append(out.length() == 0 ? "" : "|").append(r[0]);
        }
        return out.toString();
    }

    String RetrieveCenterList(Map<String, String> p) throws SQLException {
        String like = "%" + p.get("param").trim().toUpperCase() + "%";
        StringBuilder out = new StringBuilder();
        for (Object[] r : rows("SELECT name, city, phone FROM centers WHERE UPPER(name) LIKE ? OR UPPER(city) LIKE ?"
                + " OR pin_code LIKE ? ORDER BY name", like, like, like)) {
            out.append(el("string", col(r[0]) + "|" + col(r[1]) + "|" + col(r[2])));
        }
        return out.toString();
    }

    String RetrieveNetworkDetail(Map<String, String> p) throws SQLException {
        Object[] c = row("SELECT center_id, kind, ro_id, parent_id FROM centers WHERE name = ?", p.get("CenterName").trim());
        if (c == null) return el("inttype", 0) + el("strRO", "") + el("strParent", "") + el("strSatellite", "") + el("strList", "");
        int kind = (Integer) c[1];
        String ro = "", parent = "", satellite = "", list = "";
        if (kind == 1) {
            ro = centerRecord(c[0]);
        } else if (kind == 2) {
            parent = centerRecord(c[0]);
            list = satellitePoints(c[0]);
            ro = centerRecord(c[2]);
        } else if (kind == 3) {
            satellite = centerRecord(c[0]);
            parent = centerRecord(c[3]);
            list = satellitePoints(c[3]);
            ro = centerRecord(c[2]);
        }
        return el("inttype", kind) + el("strRO", ro) + el("strParent", parent) + el("strSatellite", satellite) + el("strList", list);
    }

    /** Centers as "name,id|"; isRo "1" lists the hubs (R.O.s) only. */
    String RetreiveCenters(Map<String, String> p) throws SQLException {
        StringBuilder out = new StringBuilder();
        for (Object[] r : rows("SELECT name, center_id FROM centers WHERE ? <> '1' OR kind = 1 ORDER BY name", p.get("isRo"))) {
            out.append(r[0]).append(',').append(r[1]).append('|');
        }
        return el("centers", out);
    }

    String AddPickUpRequest(Map<String, String> p) throws SQLException {
        update("INSERT INTO pickup_requests (name, phone, goods, weight, address, center) VALUES (?, ?, ?, ?, ?, ?)",
                p.get("paramName"), p.get("paramNumber"), p.get("paramGoods"), p.get("paramwght"), p.get("paramAddr"), p.get("paramCenter"));
        Object id = row("SELECT MAX(request_id) FROM pickup_requests")[0];
        return el("pkpRes", "Pickup request registered. Ref No. " + id);
    }

    String AddComplaintRequest(Map<String, String> p) throws SQLException {
        String awb = p.get("paramAwbNo").trim();
        Object[] b = row("SELECT status FROM bookings WHERE awb_no = ?", awb);
        if (b == null) {
            return el("isAWbFound", false) + el("isDelivered", false) + el("isCompRegistered", false)
                    + el("CompMsg", "AWB No. " + awb + " not found.");
        }
        if ("DELIVERED".equals(b[0])) {
            return el("isAWbFound", true) + el("isDelivered", true) + el("isCompRegistered", false)
                    + el("CompMsg", "AWB No. " + awb + " is already delivered; no complaint registered.");
        }
        update("INSERT INTO complaints (awb_no, name, phone, message) VALUES (?, ?, ?, ?)",
                awb, p.get("paramName"), p.get("paramNumber"), p.get("paramMsg"));
        Object id = row("SELECT MAX(complaint_id) FROM complaints")[0];
        return el("isAWbFound", true) + el("isDelivered", false) + el("isCompRegistered", true)
                + el("CompMsg", "Complaint registered. Complaint No. " + id);
    }

    private final java.security.SecureRandom random = new java.security.SecureRandom();

    /** Makes and stores a new one-time code for the user. */
    private void newOtp(Object entryId) throws SQLException {
        update("UPDATE users SET otp_code = ? WHERE entry_id = ?", String.format("%06d", random.nextInt(1000000)), entryId);
    }

    private static String masked(Object mobile) {
        String m = mobile == null ? "" : mobile.toString();
        return m.length() < 4 ? m : "XXXXXX" + m.substring(m.length() - 4);
    }

    String checkAppVersion(Map<String, String> p) throws SQLException {
        int minimum = (Integer) row("SELECT min_version_code FROM settings")[0];
        return String.valueOf(Integer.parseInt(p.get("strAppCode").trim()) < minimum);
    }

    String ValidateUser(Map<String, String> p) throws SQLException {
        Object[] u = row("SELECT u.entry_id, u.center_id, u.login_id, u.password, u.designation, c.name, u.reference,"
                + " u.access_pattern, u.mobile, u.otp_status FROM users u LEFT JOIN centers c ON c.center_id = u.center_id"
                + " WHERE u.login_id = ? AND u.password = ?", p.get("paramUserId"), p.get("paramPassword"));
        if (u == null) return el("UserDesignation", "");
        String designation = (String) u[4];
        String areas = "", reasons = "", products = "", otp = "";
        if (designation.startsWith("Delivery Boy")) {
            areas = table(rows("SELECT area_id, code, name FROM delivery_areas WHERE center_id = ? ORDER BY code", u[1]));
            reasons = table(rows("SELECT reason_id, reason FROM delivery_reasons ORDER BY reason_id"));
            products = table(rows("SELECT name FROM products ORDER BY name"));
        }
        if ((Boolean) u[9] && (designation.equals("RO USER") || designation.equals("Company Owner") || designation.equals("Branch Manager"))) {
            newOtp(u[0]);
            otp = "OTP sent to " + masked(u[8]);
        }
        return el("UserEntryId", u[0]) + el("UserCenterid", u[1] == null ? 0 : u[1]) + el("UserLoginId", u[2])
                + el("UserPassword", u[3]) + el("UserDesignation", designation) + el("UserCenterName", u[5])
                + el("UserReference", u[6]) + el("UserAcpt", u[7]) + el("AreaList", areas) + el("DelNotesList", reasons)
                + el("productList", products) + el("otpData", otp) + el("MobileNo", u[8]);
    }

    String VerifyOtp(Map<String, String> p) throws SQLException {
        String code = p.get("otpNo").trim();
        if (code.isEmpty() || update("UPDATE users SET otp_code = NULL WHERE entry_id = ? AND otp_code = ?", p.get("entryId"), code) == 0) {
            return "Invalid OTP. Enter the OTP sent to your mobile.";
        }
        return "SUCCESS";
    }

    String RegenerateOTP(Map<String, String> p) throws SQLException {
        Object[] u = row("SELECT entry_id, mobile FROM users WHERE entry_id = ?", p.get("entryId"));
        if (u == null) return "ERROR";
        newOtp(u[0]);
        return "New OTP sent to " + masked(u[1]);
    }

    private static final java.time.format.DateTimeFormatter DMY = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final java.time.LocalDate GST_START = java.time.LocalDate.of(2017, 7, 1);

    /** A dd/MM/yyyy date of the request; an empty one stands for the given default. */
    static java.time.LocalDate date(String text, java.time.LocalDate dflt) {
        return text == null || text.trim().isEmpty() ? dflt : java.time.LocalDate.parse(text.trim(), DMY);
    }

    static String money(Object value) {
        return (value == null ? BigDecimal.ZERO : (BigDecimal) value).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static String balance(BigDecimal value) {
        return money(value.abs()) + (value.signum() < 0 ? " Cr" : " Dr");
    }

    private static final String AMOUNT = "(b.freight + b.pod_charge + b.del_charge + b.ins_charge + b.tax)";
    private static final String BILL_TOTAL = "(gross - discount + fuel + service_tax + cess + sgst + cgst + igst)";

    String RptAccBookC(Map<String, String> p) throws SQLException {
        List<Object[]> rows = rows("SELECT FORMATDATETIME(b.booked_at, 'dd/MM/yyyy'), b.awb_no, t.name, b.product, b.weight, " + AMOUNT + ", b.status"
                + " FROM bookings b JOIN centers t ON t.center_id = b.to_center_id WHERE b.account_id = ?"
                + " AND CAST(b.booked_at AS DATE) BETWEEN ? AND ? ORDER BY b.booked_at, b.awb_no",
                Integer.valueOf(p.get("paramAccId").trim()), date(p.get("paramFromDate"), null), date(p.get("paramTodate"), null));
        BigDecimal total = BigDecimal.ZERO;
        for (Object[] r : rows) {
            total = total.add((BigDecimal) r[5]);
            r[5] = money(r[5]);
        }
        return el("CAccBookHeader", "Date|AWB No|Destination|Product|Weight|Amount|Status") + el("CAccBookData", table(rows))
                + el("CAccBookSummary", rows.isEmpty() ? "" : "Total Amount : |" + money(total));
    }

    String RptAccBillRegC(Map<String, String> p) throws SQLException {
        java.time.LocalDate from = date(p.get("paramFromDate"), GST_START), to = date(p.get("paramToDate"), java.time.LocalDate.now());
        boolean general = "General".equals(p.get("paramRptType")), gst = !from.isBefore(GST_START);
        String header, columns;
        if (general) {
            header = "Bill No|Bill Date|From|To|Docs|Gross|Tax|Total";
            columns = "FORMATDATETIME(period_from, 'dd/MM/yyyy'), FORMATDATETIME(period_to, 'dd/MM/yyyy'), docs, gross,"
                    + " service_tax + cess + sgst + cgst + igst";
        } else if (gst) {
            header = "Bill No|Bill Date|Gross|Discount|Fuel|Sub Total|SGST|CGST|IGST|Total";
            columns = "gross, discount, fuel, gross - discount + fuel, sgst, cgst, igst";
        } else {
            header = "Bill No|Bill Date|Gross|Discount|Fuel|Sub Total|Service Tax|Cess|Total";
            columns = "gross, discount, fuel, gross - discount + fuel, service_tax, cess";
        }
        List<Object[]> rows = rows("SELECT bill_no, FORMATDATETIME(bill_date, 'dd/MM/yyyy'), " + columns + ", " + BILL_TOTAL
                + " FROM bills WHERE account_id = ? AND bill_date BETWEEN ? AND ? ORDER BY bill_date, bill_no",
                Integer.valueOf(p.get("paramAccId").trim()), from, to);
        int first = general ? 5 : 2;
        BigDecimal[] sums = new BigDecimal[rows.isEmpty() ? 0 : rows.get(0).length - first];
        java.util.Arrays.fill(sums, BigDecimal.ZERO);
        for (Object[] r : rows) {
            for (int c = first; c < r.length; c++) {
                sums[c - first] = sums[c - first].add((BigDecimal) r[c]);
                r[c] = money(r[c]);
            }
        }
        StringBuilder summary = new StringBuilder();
        for (BigDecimal sum : sums) summary.append(summary.length() == 0 ? "" : "|").append(money(sum));
        return el("CBillRegHeader", header) + el("CBillRegData", table(rows)) + el("CBillRegSummary", summary);
    }

    /** The account's balance before the date: its opening balance, plus its bills, less its payments. */
    private BigDecimal openingBalance(Integer account, java.time.LocalDate from) throws SQLException {
        Object[] o = row("SELECT p.opening_balance"
                + " + COALESCE((SELECT SUM" + BILL_TOTAL + " FROM bills WHERE account_id = p.account_id AND bill_date < ?), 0)"
                + " - COALESCE((SELECT SUM(amount) FROM payments WHERE account_id = p.account_id AND paid_on < ?), 0)"
                + " FROM parties p WHERE p.account_id = ?", from, from, account);
        return o == null || o[0] == null ? BigDecimal.ZERO : (BigDecimal) o[0];
    }

    /** Ledger entries ending in debit and credit become rows with a running balance; answers the debit, credit and closing totals. */
    private static BigDecimal[] ledger(List<Object[]> entries, BigDecimal opening, List<Object[]> rows) {
        BigDecimal running = opening, debit = BigDecimal.ZERO, credit = BigDecimal.ZERO;
        for (Object[] e : entries) {
            int n = e.length;
            BigDecimal d = (BigDecimal) e[n - 2], c = (BigDecimal) e[n - 1];
            debit = debit.add(d);
            credit = credit.add(c);
            running = running.add(d).subtract(c);
            Object[] r = java.util.Arrays.copyOf(e, n + 1);
            r[n - 2] = money(d);
            r[n - 1] = money(c);
            r[n] = balance(running);
            rows.add(r);
        }
        return new BigDecimal[]{debit, credit, running};
    }

    String RptAccLdgrC(Map<String, String> p) throws SQLException {
        Integer account = Integer.valueOf(p.get("paramAccId").trim());
        java.time.LocalDate from = date(p.get("dt"), null), to = date(p.get("paramToDate"), null);
        BigDecimal opening = openingBalance(account, from);
        List<Object[]> entries = rows("SELECT FORMATDATETIME(d, 'dd/MM/yyyy'), kind, particulars, debit, credit FROM ("
                + " SELECT bill_date d, 'BILL' kind, bill_no particulars, " + BILL_TOTAL + " debit, CAST(0 AS DECIMAL(12,2)) credit, 1 o"
                + " FROM bills WHERE account_id = ? AND bill_date BETWEEN ? AND ?"
                + " UNION ALL SELECT paid_on, 'PAYMENT', particulars, 0, amount, 2 FROM payments WHERE account_id = ? AND paid_on BETWEEN ? AND ?"
                + ") ORDER BY d, o", account, from, to, account, from, to);
        List<Object[]> rows = new ArrayList<Object[]>();
        BigDecimal[] t = ledger(entries, opening, rows);
        return el("isHaveOpeningBal", opening.signum() != 0) + el("CLdgrOpDebit", money(opening.max(BigDecimal.ZERO)))
                + el("CLdgrOpCredit", money(opening.negate().max(BigDecimal.ZERO)))
                + el("CLdgrHeader", "Date|Type|Particulars|Debit|Credit|Balance") + el("CLdgrData", table(rows))
                + el("CLdgrSummary", money(t[0]) + "|" + money(t[1]) + "|" + balance(t[2]));
    }

    String RetrieveDelProof(Map<String, String> p) throws SQLException {
        String doc = p.get("paramDocNo").trim();
        Object[] b = row("SELECT status FROM bookings WHERE awb_no = ? AND account_id = ?", doc, Integer.valueOf(p.get("paramAccId").trim()));
        if (b == null) return el("strImage", "") + el("strStatus", "Document No. " + doc + " not found in your account.");
        Object[] proof = row("SELECT i.proof_image, i.receiver, FORMATDATETIME(i.delivered_at, 'dd/MM/yyyy') FROM drs_items i"
                + " JOIN drs d ON d.drs_id = i.drs_id WHERE i.awb_no = ? AND i.proof_image IS NOT NULL ORDER BY d.drs_date DESC", doc);
        if (proof == null) return el("strImage", "") + el("strStatus", "No delivery proof for Document No. " + doc + " (" + b[0] + ").");
        return el("strImage", proof[0]) + el("strStatus", "Delivered to " + proof[1] + " on " + proof[2]);
    }

    String ChangePassword(Map<String, String> p) throws SQLException {
        int changed = update("UPDATE users SET password = ? WHERE entry_id = ?", p.get("paramPassword"), Integer.valueOf(p.get("paramEntryId").trim()));
        return changed == 0 ? "" : "Password changed successfully.";
    }

    String FetchTrackingDataFull(Map<String, String> p) throws SQLException {
        String awb = p.get("AWBNo").trim();
        Object[] b = row("SELECT b.awb_no, f.name, t.name, FORMATDATETIME(b.booked_at, 'dd/MM/yyyy'), b.weight, b.consignor,"
                + " b.consignor_addr1, b.consignor_addr2, b.consignor_mobile, b.consignee, b.consignee_addr1, b.consignee_addr2,"
                + " b.consignee_mobile, b.freight, b.pod_charge, b.del_charge, b.ins_charge,"
                + " b.freight + b.pod_charge + b.del_charge + b.ins_charge, b.tax, " + AMOUNT + ", b.doc_type, b.product, b.status"
                + " FROM bookings b JOIN centers f ON f.center_id = b.from_center_id JOIN centers t ON t.center_id = b.to_center_id"
                + " WHERE b.awb_no = ?", awb);
        if (b == null) {
            return el("IsRecordFoundF", false) + el("DocStatusF", "No Record Found") + el("DocBookingDataF", "")
                    + el("DocTrackFTitle", "") + el("docTrackingDataF", "") + el("docDeliveryFTitle", "")
                    + el("docDeliveryDetailF", "") + el("isDigitalSignFound", false);
        }
        StringBuilder booking = new StringBuilder();
        for (int c = 0; c < 22; c++) booking.append(c == 0 ? "" : "|").append(c >= 13 && c <= 19 ? money(b[c]) : col(b[c]));
        String tracking = table(rows("SELECT FORMATDATETIME(event_at, 'dd/MM/yyyy'), FORMATDATETIME(event_at, 'HH:mm'), job, route,"
                + " manifest, vehicle, user_name, remark FROM tracking WHERE awb_no = ? ORDER BY event_at, id", awb));
        String delivery = table(rows("SELECT d.drs_id, FORMATDATETIME(i.delivered_at, 'dd/MM/yyyy'), FORMATDATETIME(i.delivered_at, 'HH:mm'),"
                + " c.name, d.delivery_boy, i.receiver, i.relation, i.status, i.remark, CASE WHEN i.proof_image IS NULL THEN 'No Proof' ELSE 'View' END, d.drs_id"
                + " FROM drs_items i JOIN drs d ON d.drs_id = i.drs_id JOIN centers c ON c.center_id = d.center_id"
                + " WHERE i.awb_no = ? ORDER BY d.drs_date, d.drs_id", awb));
        boolean signed = row("SELECT 1 FROM signatures WHERE awb_no = ?", awb) != null;
        return el("IsRecordFoundF", true) + el("DocStatusF", b[22]) + el("DocBookingDataF", booking)
                + el("DocTrackFTitle", "Date|Time|Activity|Route|Manifest No|Vehicle No|User|Remark") + el("docTrackingDataF", tracking)
                + el("docDeliveryFTitle", "DRS No|Date|Time|Branch|Delivery Boy|Receiver|Relation|Status|Remark|Proof")
                + el("docDeliveryDetailF", delivery) + el("isDigitalSignFound", signed);
    }

    String RetrieveDelProofAll(Map<String, String> p) throws SQLException {
        String doc = p.get("paramDocNo").trim();
        Object[] proof;
        if ("sign".equals(p.get("paramType"))) {
            proof = row("SELECT image, receiver, FORMATDATETIME(uploaded_at, 'dd/MM/yyyy') FROM signatures WHERE awb_no = ?", doc);
            if (proof == null) return el("strImage", "") + el("strStatus", "No digital signature for Document No. " + doc + ".");
            return el("strImage", proof[0]) + el("strStatus", "Signed by " + col(proof[1]).trim() + " on " + proof[2]);
        }
        proof = row("SELECT proof_image, receiver, FORMATDATETIME(delivered_at, 'dd/MM/yyyy') FROM drs_items WHERE awb_no = ? AND drs_id = ?",
                doc, Integer.valueOf(p.get("paramDrsId").trim()));
        if (proof == null || proof[0] == null) return el("strImage", "") + el("strStatus", "No delivery proof for Document No. " + doc + ".");
        return el("strImage", proof[0]) + el("strStatus", "Delivered to " + proof[1] + " on " + proof[2]);
    }

    /** paramData is centerId|reference|docNo|name|mobile; a later upload for the same document replaces the signature. */
    String UploadDigitalSign(Map<String, String> p) throws SQLException {
        String[] data = p.get("paramData").split("[|]", -1);
        String image = p.get("paramImage").replaceAll("\\s", "");
        java.util.Base64.getDecoder().decode(image);
        update("MERGE INTO signatures (awb_no, image, center_id, reference, receiver, mobile, uploaded_at) KEY (awb_no)"
                + " VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", data[2].trim(), image, Integer.valueOf(data[0].trim()),
                Integer.valueOf(data[1].trim()), data[3].trim(), data[4].trim());
        return "true";
    }

    String RetrievePartyList(Map<String, String> p) throws SQLException {
        return table(rows("SELECT name, account_id FROM parties WHERE center_id = ? ORDER BY name", Integer.valueOf(p.get("paramCenter").trim())));
    }

    String ReturnProductList(Map<String, String> p) throws SQLException {
        return "Select One|0" + (rows("SELECT 1 FROM products").isEmpty() ? "" : "~")
                + table(rows("SELECT name, ROW_NUMBER() OVER (ORDER BY name) FROM products ORDER BY name"));
    }

    /** The register's filters: cash (1), credit (2) or all; principle (1), learning (2) or all; party, destination and product when given. */
    private static String bookingFilter(Map<String, String> p, List<Object> args) {
        return bookingFilter(p.get("bookingType"), p.get("branchLoginType"), p.get("AccountId"), p.get("toCenter"), p.get("productName"), args);
    }

    private static String bookingFilter(String type, String login, String account, String to, String product, List<Object> args) {
        type = type.trim(); login = login.trim(); account = account.trim(); to = to.trim(); product = product.trim();
        args.add(type); args.add(type); args.add(login); args.add(login); args.add(account); args.add(account);
        args.add(to); args.add(to); args.add(product); args.add(product);
        return " AND (? NOT IN ('1', '2') OR (? = '1') = (b.account_id IS NULL)) AND (? NOT IN ('1', '2') OR b.login_type = CAST(? AS INT))"
                + " AND (? IN ('', '0') OR b.account_id = CAST(? AS INT)) AND (? = '' OR t.name = ?) AND (? = '' OR b.product = ?)";
    }

    String BrBookingRegister(Map<String, String> p) throws SQLException {
        String[] r = registerByDay(p.get("centerId"), p.get("fromDate"), p.get("toDate"), p.get("bookingType"), p.get("branchLoginType"),
                p.get("AccountId"), p.get("toCenter"), p.get("productName"));
        return el("BranchRptHeader", "Date|Docs|Weight|Freight|Tax|Total") + el("BranchRptData", r[0]) + el("BranchRptTotal", r[1]);
    }

    String BrBookingRegisterDetail(Map<String, String> p) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        args.add(Integer.valueOf(p.get("centerId").trim()));
        args.add(date(p.get("docDate"), null));
        String where = " FROM bookings b JOIN centers t ON t.center_id = b.to_center_id LEFT JOIN parties a ON a.account_id = b.account_id"
                + " WHERE b.from_center_id = ? AND CAST(b.booked_at AS DATE) = ?" + bookingFilter(p, args);
        List<Object[]> rows = rows("SELECT b.awb_no, COALESCE(a.name, 'CASH'), t.name, CONCAT(COALESCE(b.consignee, ''), '\\n', COALESCE(b.consignee_addr1, '')),"
                + " b.product, b.weight, b.freight, " + AMOUNT + where + " ORDER BY b.booked_at, b.awb_no", args.toArray());
        Object[] t = row("SELECT COUNT(*), SUM(b.weight), SUM(b.freight), SUM" + AMOUNT + where, args.toArray());
        for (Object[] r : rows) { r[6] = money(r[6]); r[7] = money(r[7]); }
        String total = rows.isEmpty() ? "" : "Total|" + t[0] + " Docs|-|" + col(t[1]) + "|" + money(t[2]) + "|" + money(t[3]);
        return el("BranchRptHeader", "AWB No|Party|To Center|Consignee\\nAddress|Product|Weight|Freight|Total")
                + el("BranchRptData", table(rows)) + el("BranchRptTotal", total);
    }

    String BrDailyCollectionReport(Map<String, String> p) throws SQLException {
        Integer center = Integer.valueOf(p.get("centerId").trim());
        String login = p.get("branchLoginType").trim();
        java.time.LocalDate from = date(p.get("fromDate"), null), to = date(p.get("toDate"), null);
        List<Object[]> rows = rows("SELECT FORMATDATETIME(d, 'dd/MM/yyyy'), SUM(cash), SUM(credit), SUM(topay), SUM(cod), SUM(other), SUM(deposit) FROM ("
                + " SELECT CAST(b.booked_at AS DATE) d, CASE WHEN b.account_id IS NULL THEN " + AMOUNT + " ELSE 0 END cash,"
                + " CASE WHEN b.account_id IS NULL THEN 0 ELSE " + AMOUNT + " END credit, 0 topay, 0 cod, 0 other, 0 deposit"
                + " FROM bookings b WHERE b.from_center_id = ? AND (? NOT IN ('1', '2') OR b.login_type = CAST(? AS INT))"
                + " UNION ALL SELECT collected_on, 0, 0, CASE kind WHEN 'TOPAY' THEN amount ELSE 0 END, CASE kind WHEN 'COD' THEN amount ELSE 0 END,"
                + " CASE kind WHEN 'OTHER' THEN amount ELSE 0 END, CASE kind WHEN 'DEPOSIT' THEN amount ELSE 0 END"
                + " FROM collections WHERE center_id = ? AND (? NOT IN ('1', '2') OR login_type = CAST(? AS INT))"
                + ") WHERE d BETWEEN ? AND ? GROUP BY d ORDER BY d", center, login, login, center, login, login, from, to);
        BigDecimal[] totals = new BigDecimal[9];
        java.util.Arrays.fill(totals, BigDecimal.ZERO);
        List<Object[]> out = new ArrayList<Object[]>();
        for (Object[] r : rows) {
            BigDecimal cash = (BigDecimal) r[1], credit = (BigDecimal) r[2], topay = (BigDecimal) r[3], cod = (BigDecimal) r[4], other = (BigDecimal) r[5];
            BigDecimal collected = cash.add(topay).add(cod).add(other), deposited = (BigDecimal) r[6];
            BigDecimal[] v = {cash, credit, topay, cod, other, cash.add(credit), collected, deposited, collected.subtract(deposited)};
            Object[] line = new Object[10];
            line[0] = r[0];
            for (int c = 0; c < 9; c++) { totals[c] = totals[c].add(v[c]); line[c + 1] = money(v[c]); }
            out.add(line);
        }
        StringBuilder total = new StringBuilder(out.isEmpty() ? "" : "Total");
        for (int c = 0; c < 9 && !out.isEmpty(); c++) total.append('|').append(money(totals[c]));
        return el("BranchRptHeader", "Date|Cash|Credit|ToPay|COD|Other|Booking|Collected|Deposited|Balance")
                + el("BranchRptData", table(out)) + el("BranchRptTotal", total);
    }

    String BrDrsScanPending(Map<String, String> p) throws SQLException {
        List<Object[]> rows = rows("SELECT d.drs_id, FORMATDATETIME(d.drs_date, 'dd/MM/yyyy'), d.delivery_boy, d.area, COUNT(*),"
                + " SUM(CASE WHEN i.status IS NULL THEN 1 ELSE 0 END) pending FROM drs d JOIN drs_items i ON i.drs_id = d.drs_id"
                + " WHERE d.center_id = ? AND d.drs_date BETWEEN ? AND ? GROUP BY d.drs_id, d.drs_date, d.delivery_boy, d.area"
                + " HAVING SUM(CASE WHEN i.status IS NULL THEN 1 ELSE 0 END) > 0 ORDER BY d.drs_date, d.drs_id",
                Integer.valueOf(p.get("centerId").trim()), date(p.get("fromDate"), null), date(p.get("toDate"), null));
        long pending = 0;
        for (Object[] r : rows) pending += ((Number) r[5]).longValue();
        return el("BranchRptHeader", "DRS No|DRS Date|Delivery Boy|Area|Docs|Pending") + el("BranchRptData", table(rows))
                + el("BranchRptTotal", rows.isEmpty() ? "" : "Total|" + rows.size() + " DRS|" + pending);
    }

    String BrPartyLedger(Map<String, String> p) throws SQLException {
        Integer account = Integer.valueOf(p.get("accountId").trim());
        java.time.LocalDate from = date(p.get("fromDate"), null), to = date(p.get("toDate"), null);
        BigDecimal opening = openingBalance(account, from);
        List<Object[]> entries = rows("SELECT FORMATDATETIME(d, 'dd/MM/yyyy'), kind, vch, particulars, debit, credit FROM ("
                + " SELECT bill_date d, 'BILL' kind, bill_no vch, CONCAT('Freight\\n', FORMATDATETIME(period_from, 'dd/MM/yyyy'), ' - ',"
                + " FORMATDATETIME(period_to, 'dd/MM/yyyy')) particulars, " + BILL_TOTAL + " debit, CAST(0 AS DECIMAL(12,2)) credit, 1 o"
                + " FROM bills WHERE account_id = ? AND bill_date BETWEEN ? AND ?"
                + " UNION ALL SELECT paid_on, 'RECEIPT', CAST(payment_id AS VARCHAR), CONCAT(COALESCE(mode, ''), '\\n', COALESCE(particulars, '')),"
                + " 0, amount, 2 FROM payments WHERE account_id = ? AND paid_on BETWEEN ? AND ?) ORDER BY d, o", account, from, to, account, from, to);
        List<Object[]> rows = new ArrayList<Object[]>();
        BigDecimal[] t = ledger(entries, opening, rows);
        String open = opening.signum() == 0 ? "" : (opening.signum() > 0 ? "Debit|" : "Credit|") + money(opening.abs());
        return el("BranchRptOpenBal", open) + el("BranchRptHeader", "Date|Vch Type|Vch No|Particulars|Debit|Credit|Balance")
                + el("BranchRptData", table(rows)) + el("BranchRptTotal", "Total|" + money(t[0]) + "|" + money(t[1]) + "|" + balance(t[2]));
    }

    /** The center's unpaid bills of the month (0 all) and year, of one party or all, with what each has received. */
    private List<Object[]> outstandingBills(Map<String, String> p) throws SQLException {
        String account = p.get("accountId").trim();
        return rows("SELECT a.name, b.bill_no, FORMATDATETIME(b.bill_date, 'dd/MM/yyyy'), FORMATDATETIME(b.period_from, 'dd/MM/yyyy'),"
                + " FORMATDATETIME(b.period_to, 'dd/MM/yyyy'), b.total, COALESCE((SELECT SUM(amount) FROM payments WHERE bill_no = b.bill_no), 0)"
                + " FROM (SELECT bills.*, " + BILL_TOTAL + " total FROM bills) b JOIN parties a ON a.account_id = b.account_id"
                + " WHERE a.center_id = ? AND YEAR(b.bill_date) = ? AND (? = 0 OR MONTH(b.bill_date) = ?) AND (? = 0 OR a.account_id = ?)"
                + " AND b.total > COALESCE((SELECT SUM(amount) FROM payments WHERE bill_no = b.bill_no), 0) ORDER BY a.name, b.bill_date, b.bill_no",
                Integer.valueOf(p.get("centerId").trim()), Integer.valueOf(p.get("paramyear").trim()), Integer.valueOf(p.get("paramMonth").trim()),
                Integer.valueOf(p.get("paramMonth").trim()), Integer.valueOf(account), Integer.valueOf(account));
    }

    /** The unpaid bills as report rows (party, bill, date, from, to, amount, received, balance), and their total line. */
    private String outstanding(Map<String, String> p, List<Object[]> rows) throws SQLException {
        BigDecimal amount = BigDecimal.ZERO, received = BigDecimal.ZERO;
        for (Object[] b : outstandingBills(p)) {
            BigDecimal total = (BigDecimal) b[5], paid = (BigDecimal) b[6];
            amount = amount.add(total);
            received = received.add(paid);
            rows.add(new Object[]{b[0], b[1], b[2], b[3], b[4], money(total), money(paid), money(total.subtract(paid))});
        }
        return "Total|" + money(amount) + "|" + money(received) + "|" + money(amount.subtract(received));
    }

    String BrPartyWiseOutStandingInvOnly(Map<String, String> p) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        String total = outstanding(p, rows);
        String header = "0".equals(p.get("accountId").trim()) ? "Bill No|Bill Date|Bill Amt|Received|Outstanding"
                : "Bill No|Bill Date|Bill Period|Bill Amt|Received|Outstanding";
        return el("BranchRptHeader", header) + el("BranchRptData", table(rows)) + el("BranchRptTotal", total);
    }

    String BrPartyWiseOutStandingInvPayment(Map<String, String> p) throws SQLException {
        List<Object[]> bills = new ArrayList<Object[]>(), rows = new ArrayList<Object[]>();
        String total = outstanding(p, bills);
        for (Object[] bill : bills) {
            List<Object[]> payments = rows("SELECT mode, CONCAT('R-', payment_id, ' dt ', FORMATDATETIME(paid_on, 'dd/MM/yyyy'), '\\n',"
                    + " COALESCE(particulars, '')), amount FROM payments WHERE bill_no = ? ORDER BY paid_on, payment_id", bill[1]);
            if (payments.isEmpty()) rows.add(bill);
            for (Object[] pay : payments) {
                Object[] line = java.util.Arrays.copyOf(bill, 11);
                line[8] = pay[0];
                line[9] = pay[1];
                line[10] = money(pay[2]);
                rows.add(line);
            }
        }
        return el("BranchRptHeader", "Party|Bill No|Bill Date|From|To|Bill Amt|Received|Balance") + el("BranchRptData", table(rows))
                + el("BranchRptTotal", total);
    }

    String ReturnZoneList(Map<String, String> p) throws SQLException {
        return "Select One|0" + (rows("SELECT 1 FROM zones").isEmpty() ? "" : "~") + table(rows("SELECT name, zone_id FROM zones ORDER BY name"));
    }

    /** A booking's R.O.: the hub it belongs to, or itself for a hub. */
    private static final String RO_OF = "COALESCE(c.ro_id, CASE WHEN c.kind = 1 THEN c.center_id END)";

    String RptHoBookingAnalysis(Map<String, String> p) throws SQLException {
        String type = p.get("paramRptType").trim(), book = p.get("paramBookType").trim();
        String group = type.equals("ZONE") ? "z.name, 'Zone', COALESCE(z.zone_id, 0)" : type.equals("RO") ? "r.name, COALESCE(z.name, ' '), COALESCE(r.center_id, 0)"
                : "c.name, COALESCE(r.name, ' '), c.center_id";
        String first = type.equals("ZONE") ? "Zone" : type.equals("RO") ? "R.O." : "Center";
        String second = type.equals("ZONE") ? "Level" : type.equals("RO") ? "Zone" : "R.O.";
        String order = "1".equals(p.get("paramIsAmtOrder").trim()) ? "SUM" + AMOUNT + " DESC" : "1";
        List<Object[]> rows = rows("SELECT " + group + ", COUNT(*), SUM(b.weight), SUM(b.freight),"
                + " SUM(b.pod_charge + b.del_charge + b.ins_charge), SUM(b.tax), SUM" + AMOUNT + ", SUM" + AMOUNT + " / COUNT(*)"
                + " FROM bookings b JOIN centers c ON c.center_id = b.from_center_id LEFT JOIN centers r ON r.center_id = " + RO_OF
                + " LEFT JOIN zones z ON z.zone_id = r.zone_id WHERE CAST(b.booked_at AS DATE) BETWEEN ? AND ?"
                + " AND (? NOT IN ('1', '2') OR (? = '1') = (b.account_id IS NULL)) AND (? IN ('', '0') OR r.zone_id = CAST(? AS INT))"
                + " AND (? = '' OR r.name = ?) AND (? IN ('', '0') OR c.center_id = CAST(? AS INT)) AND (? = '' OR b.product = ?)"
                + " GROUP BY " + group + " ORDER BY " + order,
                date(p.get("paramFd"), null), date(p.get("paramTd"), null), book, book, p.get("paramZoneId").trim(), p.get("paramZoneId").trim(),
                p.get("paramRo").trim(), p.get("paramRo").trim(), p.get("paramCenterId").trim(), p.get("paramCenterId").trim(),
                p.get("paramProdType").trim(), p.get("paramProdType").trim());
        long docs = 0;
        BigDecimal weight = BigDecimal.ZERO;
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        List<Object[]> out = new ArrayList<Object[]>();
        for (Object[] r : rows) {
            docs += ((Number) r[3]).longValue();
            weight = weight.add((BigDecimal) r[4]);
            for (int c = 0; c < 4; c++) sums[c] = sums[c].add((BigDecimal) r[5 + c]);
            Object[] line = {r[0], r[1], r[3], r[4], money(r[5]), money(r[6]), money(r[7]), money(r[8]), money(r[9]), r[2]};
            out.add(type.equals("ZONE") || type.equals("RO") ? line : java.util.Arrays.copyOf(line, 9));
        }
        String total = out.isEmpty() ? "" : "Total| |" + docs + "|" + weight.toPlainString() + "|" + money(sums[0]) + "|" + money(sums[1])
                + "|" + money(sums[2]) + "|" + money(sums[3]) + "|" + money(sums[3].divide(BigDecimal.valueOf(docs), 2, java.math.RoundingMode.HALF_UP));
        return el("HoBookingAnalysisTitle", first + "|" + second + "|Docs|Weight|Freight|Other Charges|Tax|Total Amount|Per Doc")
                + el("HoBookingAnalysisData", table(out)) + el("HoBookingAnalysisTotal", total);
    }

    /** Documents of the R.O.'s centers whose transit scan weight differs from the booked weight, per center: the heavier ones,
     *  the lighter ones, or (both flags or neither) all. */
    String RptHoBookWeightAudit(Map<String, String> p) throws SQLException {
        List<Object[]> rows = rows("SELECT c.name, b.awb_no, FORMATDATETIME(b.booked_at, 'dd/MM/yyyy'), COALESCE(b.doc_type, ' '), b.weight,"
                + " s.scan_weight, s.scan_weight - b.weight, t.name, COALESCE(b.product, ' ') FROM bookings b"
                + " JOIN centers c ON c.center_id = b.from_center_id JOIN centers t ON t.center_id = b.to_center_id"
                + " LEFT JOIN centers r ON r.center_id = " + RO_OF
                + " JOIN (SELECT awb_no, MAX(scan_weight) scan_weight FROM tracking WHERE scan_weight IS NOT NULL GROUP BY awb_no) s ON s.awb_no = b.awb_no"
                + " WHERE CAST(b.booked_at AS DATE) BETWEEN ? AND ? AND r.name = ? AND s.scan_weight <> b.weight"
                + " AND (? = ? OR (? = '1') = (s.scan_weight > b.weight)) ORDER BY c.name, b.booked_at, b.awb_no",
                date(p.get("paramFd"), null), date(p.get("paramTd"), null), p.get("paramRo").trim(), p.get("paramPos").trim(), p.get("paramNeg").trim(),
                p.get("paramPos").trim());
        List<Object[]> out = new ArrayList<Object[]>();
        Object center = null;
        for (Object[] r : rows) {
            if (!r[0].equals(center)) out.add(new Object[]{"CENTER", center = r[0]});
            out.add(java.util.Arrays.copyOfRange(r, 1, 9));
        }
        return el("HoWeightAuditTitle", "AWB No|Date|Type|Booked Wt|Transit Wt|Difference|Destination|Product") + el("HoWeightAuditData", table(out));
    }

    private static final String CENTER_OR_RO = " JOIN centers c ON c.center_id = b.from_center_id LEFT JOIN centers r ON r.center_id = " + RO_OF;

    /** The booking center: all for "" or "0", else a center id or an R.O. name. */
    private static String centerOrRo(String center, List<Object> args) {
        center = center.trim();
        args.add(center); args.add(center); args.add(center);
        return " AND (? IN ('', '0') OR CAST(c.center_id AS VARCHAR) = ? OR r.name = ?)";
    }

    /** Bookings of the center (all, an id or an R.O. name) between the dates with the register's filters: one row a day, and the total. */
    private String[] registerByDay(String center, String from, String to, String type, String login, String account, String toCenter,
                                   String product) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        args.add(date(from, null));
        args.add(date(to, null));
        String where = " FROM bookings b JOIN centers t ON t.center_id = b.to_center_id" + CENTER_OR_RO
                + " WHERE CAST(b.booked_at AS DATE) BETWEEN ? AND ?" + centerOrRo(center, args)
                + bookingFilter(type, login, account, toCenter, product, args);
        List<Object[]> rows = rows("SELECT FORMATDATETIME(d, 'dd/MM/yyyy'), COUNT(*), SUM(weight), SUM(freight), SUM(tax), SUM(amount) FROM"
                + " (SELECT CAST(b.booked_at AS DATE) d, b.weight, b.freight, b.tax, " + AMOUNT + " amount" + where + ") GROUP BY d ORDER BY d", args.toArray());
        Object[] t = row("SELECT 'Total', COUNT(*), SUM(b.weight), SUM(b.freight), SUM(b.tax), SUM" + AMOUNT + where, args.toArray());
        for (Object[] r : rows) { r[3] = money(r[3]); r[4] = money(r[4]); r[5] = money(r[5]); }
        String total = rows.isEmpty() ? "" : "Total|" + t[1] + "|" + col(t[2]) + "|" + money(t[3]) + "|" + money(t[4]) + "|" + money(t[5]);
        return new String[]{table(rows), total};
    }

    String RptHoBookingRegister(Map<String, String> p) throws SQLException {
        String[] r = registerByDay(p.get("paramCenterId"), p.get("paramfd"), p.get("paramTd"), p.get("paramType"), p.get("loginType"),
                p.get("accountId"), p.get("paramToCenter"), p.get("paramProduct"));
        return el("HoBookRegTitle", "Date|Docs|Weight|Freight|Tax|Total") + el("HoBookRegData", r[0])
                + el("HoBookRegSubTotal", r[1]) + el("HoBoookRegGrandTotal", r[1]);
    }

    String RptHoBookingRegisterDetail(Map<String, String> p) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        args.add(date(p.get("paramDocDate"), null));
        String where = " FROM bookings b JOIN centers t ON t.center_id = b.to_center_id" + CENTER_OR_RO
                + " LEFT JOIN parties a ON a.account_id = b.account_id WHERE CAST(b.booked_at AS DATE) = ?" + centerOrRo(p.get("paramCenterId"), args)
                + bookingFilter(p.get("paramType"), p.get("loginType"), p.get("paramAccountId"), p.get("paramToCenter"), p.get("paramProduct"), args);
        List<Object[]> rows = rows("SELECT b.awb_no, c.name, COALESCE(a.name, 'CASH'), t.name, COALESCE(b.product, ' '), b.weight, b.freight, b.tax, "
                + AMOUNT + where + " ORDER BY b.booked_at, b.awb_no", args.toArray());
        Object[] t = row("SELECT SUM(b.weight), SUM(b.freight), SUM(b.tax), SUM" + AMOUNT + where, args.toArray());
        for (Object[] r : rows) { r[6] = money(r[6]); r[7] = money(r[7]); r[8] = money(r[8]); }
        String total = rows.isEmpty() ? "" : "Total " + rows.size() + " Docs|" + col(t[0]) + "|" + money(t[1]) + "|" + money(t[2]) + "|" + money(t[3]);
        return el("HoBooklRegDetTitle", "AWB No|From|Party|To|Product|Weight|Freight|Tax|Total") + el("HoBooklRegDetData", table(rows))
                + el("HoBooklRegDetTotal", total);
    }

    /** Per booking: scanned in transit, and delivered. */
    private static final String SCANNED = "EXISTS (SELECT 1 FROM tracking s WHERE s.awb_no = b.awb_no AND s.job <> 'BOOKED')";
    private static final String DELIVERED = "EXISTS (SELECT 1 FROM drs_items i WHERE i.awb_no = b.awb_no AND i.status = 'DELIVERED')";

    String RptHoBookTransAuditDetail(Map<String, String> p) throws SQLException {
        List<Object[]> rows = rows("SELECT b.awb_no, FORMATDATETIME(b.booked_at, 'dd/MM/yyyy'), t.name, b.status,"
                + " CASE WHEN " + SCANNED + " THEN 'Y' ELSE 'N' END, CASE WHEN " + DELIVERED + " THEN 'Y' ELSE 'N' END"
                + " FROM bookings b JOIN centers t ON t.center_id = b.to_center_id WHERE b.from_center_id = ?"
                + " AND CAST(b.booked_at AS DATE) BETWEEN ? AND ? ORDER BY b.booked_at, b.awb_no",
                p.get("paramCenterID").trim().isEmpty() ? null : Integer.valueOf(p.get("paramCenterID").trim()), date(p.get("paramFd"), null), date(p.get("paramTd"), null));
        int scanned = 0;
        for (Object[] r : rows) if ("Y".equals(r[4])) scanned++;
        String total = rows.isEmpty() ? "" : "Booked|" + rows.size() + "|Transit Scanned|" + scanned + "|Not Scanned|" + (rows.size() - scanned);
        return el("HoBookTransTitle", "AWB No|Date|Destination|Status|Transit Scan|Delivered") + el("HoBookTransData", table(rows))
                + el("HoBookTransTotal", total);
    }

    String RptHoBookTransAudit(Map<String, String> p) throws SQLException {
        List<Object[]> rows = rows("SELECT c.name, COUNT(*), SUM(CASE WHEN " + SCANNED + " THEN 1 ELSE 0 END),"
                + " SUM(CASE WHEN " + SCANNED + " THEN 0 ELSE 1 END), SUM(CASE WHEN " + DELIVERED + " THEN 1 ELSE 0 END),"
                + " SUM(CASE WHEN " + DELIVERED + " THEN 0 ELSE 1 END) FROM bookings b JOIN centers c ON c.center_id = b.from_center_id"
                + " LEFT JOIN centers r ON r.center_id = " + RO_OF + " WHERE CAST(b.booked_at AS DATE) BETWEEN ? AND ? AND (? = '' OR r.name = ?)"
                + " GROUP BY c.name ORDER BY c.name", date(p.get("paramFd"), null), date(p.get("paramTd"), null), p.get("paramRo").trim(), p.get("paramRo").trim());
        long[] t = new long[5];
        for (Object[] r : rows) for (int c = 0; c < 5; c++) t[c] += ((Number) r[c + 1]).longValue();
        String total = rows.isEmpty() ? "" : "Total|" + t[0] + "|" + t[1] + "|" + t[2] + "|" + t[3] + "|" + t[4];
        return el("HoBookTransTitle", "Center|Booked|Transit Scanned|Not Scanned|Delivered|Not Delivered") + el("HoBookTransData", table(rows))
                + el("HoBookTransTotal", total);
    }

    String RptHoDrsScanSummary(Map<String, String> p) throws SQLException {
        List<Object[]> rows = rows("SELECT c.name, COUNT(DISTINCT d.drs_id), COUNT(*), SUM(CASE WHEN i.status IS NULL THEN 1 ELSE 0 END)"
                + " FROM drs d JOIN drs_items i ON i.drs_id = d.drs_id JOIN centers c ON c.center_id = d.center_id"
                + " LEFT JOIN centers r ON r.center_id = " + RO_OF + " WHERE d.drs_date BETWEEN ? AND ? AND r.name = ?"
                + " GROUP BY c.name ORDER BY c.name", date(p.get("paramFd"), null), date(p.get("paramTd"), null), p.get("paramRo").trim());
        long[] t = new long[3];
        for (Object[] r : rows) for (int c = 0; c < 3; c++) t[c] += ((Number) r[c + 1]).longValue();
        String total = rows.isEmpty() ? "" : "Total|" + t[0] + "|" + t[1] + "|" + t[2];
        return el("HoDrsScanSummaryTitle", "Center|DRS|Docs|Pending") + el("HoDrsScanSummaryData", table(rows)) + el("HoDrsScanSummaryTotal", total);
    }

    String RptHoDrsScanSummaryDetail(Map<String, String> p) throws SQLException {
        List<Object[]> rows = rows("SELECT d.drs_id, FORMATDATETIME(d.drs_date, 'dd/MM/yyyy'), COUNT(*), COALESCE(d.delivery_boy, ' '),"
                + " COALESCE(d.area, ' '), SUM(CASE WHEN i.status IS NULL THEN 1 ELSE 0 END) FROM drs d JOIN drs_items i ON i.drs_id = d.drs_id"
                + " JOIN centers c ON c.center_id = d.center_id WHERE d.drs_date BETWEEN ? AND ? AND c.name = ?"
                + " GROUP BY d.drs_id, d.drs_date, d.delivery_boy, d.area ORDER BY d.drs_date, d.drs_id",
                date(p.get("paramFd"), null), date(p.get("paramTd"), null), p.get("paramCenter").trim());
        return el("HoDrsScanSummaryDetailTitle", "DRS No|DRS Date|Docs|Delivery Boy|Area|Pending") + el("HoDrsScanSummaryDetailData", table(rows));
    }

    String LoadAllCenters(Map<String, String> p) throws SQLException {
        return table(rows("SELECT name, center_id FROM centers ORDER BY name"));
    }

    String RetrieveCenterDetail(Map<String, String> p) throws SQLException {
        Object[] c = row("SELECT CONCAT(COALESCE(c.code, CAST(c.center_id AS VARCHAR)), '/', c.name), z.name, r.name, pc.name, c.kind = 1, c.kind = 3,"
                + " CONCAT_WS('__', NULLIF(c.address, ''), NULLIF(c.address1, ''), NULLIF(c.address2, '')), c.city, c.state, c.status"
                + " FROM centers c LEFT JOIN centers r ON r.center_id = c.ro_id LEFT JOIN centers pc ON pc.center_id = c.parent_id"
                + " LEFT JOIN zones z ON z.zone_id = COALESCE(r.zone_id, c.zone_id) WHERE c.center_id = ?", Integer.valueOf(p.get("paramCenterId").trim()));
        return c == null ? "" : table(java.util.Collections.singletonList(c));
    }

    String UpdateCenterStatus(Map<String, String> p) throws SQLException {
        return String.valueOf(update("UPDATE centers SET status = ? WHERE center_id = ?", p.get("paramStatus").trim(),
                Integer.valueOf(p.get("paramCenterId").trim())) == 1);
    }

    String RetrieveCentersForLock(Map<String, String> p) throws SQLException {
        return table(rows("SELECT name, center_id FROM centers WHERE kind <> 1 ORDER BY name"));
    }

    String RetrieveCenterLockDetail(Map<String, String> p) throws SQLException {
        Object[] l = row("SELECT days, daily, software FROM center_locks WHERE center_id = ?", Integer.valueOf(p.get("paramCenterId").trim()));
        if (l == null) l = new Object[]{"0,0,0", String.join(",", java.util.Collections.nCopies(10, "false")),
                String.join(",", java.util.Collections.nCopies(12, "false"))};
        return el("HoLockDetailDays", l[0].toString().replace(',', '|')) + el("HoLockDetailDaily", l[1].toString().replace(',', '|'))
                + el("HoLockDetailSoftware", l[2].toString().replace(',', '|'));
    }

    String UpdateCenterLockDetail(Map<String, String> p) throws SQLException {
        return String.valueOf(update("MERGE INTO center_locks (center_id, days, daily, software) KEY (center_id) VALUES (?, ?, ?, ?)",
                Integer.valueOf(p.get("paramCenterId").trim()), p.get("paramDays"), p.get("paramDaily"), p.get("paramSoftware")) == 1);
    }

    /** HO USER lists the head office's users, RO USER the R.O. users. */
    String getOtpUserList(Map<String, String> p) throws SQLException {
        String designation = "HO USER".equals(p.get("paramUserType").trim()) ? "Company Owner" : "RO USER";
        return table(rows("SELECT entry_id, login_id FROM users WHERE designation = ? ORDER BY login_id", designation));
    }

    String getOtpStatus(Map<String, String> p) throws SQLException {
        Object[] u = row("SELECT otp_status FROM users WHERE entry_id = ?", Integer.valueOf(p.get("paramUserId").trim()));
        return String.valueOf(u != null && (Boolean) u[0]);
    }

    String ChangeOtpStatus(Map<String, String> p) throws SQLException {
        return String.valueOf(update("UPDATE users SET otp_status = ? WHERE entry_id = ?", "1".equals(p.get("paramStatus").trim()),
                Integer.valueOf(p.get("paramUserId").trim())) == 1);
    }

    /** Barcode numbers are unique across centers and booking types: the next is the one after the last issued. */
    String GetNextBarcodeNo(Map<String, String> p) throws SQLException {
        return String.valueOf(((Number) row("SELECT COALESCE(MAX(end_no), 0) + 1 FROM barcode_series")[0]).longValue());
    }

    String ValidateBarcodeEntry(Map<String, String> p) throws SQLException {
        long start = Long.parseLong(p.get("paramStartNo").trim()), end = Long.parseLong(p.get("paramEndNo").trim());
        Object[] s = row("SELECT b.start_no, b.end_no, c.name FROM barcode_series b JOIN centers c ON c.center_id = b.center_id"
                + " WHERE b.start_no <= ? AND b.end_no >= ? ORDER BY b.start_no", end, start);
        return s == null ? "" : "Barcode Series " + start + " - " + end + " overlaps the series " + s[0] + " - " + s[1] + " issued to " + s[2] + "...";
    }

    String AddNewBarcodeEntry(Map<String, String> p) throws SQLException {
        long start = Long.parseLong(p.get("paramStartNo").trim()), end = Long.parseLong(p.get("paramEndNo").trim());
        if (!ValidateBarcodeEntry(p).isEmpty()) return "";
        update("INSERT INTO barcode_series (center_id, booking_type, start_no, end_no) VALUES (?, ?, ?, ?)",
                Integer.valueOf(p.get("paramCenterID").trim()), p.get("paramBookingType").trim(), start, end);
        return String.valueOf(start);
    }

    /** The centers of the R.O. (named by paramRo), the R.O. itself among them. */
    String RoWiseCenterList(Map<String, String> p) throws SQLException {
        List<Object[]> rows = rows("SELECT c.name, c.center_id FROM centers c JOIN centers r ON r.center_id = " + RO_OF
                + " WHERE r.name = ? ORDER BY c.name", p.get("paramRo").trim());
        return "Select One|0" + (rows.isEmpty() ? "" : "~") + table(rows);
    }

    /** The R.O.'s bookings, center wise. */
    String RptRoBookingAnalysis(Map<String, String> p) throws Exception {
        Map<String, String> q = new HashMap<String, String>(p);
        q.put("paramRptType", "");
        q.put("paramZoneId", "");
        q.put("paramRo", p.get("paramRoName"));
        return RptHoBookingAnalysis(q);
    }
}
