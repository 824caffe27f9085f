// Stand-in for the membership portal, which can't be reached here: a small HTTP server on
// 127.0.0.1 that answers the app's requests (../shared/portal-protocol.md) from data it keeps in
// memory. Run it alone with: java stubs/portal/PortalServer.java 8080
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PortalServer {
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	static final String[] MEMBER_FIELDS = { "id_membership", "membership_no", "name", "mobile", "email", "dob",
			"gender", "state", "district", "district_name", "city", "pin", "assembly", "voter_id", "add_date",
			"active_member", "validate_date", "cur_date" };

	final HttpServer server;
	final Map<String, String[]> users = new HashMap<>(); // username -> password, id, user_type, fee
	final Map<String, String> stateNames = new LinkedHashMap<>();
	final Map<String, Map<String, String>> districts = new HashMap<>();
	public final Map<String, Map<String, String>> assemblies = new HashMap<>();
	public final List<Map<String, String>> members = new ArrayList<>(); // each as posted, with the portal's own fields

	public PortalServer(int port) throws IOException {
		users.put("ravi", new String[] { "ravi@123", "7", "163840", "100" });
		users.put("mohan", new String[] { "mohan@123", "8", "0", "100" });
		stateNames.put("1", "ODISHA");
		stateNames.put("2", "DELHI");
		districts.put("1", names("11", "Khordha", "12", "Cuttack"));
		assemblies.put("1", names("101", "Bhubaneswar North", "102", "Jatni"));
		assemblies.put("2", names("201", "New Delhi"));
		LocalDateTime now = LocalDateTime.now();
		addMember(names("name", "Asha", "mobile", "9876543210", "email", "asha@example.com", "dob", "15-08-1990",
				"gender", "F", "state", "1", "district", "11", "city", "Bhubaneswar", "pin", "751001",
				"assembly", "Bhubaneswar North", "voter_id", "OR1234567"), now.plusDays(30), "1");
		addMember(names("name", "Bikash", "mobile", "9123456780", "gender", "M", "state", "1", "district", "12",
				"assembly", "Jatni"), now.plusDays(200), "0");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/aapkadaan/", this::handle);
		server.start();
	}

	/** The portal's base address, for CommonUtilities.BASE_URL. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/aapkadaan/";
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String> names(String... pairs) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	Map<String, String> addMember(Map<String, String> fields, LocalDateTime expiry, String active) {
		Map<String, String> m = new HashMap<>(fields);
		for (String f : MEMBER_FIELDS) {
			m.put(f, fields.getOrDefault(f, ""));
		}
		int id = members.size() + 1;
		m.put("id_membership", "" + id);
		m.put("membership_no", String.format("AKS%04d", id));
		m.put("district_name", districts.getOrDefault(m.get("state"), Map.of()).getOrDefault(m.get("district"), ""));
		m.put("add_date", STAMP.format(expiry.minusYears(1)));
		m.put("validate_date", STAMP.format(expiry));
		m.put("active_member", active);
		members.add(m);
		return m;
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().substring("/aapkadaan/".length());
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(decode(kv[0]), decode(kv[1]));
			}
		}
		String answer = answer(path, form);
		byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public String answer(String path, Map<String, String> form) {
		String[] p = path.split("/");
		if (path.equals("user/mobileLogin")) {
			String[] u = users.get(form.getOrDefault("username", ""));
			if (u == null || !u[0].equals(form.get("password"))) {
				return "Invalid Username or Password.";
			}
			return "{\"id_user\":" + u[1] + ",\"user_type\":" + u[2] + ",\"username\":" + quote(form.get("username"))
					+ ",\"membership_fee\":" + quote(u[3]) + ",\"sub_fee\":" + quote(u[3]) + "}";
		}
		if (path.startsWith("user/mobileForgotpwd/username/")) {
			return p.length == 4 && users.containsKey(decode(p[3])) ? "1" : "Username does not exist.";
		}
		if (path.equals("member/stateDistrictAssembly/type/state") || path.equals("transaction/stateDistrict/type/state")) {
			return list("--Select State--", stateNames);
		}
		if (path.startsWith("member/stateDistrictAssembly/type/district/id_state/")) {
			return list("--Select District--", districts.getOrDefault(p[p.length - 1], Map.of()));
		}
		if (path.startsWith("member/stateDistrictAssembly/type/assembly/id_state/")) {
			return list("--Select Assembly--", assemblies.getOrDefault(p[p.length - 1], Map.of()));
		}
		if (path.equals("member/membershipEntry")) {
			return form.containsKey("payment[id_membership]") ? renew(form) : register(form);
		}
		if (path.equals("member/getMemberDetails")) {
			return details(form.getOrDefault("phone_no", ""), form.getOrDefault("membership_no", ""));
		}
		return null;
	}

	String register(Map<String, String> form) {
		Map<String, String> fields = new HashMap<>();
		form.forEach((k, v) -> {
			if (k.startsWith("member[")) {
				fields.put(k.substring(7, k.length() - 1), v);
			}
		});
		String mobile = fields.getOrDefault("mobile", "");
		if (mobile.isEmpty() || fields.getOrDefault("name", "").isEmpty()) {
			return "error,Name and mobile are required";
		}
		for (Map<String, String> m : members) {
			if (m.get("mobile").equals(mobile)) {
				return "error,Mobile number already registered";
			}
		}
		addMember(fields, LocalDateTime.now().plusYears(1), "1");
		return "success";
	}

	String renew(Map<String, String> form) {
		for (Map<String, String> m : members) {
			if (m.get("id_membership").equals(form.get("payment[id_membership]"))) {
				LocalDateTime expiry = LocalDateTime.parse(m.get("validate_date"), STAMP);
				if (expiry.isAfter(LocalDateTime.now().plusDays(90))) {
					return "AF001";
				}
				m.put("validate_date", STAMP.format(expiry.plusYears(1)));
				return "success";
			}
		}
		return "error,Member not found";
	}

	String details(String phone, String number) {
		for (Map<String, String> m : members) {
			if ((!phone.isEmpty() && m.get("mobile").equals(phone))
					|| (!number.isEmpty() && m.get("membership_no").equalsIgnoreCase(number))) {
				if (!m.get("active_member").equals("1")) {
					return "AF003";
				}
				m.put("cur_date", STAMP.format(LocalDateTime.now()));
				StringBuilder json = new StringBuilder();
				for (String f : MEMBER_FIELDS) {
					json.append(json.length() == 0 ? "[{" : ",").append(quote(f)).append(':').append(quote(m.get(f)));
				}
				return json.append("}]").toString();
			}
		}
		return "AF002";
	}

	static String list(String placeholder, Map<String, String> entries) {
		StringBuilder names = new StringBuilder("[" + quote(placeholder));
		StringBuilder ids = new StringBuilder("[\"0\"");
		entries.forEach((id, name) -> {
			names.append(',').append(quote(name));
			ids.append(',').append(quote(id));
		});
		return "{\"datastring\":{\"names\":" + names + "],\"ids\":" + ids + "]}}";
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		PortalServer portal = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in portal at " + portal.baseUrl() + " (users ravi/ravi@123, mohan/mohan@123)");
	}
}
